package com.lanravan.xzh.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media store (the system's MediaProvider, absent under Robolectric): one row per
 * picture file on the storage, with its folder as the album (bucket). The system scanner inserts
 * the rows of files it finds; an app's insert without a file gets a new file in Pictures.
 */
public class Device extends ContentProvider {

    private static final List<String> COLUMNS = Arrays.asList("_data", "_display_name", "mime_type", "bucket_id",
            "bucket_display_name", "date_added", "date_modified", "is_pending", "title", "description");

    private SQLiteDatabase db;

    /** Installs the media store, empty, as the phone's. */
    public static void install() {
        Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
    }

    /**
     * Takes a picture into the album (a folder of DCIM): its left part red, the rest blue, and the
     * scanner registers it. Returns the file.
     */
    public static File photo(String album, String name, int width, int height, long takenAt) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawRect(0, 0, width / 2f, height, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(takenAt);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned(file));
        return file;
    }

    /** The row the scanner makes of a picture file. */
    private static ContentValues scanned(File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        return row;
    }

    /** The file a picture's uri of the store stands for; null if the store has no such picture. */
    public static File fileOf(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }

    /** The picture files of the store, newest first. */
    public static List<String> pictures() {
        List<String> out = new java.util.ArrayList<String>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, is_pending INTEGER DEFAULT 0,"
                + " title TEXT, description TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id TEXT, _data TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPath().contains("/thumbnails") ? "thumbnails" : "images";
    }

    private static String where(Uri uri, String selection) {
        return uri.getLastPathSegment().matches("\\d+") ? "_id=" + ContentUris.parseId(uri) : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    /** The values of the store's columns. */
    private static ContentValues known(ContentValues values) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMNS.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        return row;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = known(values);
        if (!row.containsKey("_data")) {
            row.put("_data", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    row.getAsString("_display_name")).getPath());
            row.put("date_modified", System.currentTimeMillis() / 1000);
        }
        File folder = new File(row.getAsString("_data")).getParentFile();
        folder.mkdirs();
        row.put("bucket_id", String.valueOf(folder.getPath().hashCode()));
        row.put("bucket_display_name", folder.getName());
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = known(values);
        if ("0".equals(row.getAsString("is_pending"))) {
            // the file is written: the store takes its date, as its scanner does
            row.put("date_modified", fileOf(uri).lastModified() / 1000);
        }
        return row.size() == 0 ? 0 : db.update(table(uri), row, where(uri, selection), args);
    }

    /**
     * The scanner's call (MediaStore.scanFile, as the framework makes for a camera's target file):
     * registers the file and answers its uri.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned(new File(arg))));
        return out;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /** The picture's file, as the store opens it for the app to read or write. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
