/*
 * Starts downloads through the Android DownloadManager and reports their outcome to registered
 * listeners. One instance per Context is kept in a static map, and its constructor registers a
 * receiver for ACTION_DOWNLOAD_COMPLETE. downloadFileInBackground enqueues a request and records
 * the id. When the completion broadcast arrives for a recorded id, the receiver queries its
 * status, resolves a successful download to a file path, calls every listener and then forgets the
 * id.
 */
package com.lanravan.xzh.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.log.SGWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileDownloader {

    private DownloadManager dm;
    /**
     * Keyed by Context, so each distinct Context gets its own instance and its own registered
     * receiver.
     */
    private static Map<Context, FileDownloader> instances = Collections.synchronizedMap(new HashMap<Context, FileDownloader>());
    private Context context;

    /**
     * Ids enqueued by this instance; the receiver ignores completions for any other id.
     */
    private List<Long> downloadRefs;

    private FileDownloader(Context context) {
        downloadRefs = Collections.synchronizedList(new ArrayList<Long>());
        this.context = context;
        dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered once per instance, on the Context the instance was created for.
        this.context.registerReceiver(downloadReceiver, filter);
    }

    /** 文件下载成功或失败之后的回调接口 */
    public interface FileDownLoadListener {

		/* 文件下载成功后会调用此方法 */
        public void onFileDownloadSuccessful(String localFilePath);

		/* 文件下载失败时会调用此方法 */
        public void onFileDownloadFailed(long downloadRef);
    }

    public static FileDownloader getInstance(Context context) {
        // The first call for a Context creates the instance; later calls return the stored one.
        if (instances.get(context) == null) {
            instances.put(context, new FileDownloader(context));
        }
        return instances.get(context);
    }

    public long downloadFileInBackground(String url) {

        // This DownloadManager comes from SGWChat.getContext() rather than the stored dm; the id
        // it returns is what the receiver later matches.
        DownloadManager downloadManager = (DownloadManager) SGWChat.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri1 = Uri.parse(url);
        DownloadManager.Request request1 = new DownloadManager.Request(uri1);
        long ref = downloadManager.enqueue(request1);
        downloadRefs.add(ref);
        return ref;
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is absent; such an id is not in downloadRefs and is
            // ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SGWLog.d("download id:" + downloadId);
            if (downloadRefs.contains(downloadId)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);

                // An empty cursor means no record for the id, so nothing is reported, but the id
                // is still removed below.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String fileUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        SGWLog.d("download status:" + c.getInt(columnIndex));

                        // The local URI is turned into a file path by reading the MediaStore DATA
                        // column through the content resolver.
                        String[] proj = {MediaStore.MediaColumns.DATA};
                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(Uri.parse(fileUriString), proj, null, null, null);
                        if (cursor.moveToFirst()) {
                            String filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                            SGWLog.d("download filePath:" + filePath);
                            for (FileDownLoadListener l : listener) {
                                l.onFileDownloadSuccessful(filePath);
                            }
                        }

                        cursor.close();
                    } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {

                        // A failure has no file path, so listeners get the download id instead.
                        for (FileDownLoadListener l : listener) {
                            l.onFileDownloadFailed(downloadId);
                        }
                    }
                }
                c.close();
                // downloadId is a long, which can't convert to int, so it is boxed and
                // remove(Object) drops the id rather than an index. Ids with any other status are
                // dropped here too, without a callback.
                downloadRefs.remove(downloadId);
            }

        }
    };

    /**
     * Copy-on-write set: a listener added twice is held once, and the receiver iterates a
     * snapshot, so a listener may add or remove itself during a callback.
     */
    private Set<FileDownLoadListener> listener = new CopyOnWriteArraySet<FileDownLoadListener>();

    /** 添加文件下载或失败后的回调函数接口 */
    public void addDownLoadListener(FileDownLoadListener l) {
        listener.add(l);
    }

    /** 移除文件下载或失败后的回调函数接口 */
    public void removeDownLoadListener(FileDownLoadListener l) {
        listener.remove(l);
    }

}
