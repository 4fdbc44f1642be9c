package com.lanravan.xzh.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.bean.SGWDepartment;
import com.lanravan.xzh.chat.bean.SGWUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** The steps a user takes through the group screens, and another member's side over HTTP. */
final class GroupScreens {

    private GroupScreens() {
    }

    /** Main ▸ Contacts tab ▸ one of its fixed rows (1 address book, 3 group chats). */
    static Activity contactsRow(Activity main, int row) throws Exception {
        main.findViewById(R.id.bt_second).performClick();
        AppRunner.idle();
        ListView contacts = (ListView) main.findViewById(R.id.contacts_list);
        contacts.performItemClick(contacts.getChildAt(row), row, row);
        return AppRunner.follow(main, 1000);
    }

    /** Logs in, opens the Contacts tab and taps its "group chats" row. */
    static Activity groupList(String loginId, String password) throws Exception {
        return contactsRow(AppRunner.login(loginId, password), 3);
    }

    /** Main ▸ Contacts ▸ address book ▸ departments ▸ person: the person's card. */
    static Activity card(Activity main, String... path) throws Exception {
        Activity book = contactsRow(main, 1);
        drill(book, path);
        return AppRunner.follow(book, 1000);
    }

    /** On a person's card: "add to my contacts" ▸ confirm; the card closes once they are added. */
    static void addToContacts(Activity card) throws Exception {
        card.findViewById(R.id.cloud_info_add).performClick();
        AppRunner.idle();
        answer(true);
        if (!AppRunner.waitFor(card::isFinishing, 10000)) {
            throw new AssertionError("not added: " + AppRunner.screenText(card));
        }
    }

    /** From the start: group list ▸ the group ▸ chat overflow ▸ group info. */
    static Activity groupInfo(String loginId, String password, String group) throws Exception {
        Activity chat = tap(groupList(loginId, password), R.id.lv_chatgroup, group);
        return overflow(chat, R.string.group_info);
    }

    /** Opens the chat's toolbar overflow, taps the entry with this label and follows the screen opened. */
    static Activity overflow(Activity chat, int label) throws Exception {
        chat.onOptionsItemSelected(new RoboMenuItem(2));
        AppRunner.idle();
        ListView menu = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (chat.getString(label).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return AppRunner.follow(chat, 1000);
            }
        }
        throw new AssertionError("no overflow entry " + chat.getString(label));
    }

    /** Taps the row of the list whose text contains the given text, and follows the screen opened. */
    static Activity tap(Activity screen, int listId, String text) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        int position = row(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppRunner.follow(screen, 1000);
    }

    /** Long-presses the row that shows the text. */
    static void longPress(Activity screen, int listId, String text) {
        ListView list = (ListView) screen.findViewById(listId);
        int position = row(list, text);
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        l.onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        AppRunner.idle();
    }

    /** Taps, one after another, the address book rows (departments, then people) with these names. */
    static void drill(Activity book, String... names) throws Exception {
        ListView list = (ListView) book.findViewById(R.id.search_resut_list);
        for (String name : names) {
            if (!AppRunner.waitFor(() -> position(list, name) >= 0, 10000)) {
                throw new AssertionError("no row " + name);
            }
            int p = position(list, name);
            list.performItemClick(null, p, p);
            AppRunner.idle();
        }
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof SGWDepartment && name.equals(((SGWDepartment) o).getOrgName())
                    || o instanceof SGWUser && name.equals(((SGWUser) o).getName())) {
                return i;
            }
        }
        return -1;
    }

    static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of a row. */
    static String texts(View v) {
        String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /** Hands the result the finished screen set back to the screen that opened it, as the system would. */
    static void returnResult(Activity opened, Activity opener) {
        shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
        AppRunner.idle();
    }

    /** The opened screen closes and the system brings its opener back to the front (onRestart, onStart, onResume). */
    static void backTo(Activity opened, Activity opener) {
        opened.finish();
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(opener);
        system.callActivityOnStart(opener);
        system.callActivityOnResume(opener);
        AppRunner.idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest dialog. */
    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** The items of the latest list dialog, comma-joined. */
    static String items() {
        return String.join(",", shadowOf(dialog()).getItems());
    }

    /** Picks the item of the latest list dialog. */
    static void pick(String item) {
        CharSequence[] items = shadowOf(dialog()).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog()).clickOnItem(i);
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + items());
    }

    /** Taps OK (or Cancel) of the latest dialog. */
    static void answer(boolean ok) {
        dialog().getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** POSTs a form to the stub back end (as another member's device would) and returns the reply. */
    static String post(String url, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** The device's camera album holds one picture (a real JPEG), added through the media store. */
    static void galleryHolds(String name) throws Exception {
        android.content.ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        android.database.Cursor row = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        java.io.File picture = new java.io.File(row.getString(0));
        row.close();
        picture.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(160, 120,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
    }

    /** Logs a user in over HTTP (another device) and returns the web token, or with im the IM token. */
    static String webLogin(String loginId, String password, boolean im) throws Exception {
        String reply = post("http://api.example:7788/xzhweb/interface/login", "loginId", loginId, "password", password,
                "comId", "xzh");
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get(im ? "imToken" : "token").getAsString();
    }

    /** Another member's device calls the IM server (IM_PROTOCOL.md) with its IM token. */
    static String im(String path, String imToken, String... keyValues) throws Exception {
        return post("http://im.example:7788/im/" + path + "?token=" + imToken, keyValues);
    }

    /** The groups the web side keeps for a user (getGroupInfo with that user's token). */
    static String webGroups(String token) throws Exception {
        return post("http://api.example:7788/xzhweb/interface/getGroupInfo", "token", token, "groupId", "");
    }
}
