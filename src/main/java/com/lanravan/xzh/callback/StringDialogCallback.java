/*
 * Builds the spinner dialog once in the constructor, on the given activity. It shows the dialog in
 * onBefore and dismisses it in onAfter, so one callback instance covers one request. Subclasses
 * still implement StringCallback's response handling.
 */
package com.lanravan.xzh.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

/**
 * StringCallback that shows a progress dialog on the calling screen while the request runs.
 */
public abstract class StringDialogCallback extends StringCallback {

    private ProgressDialog dialog;

    public StringDialogCallback(Activity activity) {
        dialog = new ProgressDialog(activity);
        // Window features must be requested before the dialog is first shown.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请求网络中...");
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        // The isShowing checks make repeated before and after calls harmless.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onAfter(String s, Exception e) {
        super.onAfter(s, e);
        // onAfter receives either the response or the exception, so the dialog closes after
        // success and failure alike.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
