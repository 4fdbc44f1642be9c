package com.lanravan.xzh.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.NewsMainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.robolectric.Shadows.shadowOf;

/** Steps of a user (and of a web page's script) that AppRunner has no helper for. */
public final class Ui {

    private Ui() {
    }

    /** AppRunner.login to the main screen, waiting longer when the login reply is slow. */
    public static Activity login(String loginId, String password) throws Exception {
        Activity main = AppRunner.login(loginId, password);
        return main instanceof NewsMainActivity ? main : AppRunner.follow(main, 5000);
    }

    /** From the start: zhangsan logs in and shows the Settings tab of the main screen. */
    public static Activity settingsTab() throws Exception {
        Activity main = login("zhangsan", "123456");
        main.findViewById(R.id.bt_last).performClick();
        AppRunner.idle();
        return main;
    }

    /** Taps a view of the screen and returns the screen that opens. */
    public static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return AppRunner.follow(from, 300);
    }

    /** Taps the row of a list that shows the text. */
    public static void tapRow(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            View row = adapter.getView(p, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, p, adapter.getItemId(p));
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the view with the given id inside the list row at a position. */
    public static void tapInRow(ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        AppRunner.idle();
    }

    /** Taps the button with the text on the dialog shown last. */
    public static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " on the dialog");
        }
        button.performClick();
        AppRunner.idle();
    }

    /** Waits until the dialog shown last has the text (results come back on background threads). */
    public static boolean waitForDialog(String text) throws Exception {
        return AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(text), 8000);
    }

    /** The text of the dialog shown last, all its texts joined. */
    public static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Taps the Done-style text on the right of the toolbar. */
    public static void tapToolbarRight(Activity screen) {
        screen.findViewById(R.id.toolbar_right_title).performClick();
        AppRunner.idle();
    }

    /** Hands the result of a screen that closed to the screen that opened it, as the system does. */
    public static void returnResult(Activity parent, Activity child) {
        AppRunner.idle();
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " is still open");
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        AppRunner.idle();
    }

    /** The page the web screen loaded. */
    public static String loadedUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Calls a method of the JS bridge (window.ClientInterface) that the web screen gives its page,
     * as the page's script does: Robolectric's WebView runs no JavaScript.
     */
    public static Object callPage(Activity web, String method, String... args) throws Exception {
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("ClientInterface");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        Object result = m.invoke(bridge, (Object[]) args);
        AppRunner.idle();
        return result;
    }

    /** GET of a URL, or a form POST when names and values are given (as a page's script sends). */
    public static String http(String url, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
