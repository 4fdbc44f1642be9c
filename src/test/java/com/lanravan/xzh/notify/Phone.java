package com.lanravan.xzh.notify;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.settings.Ui;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.robolectric.Shadows.shadowOf;

/** The phone around the app (Home, the notification tray, sound) and the devices of other users. */
final class Phone {

    private Phone() {
    }

    /** Logs in from the app's start and returns Main (a busy machine may answer late). */
    static Activity login(String loginId, String password) throws Exception {
        Activity screen = AppRunner.login(loginId, password);
        for (int i = 0; i < 5 && !(screen instanceof NewsMainActivity); i++) {
            screen = AppRunner.follow(screen, 3000);
        }
        return screen;
    }

    /** Main ▸ Contacts tab ▸ a fixed row of its list (1 address book, 3 group chats): the screen it opens. */
    static Activity contacts(Activity main, int row) throws Exception {
        main.findViewById(R.id.bt_second).performClick();
        ListView list = (ListView) main.findViewById(R.id.contacts_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return AppRunner.follow(main, 1000);
    }

    /** Main ▸ Contacts ▸ group chats ▸ the group: its chat. */
    static Activity groupChat(Activity main, String group) throws Exception {
        Activity groups = contacts(main, 3);
        Ui.tapRow((ListView) groups.findViewById(R.id.lv_chatgroup), group);
        return AppRunner.follow(groups, 1000);
    }

    /** The user presses Home: the system ranks the app's process as cached and stops the screen on top. */
    static void home(Activity top) {
        rank(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(top);
        system.callActivityOnStop(top);
        AppRunner.idle();
    }

    /** The user comes back to the app: it ranks foreground again and the screen on top restarts. */
    static void back(Activity top) {
        rank(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(top);
        system.callActivityOnStart(top);
        system.callActivityOnResume(top);
        AppRunner.idle();
    }

    private static void rank(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    static ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The message notification (the app shows one, id 1), or null. */
    static Notification message() {
        return tray().getNotification(1);
    }

    /** The sound and vibration the app asked for: posted notifications that open nothing. */
    static List<Notification> alerts() {
        List<Notification> out = new ArrayList<Notification>();
        for (Notification n : tray().getAllNotifications()) {
            if (n.contentIntent == null) {
                out.add(n);
            }
        }
        return out;
    }

    /** The alerts posted after those given. */
    static List<Notification> alertsSince(List<Notification> before) {
        List<Notification> out = alerts();
        out.removeAll(before);
        return out;
    }

    static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps the notification in the tray and follows the screens it opens. */
    static Activity tap(Notification n, Activity any) throws Exception {
        n.contentIntent.send();
        return AppRunner.follow(any, 1500);
    }

    /** Another device logs the user in over HTTP; returns its IM token. */
    static String imLogin(String loginId, String password) throws Exception {
        String reply = Ui.http("http://api.example:7788/xzhweb/interface/login", "loginId", loginId, "password", password, "comId", "xzh");
        return new JsonParser().parse(reply).getAsJsonObject().get("imToken").getAsString();
    }

    /** That device calls the IM server (IM_PROTOCOL.md); returns the reply. */
    static String im(String path, String imToken, String... form) throws Exception {
        String[] all = new String[form.length + 2];
        all[0] = "token";
        all[1] = imToken;
        System.arraycopy(form, 0, all, 2, form.length);
        return Ui.http("http://im.example:7788/im/" + path, all);
    }

    /** That device sends a text (PRIVATE to a user id, DISCUSSION to a group id). */
    static void send(String imToken, String type, String targetId, String text) throws Exception {
        im("send", imToken, "conversationType", type, "targetId", targetId, "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"" + text + "\"}");
    }
}
