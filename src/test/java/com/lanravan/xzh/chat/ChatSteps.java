package com.lanravan.xzh.chat;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.adapter.ChatMsgListViewAdapter;
import com.lanravan.xzh.chat.bean.SGWDepartment;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;

import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Steps a person takes in the one-to-one chat, shared by the chat tests. */
final class ChatSteps {

    private ChatSteps() {
    }

    /** The main screen reached by the last login. */
    static Activity main;

    /** Logs in as zhangsan from the app's start; returns the main screen. */
    static Activity login() throws Exception {
        long t0 = System.currentTimeMillis();
        Activity screen = AppRunner.login("zhangsan", "123456");
        // a loaded machine may take longer than the login helper waits
        while (!(screen instanceof com.lanravan.xzh.activity.NewsMainActivity) && System.currentTimeMillis() - t0 < 90000) {
            screen = AppRunner.follow(screen, 1000);
        }
        main = screen;
        return screen;
    }

    /** Logs in as zhangsan and opens the chat with 李四. */
    static ChattingActivity openChatWithLisi() throws Exception {
        login();
        return chatWithLisi();
    }

    /** Main ▸ Contacts ▸ address book ▸ 香樟汇企业服务中心 ▸ 招商服务部 ▸ 项目一科 ▸ 李四 ▸ send message. */
    static ChattingActivity chatWithLisi() throws Exception {
        main.findViewById(R.id.bt_second).performClick();
        AppRunner.idle();
        ((ListView) main.findViewById(R.id.contacts_list)).performItemClick(null, 1, 1);
        Activity book = AppRunner.follow(main, 1000);
        ListView list = (ListView) book.findViewById(R.id.search_resut_list);
        for (String name : new String[] {"香樟汇企业服务中心", "招商服务部", "项目一科", "李四"}) {
            AppRunner.waitFor(() -> position(list, name) >= 0, 15000);
            int p = position(list, name);
            list.performItemClick(null, p, p);
        }
        Activity info = AppRunner.follow(book, 1000);
        info.findViewById(R.id.layout_send_message).performClick();
        return (ChattingActivity) AppRunner.follow(info, 1000);
    }

    /** Main ▸ Messages tab ▸ the conversation with this name (Main comes back to the front first, as after Back). */
    static Activity openConversation(String name) throws Exception {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
        AppRunner.idle();
        main.findViewById(R.id.bt_first).performClick();
        ListView list = (ListView) main.findViewById(R.id.chat_list);
        AppRunner.waitFor(() -> conversation(list, name) >= 0, 5000);
        int p = conversation(list, name);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        return AppRunner.follow(main, 1000);
    }

