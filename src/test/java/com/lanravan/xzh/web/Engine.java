package com.lanravan.xzh.web;

import android.app.Activity;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.settings.Ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's WebView runs no JavaScript and fires no page callbacks by itself. This one keeps
 * what the app asks to load (loadUrl, postUrl, reload, goBack) and a history; the test then plays
 * the page engine: load() fetches the page as the WebView would (GET, or the form post again),
 * puts it in the history and calls the app's WebViewClient (onPageStarted, onPageFinished);
 * fail() reports a load error; tapLink() is a tap on a link of the page.
 */
@Implements(WebView.class)
public class Engine extends ShadowWebView {

    /** A page: its URL and the form data it was posted with (null for GET). */
    private static final class Page {
        final String url;
        final byte[] form;

        Page(String url, byte[] form) {
            this.url = url;
            this.form = form;
        }
    }

    @RealObject
    private WebView real;
    private final List<Page> history = new ArrayList<Page>();
    private int index = -1;
    private Page pending;
    private boolean fromHistory;

    public static Engine of(Activity web) {
        return Shadow.extract(web.findViewById(R.id.webview));
    }

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("javascript:")) {
            request(new Page(url, null), false);
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] form) {
        request(new Page(url, form), false);
    }

    @Override
    @Implementation
    protected void reload() {
        super.reload();
        request(history.get(index), true);
    }

    @Override
    @Implementation
    protected boolean canGoBack() {
        return index > 0;
    }

    @Override
    @Implementation
    protected void goBack() {
        index--;
        request(history.get(index), true);
    }

    @Override
    @Implementation
    protected void clearHistory() {
        Page current = history.get(index);
        history.clear();
        history.add(current);
        index = 0;
    }

    @Override
    @Implementation
    protected String getUrl() {
        return index < 0 ? null : history.get(index).url;
    }

    @Override
    @Implementation
    protected WebBackForwardList copyBackForwardList() {
        final int current = index;
        final int size = history.size();
        return new WebBackForwardList() {
            public WebHistoryItem getCurrentItem() {
                return null;
            }

            public int getCurrentIndex() {
                return current;
            }

            public WebHistoryItem getItemAtIndex(int i) {
                return null;
            }

            public int getSize() {
                return size;
            }

            protected WebBackForwardList clone() {
                return this;
            }
        };
    }

    private void request(Page page, boolean inHistory) {
        pending = page;
        fromHistory = inHistory;
    }

    /** The URL of the load the app asked for last and that is not done yet, or null. */
    public String pendingUrl() {
        return pending == null ? null : pending.url;
    }

    /** The JSON the pending load posts as data=. */
    public String posted() throws Exception {
        return posted(pending);
    }

    /** Finishes the pending load: fetches the page, enters it in the history, runs the page callbacks. */
    public String load() throws Exception {
        Page page = pending;
        pending = null;
        String html = page.form == null ? Ui.http(page.url) : Ui.http(page.url, "data", posted(page));
        if (!fromHistory) {
            history.subList(index + 1, history.size()).clear();
            history.add(page);
            index++;
        }
        WebView view = real;
        getWebViewClient().onPageStarted(view, page.url, null);
        getWebViewClient().onPageFinished(view, page.url);
        AppRunner.idle();
        return html;
    }

    private static String posted(Page page) throws Exception {
        return URLDecoder.decode(new String(page.form, "UTF-8").substring("data=".length()), "UTF-8");
    }

    /** The pending load fails (e.g. -2, host lookup) as the engine reports it. */
    public void fail(int errorCode) {
        getWebViewClient().onReceivedError(real, errorCode, "net::ERR_FAILED", pending.url);
        pending = null;
        AppRunner.idle();
    }

    /** A tap on a link of the page: the engine asks the app's client what to do with it. */
    public void tapLink(String url) {
        getWebViewClient().shouldOverrideUrlLoading(real, url);
        AppRunner.idle();
    }

    /** The arguments of the page's first call of the bridge method (in an onclick or a script) that includes the text. */
    public static String[] call(String html, String method, String including) {
        Matcher m = Pattern.compile("ClientInterface\\." + method + "\\('([^)]*" + Pattern.quote(including) + "[^)]*)'\\)").matcher(html);
        if (!m.find()) {
            throw new AssertionError(method + "(" + including + ") not on the page");
        }
        return m.group(1).replace("&amp;", "&").split("','");
    }
}
