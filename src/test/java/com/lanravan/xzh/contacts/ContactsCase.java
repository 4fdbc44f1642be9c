package com.lanravan.xzh.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CloudAddressInfoActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.chat.bean.SGWUser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** Steps of the contacts area as a person takes them: tabs, rows, dialogs, the address book. */
abstract class ContactsCase extends AppCase {

    /** Logs in from the start; a slow machine may need more than the runner's quiet time to reach Main. */
    static Activity login(String loginId, String password) throws Exception {
        Activity screen = AppRunner.login(loginId, password);
        for (int i = 0; i < 5 && !(screen instanceof NewsMainActivity); i++) {
            screen = AppRunner.follow(screen, 3000);
        }
        return screen;
    }

    /** Main ▸ Contacts tab: the contact list. */
    static ListView contactsTab(Activity main) {
        main.findViewById(R.id.bt_second).performClick();
        AppRunner.idle();
        return (ListView) main.findViewById(R.id.contacts_list);
    }

    /** Main ▸ Contacts ▸ one of the four fixed rows (address book, official accounts, groups, blacklist). */
    static Activity openRow(Activity main, String row) throws Exception {
        tap(contactsTab(main), row);
        return AppRunner.follow(main, 1500);
    }

    static ListView results(Activity book) {
        return (ListView) book.findViewById(R.id.search_resut_list);
    }

    /** Address book: taps a department or a person, waiting for a department's people to load. */
    static void tapBook(Activity book, String name) throws Exception {
        final ListView list = results(book);
        tap(list, name);
        AppRunner.waitFor(() -> !list.isShown() || list.getAdapter().getCount() > 1
                && list.getAdapter().getItem(0) instanceof SGWUser, 3000);
    }

    /** Address book: types the key and presses the keyboard's search key. */
    static void search(Activity book, String key) throws Exception {
        AppRunner.type(book, R.id.project_management_searchview, key);
        ((TextView) book.findViewById(R.id.project_management_searchview)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = results(book);
        AppRunner.waitFor(() -> !list.isShown() || list.getAdapter().getItem(0) instanceof SGWUser, 3000);
    }

    /** Address book: opens a person's details and waits for the server's refresh of them. */
    static Activity openPerson(Activity book, String name) throws Exception {
        tap(results(book), name);
        Activity info = AppRunner.follow(book, 1000);
        assertTrue(info instanceof CloudAddressInfoActivity);
        return info;
    }

    /** Details ▸ add ▸ confirm: waits until the screen closes. */
    static void addToFrequent(final Activity info) throws Exception {
        info.findViewById(R.id.cloud_info_add).performClick();
        press(info.getString(R.string.add));
        AppRunner.waitFor(info::isFinishing, 3000);
    }

    /** From the main screen: address book ▸ search each name ▸ details ▸ add; back to the main screen. */
    static void addFrequent(Activity main, String... names) throws Exception {
        Activity book = openRow(main, "云通讯录");
        for (String name : names) {
            search(book, name);
            addToFrequent(openPerson(book, name));
        }
        book.finish();
        AppRunner.idle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Texts of a list's rows that show any (header rows included). */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int p = 0; a != null && p < a.getCount(); p++) {
            int before = out.length();
            texts(a.getView(p, null, list), out);
            if (out.length() > before) {
                out.append('|');
            }
        }
        return out.toString();
    }

    static int position(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int p = 0; p < a.getCount(); p++) {
            StringBuilder row = new StringBuilder();
            texts(a.getView(p, null, list), row);
            if (row.toString().contains(text)) {
                return p;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    static void tap(ListView list, String text) {
        int p = position(list, text);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
        AppRunner.idle();
    }

    static void longPress(ListView list, String text) {
        int p = position(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(p, null, list), p, p);
        AppRunner.idle();
    }

    /** Presses the button (or list item) with this text in the dialog on top. */
    static void press(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
        for (int p = 0; items != null && p < items.getCount(); p++) {
            if (text.equals(String.valueOf(items.getItemAtPosition(p)))) {
                items.performItemClick(null, p, p);
                AppRunner.idle();
                return;
            }
        }
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        v.performClick();
        AppRunner.idle();
    }

    /** The toolbar's navigation arrow. */
    static void pressArrow(Activity a) {
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        AppRunner.idle();
    }

    /** A finger drag over the view from one height to another. */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
        AppRunner.idle();
    }

    /** Waits for a toast with this text. */
    static boolean toastShown(final String text) throws Exception {
        return AppRunner.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** A request body from name, value pairs. */
    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** Another user's own request to the web server (JSON body); answers the reply. */
    static Map<?, ?> post(String path, Map<String, Object> body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7788" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Map.class);
        }
    }

    /** Logs another user in over HTTP, as their own client would; answers the web token. */
    static String loginOther(String loginId) throws Exception {
        return (String) post("/xzhweb/interface/login", params("loginId", loginId, "password", "123456", "comId", "xzh")).get("token");
    }

    /** The ids a user has blocked, as the server answers that user's client. */
    @SuppressWarnings("unchecked")
    static String blockedBy(String token) throws Exception {
        Map<String, Object> body = params("token", token);
        StringBuilder ids = new StringBuilder();
        for (Map<String, String> e : (List<Map<String, String>>) post("/xzhweb/interface/getBlackNameList", body).get("myBackNameList")) {
            ids.append(e.get("userId")).append(' ');
        }
        return ids.toString().trim();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
