/*
 * Shows an official account's message history page in a WebView. doOnCreate reads the "publicInfo"
 * extra and builds httpUrl from the provider's base address plus the login token, current user id
 * and account. It loads that address only when Wi-Fi or mobile data is up; otherwise, and on any
 * load error, the WebView is hidden behind errorView until refreshview succeeds. Links tapped in
 * the page never load here but open in WebviewActivity. The toolbar arrow and back key walk back
 * through the web history first, then restart OfficialAccountInfoActivity with the same account,
 * and the menu copies, opens in a browser or mails httpUrl.
 */
package com.lanravan.xzh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.SGWOfficialAccountManager;
import com.lanravan.xzh.chat.bean.SGWOfficialAccountInfo;
import com.lanravan.xzh.common.SafeAsyncTask;
import com.lanravan.xzh.control.ProgressWebView;
import com.lanravan.xzh.utils.StringUtil;

import java.lang.reflect.Field;

/**
 * 公众号历史消息
 */
public class OfficialAccountHistoryMsgActivity extends BaseActivity {
    public static final int RESULT_CODE_FROM_PUBLIC_MSG_INFO = 6;
    private ProgressWebView webView;
    private String publicMsgUrl;
    /**
     * Full history address with its query parameters, built once in doOnCreate and reused by
     * refresh, copy, browser and mail forwarding.
     */
    private String httpUrl;
    /**
     * Set from the extra after the WebViewClient is installed; the client reads it only when a
     * link is tapped, so that order is harmless.
     */
    private SGWOfficialAccountInfo publicInfo;
    /**
     * Placeholder shown instead of the WebView when there is no network or a page load fails.
     */
    private View errorView;
    private Toolbar mToolbar;
    private TextView mTitle;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_public_msg_info;
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTitle.setText(R.string.oldMsg);
        mToolbar.setNavigationIcon(R.drawable.return_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow first steps back through pages inside the WebView; only when none
                // remain does it leave the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // OfficialAccountInfoActivity finishes itself when it opens this screen, so a
                    // fresh one is started with the same account before this one finishes.
                    Intent chatIntent = new Intent(OfficialAccountHistoryMsgActivity.this,
                            OfficialAccountInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("publicInfo", publicInfo);
                    chatIntent.putExtras(bundle);
                    startActivity(chatIntent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        initToolbar();
        webView = (ProgressWebView) findViewById(R.id.wvMsgInfo);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 设置可以支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.requestFocus();

        errorView = findViewById(R.id.errorInfoPubView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-empty URL is handed to WebviewActivity together with type "40" and the
                // account name, and remembered in publicMsgUrl; an empty one only clears
                // publicMsgUrl.
                if (!StringUtil.isEmpty(url)) {
                    Intent intent = new Intent(OfficialAccountHistoryMsgActivity.this, WebviewActivity.class);
                    intent.putExtra("webview", url);
                    intent.putExtra("type", "40");
                    intent.putExtra("publicName", publicInfo.getPubname());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    publicMsgUrl = url;
                } else {
                    publicMsgUrl = null;
                }
                // Returning true for every URL means this WebView itself never navigates away from
                // the history page.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onReceivedError may already have hidden the WebView for this load, and the check
                // keeps the error placeholder in front instead of revealing a failed page. After
                // refreshview hides errorView, this is what shows the WebView again.
                if (errorView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Swaps the page for the error placeholder, which stays until refreshview clears
                // it.
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });

        // Requires the "publicInfo" extra; with no extras at all getExtras() returns null and this
        // line throws.
        publicInfo = (SGWOfficialAccountInfo) getIntent().getExtras().getSerializable("publicInfo");
        WebSettings webSettings = webView.getSettings();
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // Parameters are appended as a GET query string. With base B, token T, user U and account
        // P the final value is B?token=T&userid=U&pubaccount=P.
        httpUrl = SGWChat.getWebUrlProvider().getPublicHisMsgUrl(); //get方式后面拼接参数

        //参数userid， token， pubaccount
        httpUrl += "?token=" + SGWConnectionManager.getLoginInfo().getToken();
        httpUrl += "&userid=" + SGWConnectionManager.getCurrentUserId();
        httpUrl += "&pubaccount=" + publicInfo.getPubaccount();

        // With no network nothing is loaded, so webView.getUrl() stays null and a later
        // refreshview loads httpUrl instead of reloading.
        if (getNetState()) {
            webView.loadUrl(httpUrl);
        } else {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新webview
     */
    public void refreshview(View v) {
        // Does nothing while offline, so the placeholder stays. Otherwise it hides errorView, and
        // the WebView is shown again by onPageFinished once the page loads.
        if (getNetState()) {
            errorView.setVisibility(View.GONE);
            // A null or empty current URL means the first load never started, so the full address
            // is loaded; otherwise the current page is reloaded.
            if (webView.getUrl() == null || "".equals(webView.getUrl())) {
                webView.loadUrl(httpUrl);
            } else {
                webView.reload();
            }
        }
    }

    /**
     * Reports true when either the Wi-Fi or the mobile network is connected or connecting; no
     * other network type is checked.
     */
    private boolean getNetState() {
        ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        @SuppressWarnings("deprecation")
        NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 设备可能没有对应的网络类型，此时返回null
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        return wifi | internet;
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed here: it steps back in the page history, or restarts the
            // details screen and finishes, the same as the toolbar arrow.
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();//返回上一页面
                    return true;
                } else {
                    Intent chatIntent = new Intent(this, OfficialAccountInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("publicInfo", publicInfo);
                    chatIntent.putExtras(bundle);
                    startActivity(chatIntent);
                    finish();

                    return true;
                }

        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.public_msg_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Each handled item returns true. Copying, opening in a browser and forwarding all use
            // httpUrl with its query parameters, not the page currently shown.
            case R.id.copy_link:
                copyUrl();
                return true;
            case R.id.browser_open:
                // ACTION_VIEW on the address lets the system choose an app that handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
                startActivity(intent);

                return true;
            case R.id.forward:
                forwardPublicToMail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //复制链接
    private void copyUrl() {
        // The older android.text.ClipboardManager takes plain text through setText; the copied
        // value is httpUrl.
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(httpUrl);
    }

    private void forwardPublicToMail() {
        // Name and link are captured as finals so the dialog listener and the background task can
        // still use them after this method returns.
        final String publicName = publicInfo.getPubname();
        final String content = httpUrl;
        //构建一个输入邮箱的对话框
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
        final EditText inputServer = new EditText(this);
        // The input starts with the logged-in user's email and the cursor at its end, so it can be
        // accepted as is or edited.
        inputServer.setText(SGWConnectionManager.getLoginInfo().getEmail());
        inputServer.setSelection(inputServer.length());
        alertbBuilder.setTitle(getResources().getString(R.string.forward_public_message_tips)).setView(inputServer)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                final String toMail = inputServer.getText().toString();
                                // Only a string that StringUtil.isEmail accepts is sent; anything
                                // else keeps the dialog open with a warning toast.
                                if (StringUtil.isEmail(toMail)) {
                                    //如果邮箱的格式正确，调用接口转发公众号消息到邮箱
                                    addAsyncTask(new SafeAsyncTask<Void, Void, String>() {
                                                     @Override
                                                     protected String doInBackground(Void... params)
                                                             throws Exception {
                                                         // Runs on a background thread; the returned string
                                                         // is a server result code read in onSuccess.
                                                         return SGWOfficialAccountManager.getInstance()
                                                                 .forwardPublicMsgToMail(publicName,
                                                                         content, toMail);
                                                     }

                                                     @Override
                                                     protected void onSuccess(String resultCode) {
                                                         // Result "0" means success, and four specific codes
                                                         // each have their own message string. Any other
                                                         // code, null included, shows the generic
                                                         // cannot-forward message.
                                                         if ("0".equals(resultCode)) {
                                                             Toast.makeText(getApplicationContext(), R.string.forward_public_message_success, Toast.LENGTH_LONG).show();
                                                         } else if ("1001002".equals(resultCode)) {
                                                             Toast.makeText(getApplicationContext(), R.string.resultCode_1001002, Toast.LENGTH_LONG).show();
                                                         } else if ("1001010".equals(resultCode)) {
                                                             Toast.makeText(getApplicationContext(), R.string.resultCode_1001010, Toast.LENGTH_LONG).show();
                                                         } else if ("1003003".equals(resultCode)) {
                                                             Toast.makeText(getApplicationContext(), R.string.resultCode_1003003, Toast.LENGTH_LONG).show();
                                                         } else if ("1003004".equals(resultCode)) {
                                                             Toast.makeText(getApplicationContext(), R.string.resultCode_1003004, Toast.LENGTH_LONG).show();
                                                         } else {
                                                             Toast.makeText(getApplicationContext(), R.string.cant_not_forward_public_msg, Toast.LENGTH_LONG).show();
                                                         }

                                                         try {
                                                             // mShowing is a private field of the dialog's
                                                             // superclass. Setting it back to true before cancel
                                                             // makes the dialog really close, even if an earlier
                                                             // invalid entry had marked it hidden, and a failed
                                                             // lookup is only logged.
                                                             Field field = dialog.getClass()
                                                                     .getSuperclass()
                                                                     .getDeclaredField(
                                                                             "mShowing");
                                                             field.setAccessible(true);
                                                             field.set(dialog, true);
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                         dialog.cancel();
                                                     }
                                                 }
                                            , new Void[]{}
                                    );
                                } else {
                                    //如果邮箱地质不正确，提示
                                    try {
                                        // Marking the dialog as not showing makes the automatic
                                        // dismiss after a button click treat it as already closed,
                                        // so the dialog stays on screen for the address to be
                                        // corrected.
                                        Field field = dialog.getClass().getSuperclass()
                                                .getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(getApplicationContext(), R.string.forward_public_message_tips_wrong_mail, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            // Restores mShowing before cancelling, so Cancel closes the dialog
                            // even after an invalid entry had marked it hidden.
                            Field field = dialog.getClass()
                                    .getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                }).create().setCanceledOnTouchOutside(true);
        alertbBuilder.show();
    }
}
