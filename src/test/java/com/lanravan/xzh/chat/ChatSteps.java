package com.lanravan.xzh.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.adapter.ChatMsgListViewAdapter;
import com.lanravan.xzh.chat.bean.SGWDepartment;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What a person does in the one-to-one chat, shared by the chat tests. */
final class ChatSteps {

    private ChatSteps() {
    }

    /** The main screen reached by the last login. */
    static Activity main;
    private static Intent lastRequest;

    /** Logs in as zhangsan from the app's start; returns the main screen. */
    static Activity login() throws Exception {
        long start = System.currentTimeMillis();
        Activity screen = AppRunner.login("zhangsan", "123456");
        // a loaded machine may take longer than the login helper waits
        while (!(screen instanceof NewsMainActivity) && System.currentTimeMillis() - start < 90000) {
            screen = AppRunner.follow(screen, 1000);
        }
        main = screen;
        return screen;
    }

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

    /** Main comes back to the front (as after Back), then Messages tab ▸ the conversation with this name. */
    static Activity openConversation(String name) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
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
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.chatListview);
    }

    static ChatMsgListViewAdapter adapter(Activity chat) {
        return (ChatMsgListViewAdapter) ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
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

    /** Adapter index of the last shown message of this type (and body, unless null); -1 if none. */
    static int indexOf(Activity chat, SGWMessage.Type type, String body) {
        List<SGWMessage> data = adapter(chat).getData();
        int found = -1;
        for (int i = 0; i < data.size(); i++) {
            if (type.equals(data.get(i).getType()) && (body == null || body.equals(data.get(i).getBody()))) {
                found = i;
            }
        }
        return found;
    }

    static SGWMessage message(Activity chat, SGWMessage.Type type, String body) {
        int i = indexOf(chat, type, body);
        return i < 0 ? null : adapter(chat).getData().get(i);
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

    /** Opens the screen the activity started for a result, as the system would. */
    static Activity openForResult(Activity from) throws Exception {
        lastRequest = shadowOf(from).getNextStartedActivityForResult().intent;
        return AppRunner.start(lastRequest);
    }

    /** Hands the result of the screen opened by openForResult back to the one that opened it. */
    static void handBack(Activity from, Activity screen) {
        ShadowActivity done = shadowOf(screen);
        shadowOf(from).receiveResult(lastRequest, done.getResultCode(), done.getResultIntent());
        AppRunner.idle();
    }

    /** Toolbar overflow ▸ the entry with this label. */
    static void overflow(ChattingActivity chat, int label) {
        chat.onOptionsItemSelected(new RoboMenuItem(2));
        AppRunner.idle();
        ListView menu = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        int i = menuLabels(chat).indexOf(chat.getString(label));
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        AppRunner.idle();
    }

    static List<String> menuLabels(Activity chat) {
        ListView menu = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            labels.add((String) menu.getItemAtPosition(i));
        }
        return labels;
    }

    /** Types into the input bar and taps Send. */
    static void send(Activity chat, String text) {
        AppRunner.type(chat, R.id.multi_input_txt_editor, text);
        chat.findViewById(R.id.multi_input_send_btn).performClick();
        AppRunner.idle();
    }

    static boolean waitSent(Activity chat, String body) throws Exception {
        return AppRunner.waitFor(() -> message(chat, SGWMessage.Type.TXT, body) != null
                && SGWMessage.Status.SEND_SUCCEED.equals(message(chat, SGWMessage.Type.TXT, body).getStatus()), 15000);
    }

    /** 李四 sends these texts to zhangsan through the IM server. */
    static void lisiSays(StubServer server, String... texts) {
        for (String text : texts) {
            server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"" + text + "\"}");
        }
    }

    static void lisiSaysByVoice(StubServer server, byte[] voice, int seconds) {
        server.deliver("u1001", "PRIVATE", "u1002", "RC:VcMsg",
                "{\"base64\":\"" + Base64.getEncoder().encodeToString(voice) + "\",\"duration\":" + seconds + "}");
    }

    /** The IM messages with this object name (all when null) queued for a user and not yet fetched. */
    static List<JsonObject> pending(StubServer server, String userId, String objectName) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String text : server.pendingMessages(userId)) {
            JsonObject m = new JsonParser().parse(text).getAsJsonObject();
            if (objectName == null || objectName.equals(m.get("objectName").getAsString())) {
                out.add(m);
            }
        }
        return out;
    }

    /** Lets the app's clock run on by ms (delayed work such as retries and long presses runs). */
    static void clock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like AppRunner.waitFor, but the app's clock runs on too. */
    static boolean waitClock(Callable<Boolean> condition, long ms) throws Exception {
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
    static void writeJpeg(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static boolean sameContent(File a, File b) throws IOException {
        return Arrays.equals(java.nio.file.Files.readAllBytes(a.toPath()), java.nio.file.Files.readAllBytes(b.toPath()));
    }

    /** Another user's phone: logs in over HTTP and talks to the IM server by tools/IM_PROTOCOL.md. */
    static final class Peer {
        private final String token;
        private final String imToken;

        Peer(String loginId, String password) throws Exception {
            JsonObject login = new JsonParser().parse(http("http://api.example:7788/xzhweb/interface/login", "application/json",
                    ("{\"loginId\":\"" + loginId + "\",\"password\":\"" + password + "\",\"comId\":\"xzh\",\"clientType\":\"0\"}")
                    .getBytes("UTF-8"))).getAsJsonObject();
            token = login.get("token").getAsString();
            imToken = login.get("imToken").getAsString();
        }

        /** Puts a user on this user's black list, as the app's block entry does. */
        void block(String userId) throws Exception {
            http("http://api.example:7788/xzhweb/interface/opBlackNameList", "application/json",
                    ("{\"toUserId\":\"" + userId + "\",\"opType\":\"add\",\"token\":\"" + token + "\"}").getBytes("UTF-8"));
        }

        /** Uploads a picture and sends it as a private IM message. */
        void sendPicture(String toUserId, File picture) throws Exception {
            String url = new JsonParser().parse(http("http://im.example:7788/im/upload?token=" + imToken + "&name=" + picture.getName(),
                    "application/octet-stream", java.nio.file.Files.readAllBytes(picture.toPath()))).getAsJsonObject().get("url").getAsString();
            String form = "token=" + imToken + "&conversationType=PRIVATE&targetId=" + toUserId + "&objectName=RC:ImgMsg&content="
                    + URLEncoder.encode("{\"imageUri\":\"" + url + "\"}", "UTF-8");
            http("http://im.example:7788/im/send", "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
        }

        private static String http(String url, String type, byte[] body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body);
            try (InputStream in = c.getInputStream()) {
                return new String(readAll(in), "UTF-8");
            }
        }
    }
}
