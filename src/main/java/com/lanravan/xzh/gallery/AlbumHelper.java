/*
 * Singleton that lists the device's pictures. init must be called with a context before the first
 * getter, because build queries through the stored ContentResolver. build first maps image ids to
 * thumbnail paths. It then walks the images in descending modification order, adding each one to
 * the flat list and to the bucket keyed by BUCKET_ID. Both getters are synchronized and return new
 * lists over the same ImageItem and ImageBucket objects. The cached results are reused until a
 * getter is called with refresh true.
 */
package com.lanravan.xzh.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the MediaStore, newest first, as one list and grouped by
 * folder (bucket). Results are kept until a refresh is asked for.
 */
public class AlbumHelper {

    /**
     * Created lazily in the synchronized getHelper, so every caller gets the same instance.
     */
    private static AlbumHelper instance;

    private ContentResolver contentResolver;
    /**
     * Maps an image id to its thumbnail file path. Images with no thumbnail row get a null
     * thumbnailPath.
     */
    private final Map<String, String> thumbnails = new HashMap<String, String>();
    /**
     * LinkedHashMap keeps buckets in the order their first image was seen, so the folder with the
     * newest picture comes first.
     */
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    private final List<ImageItem> allImages = new ArrayList<ImageItem>();
    /**
     * Set at the end of build, so the first call to either getter reads the MediaStore even when
     * refresh is false.
     */
    private boolean built;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (contentResolver == null) {
            // Only the first call's context is used. The application context's resolver is kept
            // because the singleton outlives any activity.
            contentResolver = context.getApplicationContext().getContentResolver();
        }
    }

    /**
     * Every picture; refresh re-reads the MediaStore.
     */
    public synchronized List<ImageItem> getAllImageList(boolean refresh) {
        if (refresh || !built) {
            build();
        }
        // A copy, so callers can change the list without touching the cache. The ImageItem objects
        // themselves are shared.
        return new ArrayList<ImageItem>(allImages);
    }

    /**
     * The pictures grouped by folder; refresh re-reads the MediaStore.
     */
    public synchronized List<ImageBucket> getImageBucketList(boolean refresh) {
        if (refresh || !built) {
            build();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void build() {
        // All three collections are cleared so a refresh replaces the results instead of adding
        // duplicates.
        thumbnails.clear();
        buckets.clear();
        allImages.clear();
        // Thumbnails are read first because each image row looks up its thumbnail during the scan
        // below.
        readThumbnails();

        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Cursor indexes follow the columns array: 0 id, 1 bucket id, 2 bucket name, 3
                    // file path.
                    String id = cursor.getString(0);
                    String bucketId = cursor.getString(1);
                    ImageItem item = new ImageItem();
                    item.imageId = id;
                    item.imagePath = cursor.getString(3);
                    item.thumbnailPath = thumbnails.get(id);
                    allImages.add(item);

                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        // A bucket takes its display name from its first (newest) row.
                        bucket.bucketName = cursor.getString(2);
                        bucket.imageList = new ArrayList<ImageItem>();
                        buckets.put(bucketId, bucket);
                    }
                    bucket.imageList.add(item);
                    // count is kept equal to the size of imageList.
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        // Set even when the query returned a null cursor, so empty results are cached until the
        // next refresh.
        built = true;
    }

    private void readThumbnails() {
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // If several thumbnails share an image id, the last one read wins.
                    thumbnails.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
    }
}
