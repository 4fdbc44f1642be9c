package com.lanravan.xzh.common;

import android.os.Handler;
import android.os.Looper;

import com.lanravan.xzh.chat.log.SGWLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * AsyncTask-like helper whose background step may throw: doInBackground runs on a worker thread,
 * then onSuccess or onException and finally onFinally run on the main thread. An exception thrown
 * by onPreExecute or onSuccess also goes to onException. A cancelled task reports nothing.
 */
public abstract class SafeAsyncTask<Param, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private FutureTask<Void> future;

    protected abstract Result doInBackground(Param... params) throws Exception;

    /**
     * Runs on the calling thread before the background step starts.
     */
    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(Result result) throws Exception {
    }

    protected void onException(Exception e) {
        SGWLog.e(getClass().getName() + " failed", e);
    }

    protected void onFinally() {
    }

    @SafeVarargs
    public final void execute(final Param... params) {
        try {
            onPreExecute();
        } catch (final Exception e) {
            onException(e);
            onFinally();
            return;
        }
        future = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                Result result = null;
                Exception error = null;
                try {
                    // A raw-typed task run without parameters hands in an Object[], which a typed
                    // doInBackground (String...) cannot take; no parameters are passed as null.
                    result = doInBackground(params == null || params.length == 0 ? null : params);
                } catch (Exception e) {
                    error = e;
                }
                postResult(result, error);
                return null;
            }
        });
        EXECUTOR.execute(future);
    }

    private void postResult(final Result result, final Exception error) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    return;
                }
                try {
                    if (error != null) {
                        onException(error);
                    } else {
                        try {
                            onSuccess(result);
                        } catch (Exception e) {
                            onException(e);
                        }
                    }
                } finally {
                    onFinally();
                }
            }
        });
    }

    /**
     * Cancels the task; with mayInterruptIfRunning the worker thread is interrupted.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    /**
     * True once the background step has ended (or the task was cancelled).
     */
    public boolean isDone() {
        return future != null && future.isDone();
    }
}