    private static int conversation(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.name)).getText().toString())) {
                return i;
            }
        }
        return -1;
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

    static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.chatListview);
    }

    static ChatMsgListViewAdapter adapter(Activity chat) {
        return (ChatMsgListViewAdapter) ((android.widget.HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
    }

    /** The messages the list shows, date rows left out. */
    static List<SGWMessage> shown(Activity chat) {
        List<SGWMessage> out = new ArrayList<SGWMessage>();
        for (SGWMessage m : adapter(chat).getData()) {
            if (!adapter(chat).getData().isDateMessage(m)) {
                out.add(m);
            }
        }
        return out;
    }

    static List<String> shownBodies(Activity chat) {
        List<String> out = new ArrayList<String>();
        for (SGWMessage m : shown(chat)) {
            out.add(m.getBody());
        }
        return out;
    }

    /** Index in the adapter of the shown message with this body (or of the last one of this type when body is null). */
    static int indexOf(Activity chat, SGWMessage.Type type, String body) {
        List<SGWMessage> data = adapter(chat).getData();
        int found = -1;
        for (int i = 0; i < data.size(); i++) {
            SGWMessage m = data.get(i);
            if (type.equals(m.getType()) && (body == null || body.equals(m.getBody()))) {
                found = i;
            }
        }
        return found;
    }

    /** The row view of the adapter entry, as the list shows it. */
    static View row(Activity chat, int index) {
        ListView list = list(chat);
        int child = index + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        if (child >= 0 && child < list.getChildCount()) {
            return list.getChildAt(child);
        }
        return adapter(chat).getView(index, null, list);
    }

    /** Long-presses the adapter entry (list positions are one ahead: the pull-down header). */
    static void longPress(Activity chat, int index) {
        ListView list = list(chat);
        int position = index + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, row(chat, index), position, position);
        AppRunner.idle();
    }

    static void tap(Activity chat, int index) {
        ListView list = list(chat);
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(chat, index), position, position);
        AppRunner.idle();
    }

    private static android.content.Intent lastRequest;

    /** Opens the screen the activity started for a result, as the system would. */
    static Activity openForResult(Activity from) throws Exception {
        lastRequest = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        return AppRunner.start(lastRequest);
    }

    /** Hands the result of the screen opened by openForResult back to the one that opened it. */
    static void handBack(Activity from, Activity screen) {
        org.robolectric.shadows.ShadowActivity done = org.robolectric.Shadows.shadowOf(screen);
        org.robolectric.Shadows.shadowOf(from).receiveResult(lastRequest, done.getResultCode(), done.getResultIntent());
        AppRunner.idle();
    }

    /** Opens the toolbar overflow and taps the entry with this label. */
    static void overflow(ChattingActivity chat, int label) throws Exception {
        chat.onOptionsItemSelected(new RoboMenuItem(2));
        AppRunner.idle();
        ListView menu = (ListView) org.robolectric.Shadows.shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        String text = chat.getString(label);
        for (int i = 0; i < menu.getCount(); i++) {
            if (text.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no overflow entry " + text);
    }

    /** Types into the input bar and taps Send. */
    static void send(Activity chat, String text) {
        AppRunner.type(chat, R.id.multi_input_txt_editor, text);
        chat.findViewById(R.id.multi_input_send_btn).performClick();
        AppRunner.idle();
    }

    /** The IM messages queued on the server for a user and not yet fetched. */
    static List<JsonObject> pending(StubServer server, String userId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String m : server.pendingMessages(userId)) {
            out.add(new JsonParser().parse(m).getAsJsonObject());
        }
        return out;
    }

    /** Lets the app's clock run on by ms (delayed work such as retries and long presses runs). */
    static void clock(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Like AppRunner.waitFor, but the app's clock runs on too. */
    static boolean waitClock(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            clock(100);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Writes a real JPEG picture, as a camera or the gallery would hold one. */
    static void writeJpeg(java.io.File file, int width, int height) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8);
            }
        }
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** Another user's phone: logs in over HTTP and talks to the IM server by tools/IM_PROTOCOL.md. */
    static final class Peer {
        private final String imToken;

        Peer(String loginId, String password) throws Exception {
            JsonObject login = new JsonParser().parse(http("http://api.example:7788/xzhweb/interface/login", "application/json",
                    ("{\"loginId\":\"" + loginId + "\",\"password\":\"" + password + "\",\"comId\":\"xzh\",\"clientType\":\"0\"}")
                            .getBytes("UTF-8"))).getAsJsonObject();
            imToken = login.get("imToken").getAsString();
        }

        /** Uploads a file to the IM file server; returns its URL. */
        String upload(byte[] bytes, String name) throws Exception {
            return new JsonParser().parse(http("http://im.example:7788/im/upload?token=" + imToken + "&name=" + name,
                    "application/octet-stream", bytes)).getAsJsonObject().get("url").getAsString();
        }

        /** Sends a private IM message. */
        void send(String toUserId, String objectName, String contentJson) throws Exception {
            String form = "token=" + imToken + "&conversationType=PRIVATE&targetId=" + toUserId + "&objectName=" + objectName
                    + "&content=" + java.net.URLEncoder.encode(contentJson, "UTF-8");
            http("http://im.example:7788/im/send", "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
        }

        private static String http(String url, String type, byte[] body) throws Exception {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body);
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(readAll(in), "UTF-8");
            }
        }
    }

    /**
     * The phone's media store, a device Robolectric lacks: the gallery's pictures (id, folder id,
     * folder name, path), the scanner (finds nothing new) and pictures inserted by apps.
     */
    public static class DeviceMedia extends android.content.ContentProvider {
        static final List<String[]> pictures = new ArrayList<String[]>();
        static final List<android.content.ContentValues> inserted = new ArrayList<android.content.ContentValues>();

        /** Installs an empty media store. */
        static void install() {
            pictures.clear();
            inserted.clear();
            org.robolectric.Robolectric.setupContentProvider(DeviceMedia.class, android.provider.MediaStore.AUTHORITY);
        }

        /** The scanner registers the file (a camera's output file) and answers its content uri. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            pictures.add(new String[] {String.valueOf(2000 + pictures.size()), "scanned", "Scanned", arg});
            out.putParcelable(android.content.Intent.EXTRA_STREAM,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(pictures.get(pictures.size() - 1)[0]).build());
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection == null ? new String[] {"_id"} : projection);
            if (projection != null && uri.getPath().contains("/images/media")) {
                List<String> columns = java.util.Arrays.asList("_id", "bucket_id", "bucket_display_name", "_data");
                for (String[] picture : pictures) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        int c = columns.indexOf(projection[i]);
                        row[i] = c < 0 ? null : picture[c];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            inserted.add(values);
            return android.content.ContentUris.withAppendedId(uri, 1000 + inserted.size());
        }

        /** The file a content uri of this store stands for. */
        static java.io.File fileOf(android.net.Uri uri) {
            for (String[] picture : pictures) {
                if (picture[0].equals(uri.getLastPathSegment())) {
                    return new java.io.File(picture[3]);
                }
            }
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static boolean waitSent(Activity chat, String body) throws Exception {
        return AppRunner.waitFor(() -> {
            int i = indexOf(chat, SGWMessage.Type.TXT, body);
            return i >= 0 && SGWMessage.Status.SEND_SUCCEED.equals(adapter(chat).getData().get(i).getStatus());
        }, 5000);
    }
}
