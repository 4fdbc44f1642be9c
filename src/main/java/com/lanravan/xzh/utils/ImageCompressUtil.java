/*
 * Two separate image shrinkers. compressImage returns an in-memory bitmap whose longer side is at
 * most 360 px. compressImageForSend writes a JPEG to a target file: it decodes with integer
 * subsampling, scales to fit 960x1280, and then lowers the JPEG quality until the data is at most
 * about 100 KB or the quality reaches 10.
 */
package com.lanravan.xzh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 *
 */
public class ImageCompressUtil {

    public static Bitmap compressImage(String coverPath) {
        Bitmap image = BitmapFactory.decodeFile(coverPath);
        int width = image.getWidth();
        int height = image.getHeight();
        final float maxWidth = 360.0f;
        final float maxHeight = 360.0f;
        float rate = 1.0f;

        // A square image matches neither branch and keeps rate 1.0. For a 1440x900 image the rate
        // is 360/1440 = 0.25, giving 360x225.
        if (width > height && width > maxWidth) {
            rate = maxWidth / image.getWidth();
        } else if (width < height && height > maxHeight) {
            rate = maxHeight / image.getHeight();
        }
        if (rate <= 0.0f) {
            rate = 1.0f;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(rate, rate);
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, width, height,
                matrix, true);

        // With an identity matrix, createBitmap can return the source itself, so the original is
        // recycled only when it was actually scaled.
        if (rate != 1.0f) {
            image.recycle();
        }
        return bitmap;

	}

    public static void compressImageForSend(String bitmapPath,File file) { //生成压缩文件
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitMap = BitmapFactory.decodeFile(bitmapPath,newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //照片不超过960*1280
        float hh = 1280f;
        float ww = 960f;
        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // For 4000x3000 the sample size is (int)(4000/960) = 4, so the decoder yields about
        // 1000x750. The check below then scales by 960/1000 = 0.96, giving 960x720.
        if (w > h && w > ww) {
            be = (int) (w / ww);
        } else if (w < h && h > hh) {
            be = (int) (h / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;
        bitMap = BitmapFactory.decodeFile(bitmapPath, newOpts);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(bitMap.getWidth()>960 || bitMap.getHeight()>1280){
            //按原图比例缩放存到加载内存
            float rate = 1.0f;
            if (bitMap.getWidth() > bitMap.getHeight() && bitMap.getWidth() > 960) {
                rate = ww / bitMap.getWidth();
            } else if (bitMap.getWidth() < bitMap.getHeight() && bitMap.getHeight() > 1280) {
                rate = hh / bitMap.getHeight();
            }

            Matrix matrix = new Matrix();
            matrix.postScale(rate, rate);

            Bitmap bitmap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(),
                    matrix, true);
            int photoLength = 80;
            bitmap.compress(Bitmap.CompressFormat.JPEG, photoLength, baos);
            // Quality steps 80, 70 … 10, so there are at most seven re-encodes, each discarding
            // the previous bytes.
            while ( baos.toByteArray().length / 1024>100 && photoLength > 10) {
                baos.reset();//重置baos即清空baos
                photoLength -= 10;//每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, photoLength, baos);//这里压缩options%，把压缩后的数据存放到baos中
            }
            // Only the decoded bitmap is recycled; the scaled copy is left to the garbage
            // collector.
            bitMap.recycle();
        }else {
            //100 quality，baos中存入的是原图
            int photoLength = 100;
            bitMap.compress(Bitmap.CompressFormat.JPEG, photoLength, baos);
            while ( baos.toByteArray().length / 1024>100 && photoLength > 10) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                photoLength -= 10;
                bitMap.compress(Bitmap.CompressFormat.JPEG, photoLength, baos);//这里压缩options%，把压缩后的数据存放到baos中
            }
        }
        //保存图片
        try {
            // A write failure is only printed, so the target file can be left partial or empty.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
