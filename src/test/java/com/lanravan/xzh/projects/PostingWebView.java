package com.lanravan.xzh.projects;

import android.app.Activity;
import android.webkit.WebView;

import com.lanravan.xzh.R;
import com.lanravan.xzh.settings.Ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;

/** Robolectric's WebView, which also keeps the page the app posts (postUrl) so a test can load it. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

    private String postedUrl;
    private byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }

    public static PostingWebView of(Activity web) {
        return Shadow.extract(web.findViewById(R.id.webview));
    }

    public String postedUrl() {
        return postedUrl;
    }

    /** The JSON the app posted as data=. */
    public String postedJson() throws Exception {
        return URLDecoder.decode(new String(postedData, "UTF-8").substring("data=".length()), "UTF-8");
    }

    /** The page, loaded as the WebView does: the same form post to the same URL. */
    public String page() throws Exception {
        return Ui.http(postedUrl, "data", postedJson());
    }
}
