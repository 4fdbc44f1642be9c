// Stand-in for OkGo 2.x (com.lzy.okgo.request.BaseRequest): common part of GET and POST requests.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();

    public BaseRequest(String url) {
        this.url = url;
    }

    /** The tag is set on the OkHttp request (Call.request().tag()). */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    protected abstract Request buildRequest();

    /** Runs a callback hook on the main thread unless the call was cancelled (OkGo.cancelTag). */
    private static void deliver(Handler main, Call call, Runnable hook) {
        main.post(() -> {
            if (!call.isCanceled()) {
                hook.run();
            }
        });
    }

    /** Sends the request asynchronously; the callback's hooks run on the main thread. */
    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        OkGo.getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(main, call, () -> {
                    callback.onError(call, null, e);
                    callback.onAfter(null, e);
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    final Exception e = new IllegalStateException("HTTP " + response.code() + " " + response.message());
                    deliver(main, call, () -> {
                        callback.onError(call, response, e);
                        callback.onAfter(null, e);
                        response.close();
                    });
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (final IOException e) {
                    deliver(main, call, () -> {
                        callback.onError(call, response, e);
                        callback.onAfter(null, e);
                    });
                    return;
                }
                deliver(main, call, () -> {
                    callback.onSuccess(body, call, response);
                    callback.onAfter(body, null);
                });
            }
        });
    }
}
