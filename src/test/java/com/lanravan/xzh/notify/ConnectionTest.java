/*
 * Tests the IM connection from the signed-in user's side. Another device logging into the same
 * account signs the user out, clears the saved login and leads back to the login screen. Another
 * user's login leaves the session alone. A connection dropped by the server is made again, and a
 * server outage shows a tip on the Messages tab until the server answers again. The state is
 * checked through `RongIMClient`'s connection status, `SharedPreferencesUtil`, `SGWChatDB` and the
 * visible screens. The IM side is driven by the `server` fixture and by extra IM sessions from
 * `Phone.imLogin`.
 */
package com.lanravan.xzh.notify;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.LoginActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.settings.Ui;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Signed out by a login elsewhere; staying connected to the IM server. */
public class ConnectionTest extends AppCase {

    /** My account connecting on another device clears my saved login, tells me, and leads to the login screen. */
    @Test
    public void aLoginOnAnotherDeviceSignsMeOut() throws Exception {
        Activity main = Phone.login("zhangsan", "123456");
        // A system command first sets the blacklist flag to "1", so that the sign-out can be shown
        // to reset it.
        server.deliver("u1001", "SYSTEM", "u1006", "RC:CmdMsg", "{\"name\":\"addSysBlackNameNotice\",\"data\":\"{}\"}");
        assertTrue(AppRunner.waitFor(() -> "1".equals(SharedPreferencesUtil.getSaveIsSysBlackName()), 10000));

        // A second connect under zhangsan's own account, from the test's IM client, replaces the
        // app's session.
        Phone.im("connect", Phone.imLogin("zhangsan", "123456"));
        assertTrue(Ui.waitForDialog(main.getString(R.string.msg_conflict_login)));
        // Once kicked, the saved password and login JSON are emptied and the blacklist flag is
        // back at "0".
        assertEquals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT, RongIMClient.getInstance().getCurrentConnectionStatus());
        assertEquals("", SharedPreferencesUtil.getSavedPassword());
        assertEquals("", SharedPreferencesUtil.getLoginJsonInfo());
        assertEquals("0", SharedPreferencesUtil.getSaveIsSysBlackName());

        // Confirming the dialog opens `LoginActivity` with the login id kept and the password
        // field empty.
        Ui.tapDialog(main.getString(R.string.btn_txt_ok));
        Activity login = AppRunner.follow(main, 1000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("zhangsan", ((TextView) login.findViewById(R.id.etLoginId)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.etPwd)).getText().toString());
    }

    /** Another user connecting elsewhere signs nobody out: my messages keep coming. */
    @Test
    public void anotherUsersLoginElsewhereLeavesMeSignedIn() throws Exception {
        Phone.login("zhangsan", "123456");
        String lisi = Phone.imLogin("lisi", "123456");
        // lisi's connect must not touch zhangsan's session: a message still arrives, the status
        // stays `CONNECTED` and the saved password is kept.
        Phone.im("connect", lisi);
        Phone.send(lisi, "PRIVATE", "u1001", "我换新手机了");
        assertTrue(AppRunner.waitFor(() -> !SGWChatDB.getInstance().getMessagesByChat("u1002").isEmpty(), 10000));
        assertEquals(ConnectionStatus.CONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
        assertEquals("123456", SharedPreferencesUtil.getSavedPassword());
    }

    /** When the IM server drops the connection the app connects again, and messages keep coming. */
    @Test
    public void aDroppedImConnectionIsMadeAgain() throws Exception {
        Activity main = Phone.login("zhangsan", "123456");
        // A copy-on-write list, because the listener appends from the IM side while the test
        // thread reads it.
        List<ConnectionStatus> seen = new CopyOnWriteArrayList<ConnectionStatus>();
        SGWChatManager.getInstance().addConnectionListener(seen::add);
        // The server side closes every IM connection.
        server.dropImConnections();
        assertTrue(AppRunner.waitFor(() -> seen.contains(ConnectionStatus.CONNECTED), 10000));
        // The first status reported has to be `DISCONNECTED`, followed later by `CONNECTED`.
        assertEquals(ConnectionStatus.DISCONNECTED, seen.get(0));

        Phone.send(Phone.imLogin("lisi", "123456"), "PRIVATE", "u1001", "断线后还能收到吗");
        main.findViewById(R.id.bt_first).performClick();
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(main).contains("断线后还能收到吗"), 10000));
        // With the app in the foreground, a message arriving after reconnecting shows on the
        // Messages tab, and no tray notification carries a content intent.
        assertEquals(0, Phone.tray().getAllNotifications().stream().filter(n -> n.contentIntent != null).count());
    }

    /** While the server cannot be reached the Messages tab says so; once it answers the tip goes and messages come. */
    @Test
    public void anOutageIsShownOnTheMessagesTabUntilTheServerAnswersAgain() throws Exception {
        Activity main = Phone.login("zhangsan", "123456");
        main.findViewById(R.id.bt_first).performClick();
        View tip = main.findViewById(R.id.chat_net_tip);
        // The tip stays hidden while the server answers.
        assertEquals(View.GONE, tip.getVisibility());
        // With the server paused the tip must appear, within up to 15 s.
        server.pause();
        assertTrue(AppRunner.waitFor(() -> tip.getVisibility() == View.VISIBLE, 15000));

        server.resume();
        // After resuming, a delivered message has to hide the tip again and show up on the
        // Messages tab.
        server.deliver("u1001", "PRIVATE", "u1003", "RC:TxtMsg", "{\"content\":\"网络好了回我\"}");
        assertTrue(AppRunner.waitFor(() -> tip.getVisibility() == View.GONE, 15000));
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(main).contains("网络好了回我"), 10000));
    }
}
