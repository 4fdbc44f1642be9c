// Stand-in for OkGo 2.x (com.lzy.okgo.callback.StringCallback): receives the response body as text.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * All hooks run on the main thread: onBefore before the call is sent, then onSuccess or onError,
 * then onAfter (body or null, exception or null).
 */
public abstract class StringCallback {

    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(String s, Call call, Response response);

    /** response is null when no response arrived (network failure). */
    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(String s, Exception e) {
    }
}
