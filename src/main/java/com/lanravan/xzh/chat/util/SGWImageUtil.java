package com.lanravan.xzh.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lanravan.xzh.chat.log.SGWLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: sampled decoding, EXIF rotation, JPEG compression and clearing the image loader
 * caches. A decode limit is given as a maximum number of pixels (e.g. 921600 = 1280 x 720) and a
 * minimum side length; -1 means no limit.
 */
public final class SGWImageUtil {

    private SGWImageUtil() {
    }

    public static void clearImageDiskCache() {
        ImageLoader.getInstance().clearDiskCache();
    }

    public static void clearImageMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Decodes the whole file; null when it cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(String path) {
        return getBitmapFromFile(path, -1, -1);
    }

    public static Bitmap getBitmapFromFile(String path, int maxNumOfPixels) {
        return getBitmapFromFile(path, maxNumOfPixels, -1);
    }

    /**
     * Decodes the file sampled down to at most maxNumOfPixels pixels (see computeSampleSize); null
     * when it cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(String path, int maxNumOfPixels, int minSideLength) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = computeSampleSize(opts, minSideLength, maxNumOfPixels);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            SGWLog.w("Bitmap decode out of memory. [file=" + path + "]", e);
            return null;
        }
    }

    /**
     * Same as getBitmapFromFile for a stream, which is read fully; null when it cannot be read or
     * decoded.
     */
    public static Bitmap getBitmapFromStream(InputStream is, int maxNumOfPixels, int minSideLength) {
        byte[] data;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            SGWLog.w("Bitmap stream read failed.", e);
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = computeSampleSize(opts, minSideLength, maxNumOfPixels);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError e) {
            SGWLog.w("Bitmap decode out of memory.", e);
            return null;
        }
    }

    /**
     * Rotation in degrees (0, 90, 180 or 270) recorded in the file's EXIF orientation tag.
     */
    public static int getBitmpDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            SGWLog.w("Read exif failed. [file=" + path + "]", e);
        }
        return degree;
    }

    /**
     * Returns bm rotated by degree; the original is recycled when a new bitmap was made.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        if (bm == null || degree % 360 == 0) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated;
        try {
            rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            SGWLog.w("Bitmap rotate out of memory.", e);
            return bm;
        }
        if (rotated != bm) {
            bm.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to path.
     */
    public static void compressImage(Bitmap bitmap, int quality, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /**
     * Smallest power-of-two sample size that brings the decoded bitmap within maxNumOfPixels. The
     * pixel limit decides; without one, the bitmap is sampled down as far as its shorter side stays
     * at least minSideLength.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;
        int sample = 1;
        if (w <= 0 || h <= 0) {
            return sample;
        }
        if (maxNumOfPixels > 0) {
            while ((long) (w / sample) * (h / sample) > maxNumOfPixels) {
                sample <<= 1;
            }
        } else if (minSideLength > 0) {
            while (Math.min(w, h) / (sample * 2) >= minSideLength) {
                sample <<= 1;
            }
        }
        return sample;
    }
}
