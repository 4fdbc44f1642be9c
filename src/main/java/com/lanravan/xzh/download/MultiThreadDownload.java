package com.lanravan.xzh.download;

import com.lanravan.xzh.chat.log.SGWLog;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one block of a file (thread threadId of DownloadService): posts the same JSON
 * request with a Range header for the rest of its block and writes the bytes at their place in
 * the pre-allocated file. currentDownloadSize (bytes of this block done) is what SGWChatDB saves
 * to resume later; finished turns true when the block is done, the download is paused or fails.
 * The listener gets the bytes done over all blocks, and onComplete once the whole file is there.
 */
public class MultiThreadDownload extends Thread {

    /** Bytes done per download, shared by its block threads. */
    private static final Map<DownloadService, Progress> PROGRESS =
            Collections.synchronizedMap(new WeakHashMap<DownloadService, Progress>());

    public int currentDownloadSize;
    public boolean finished;

    private final Map<String, Object> params;
    private final int threadId;
    private final File savedFile;
    private final int block;
    private final String path;
    private final DownloadService service;
    private final DownloadListener listener;

    /**
     * @param downloadedLength bytes of this block saved by an earlier run, or null
     */
    public MultiThreadDownload(Map<String, Object> params, int threadId, File savedFile, int block,
                               String path, Integer downloadedLength, DownloadService service,
                               DownloadListener listener) {
        this.params = params;
        this.threadId = threadId;
        this.savedFile = savedFile;
        this.block = block;
        this.path = path;
        this.currentDownloadSize = downloadedLength == null ? 0 : downloadedLength;
        this.service = service;
        this.listener = listener;
        progressOf(service).done.addAndGet(currentDownloadSize);
    }

    @Override
    public void run() {
        int start = block * threadId + currentDownloadSize;
        int end = Math.min(block * (threadId + 1), service.fileSize) - 1;
        if (start > end) {
            finished = true;
            checkComplete();
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
            connection.setConnectTimeout(5000);
            JSONObject jb = new JSONObject();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                jb.put(param.getKey(), param.getValue());
            }
            OutputStream outputStream = connection.getOutputStream();
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                outputStream.write(jb.toString().getBytes("UTF-8"));
                outputStream.close();

                in = connection.getInputStream();
                out = new RandomAccessFile(savedFile, "rwd");
                out.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                while (!service.isPause && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    currentDownloadSize += len;
                    int done = progressOf(service).done.addAndGet(len);
                    if (listener != null) {
                        listener.onDownload(done);
                    }
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    outputStream.close();
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            SGWLog.e("block " + threadId + " of " + savedFile + " failed", e);
        }
        finished = true;
        checkComplete();
    }

    private void checkComplete() {
        Progress progress = progressOf(service);
        if (progress.done.get() >= service.fileSize && progress.completed.compareAndSet(false, true)
                && listener != null) {
            listener.onComplete();
        }
    }

    private static Progress progressOf(DownloadService service) {
        synchronized (PROGRESS) {
            Progress progress = PROGRESS.get(service);
            if (progress == null) {
                progress = new Progress();
                PROGRESS.put(service, progress);
            }
            return progress;
        }
    }

    private static class Progress {
        final AtomicInteger done = new AtomicInteger();
        final AtomicBoolean completed = new AtomicBoolean();
    }
}
