package com.lanravan.xzh.activity;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Builds the ACTION_VIEW intents that hand a downloaded document to an outside viewer app.
 * Nothing starts this class; it only holds the intent factories.
 */
public final class FilePreviewActivity {

    private FilePreviewActivity() {
    }

    public static Intent getWordFileIntent(String filePath) {
        return getFileIntent(Uri.fromFile(new File(filePath)), "application/msword");
    }

    public static Intent getExcelFileIntent(String filePath) {
        return getFileIntent(Uri.fromFile(new File(filePath)), "application/vnd.ms-excel");
    }

    public static Intent getPptFileIntent(String filePath) {
        return getFileIntent(Uri.fromFile(new File(filePath)), "application/vnd.ms-powerpoint");
    }

    public static Intent getPdfFileIntent(String filePath) {
        return getFileIntent(Uri.fromFile(new File(filePath)), "application/pdf");
    }

    /**
     * @param isUrl true when the parameter is a web address rather than a local file path
     */
    public static Intent getTextFileIntent(String param, boolean isUrl) {
        Uri uri = isUrl ? Uri.parse(param) : Uri.fromFile(new File(param));
        return getFileIntent(uri, "text/plain");
    }

    private static Intent getFileIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }
}
