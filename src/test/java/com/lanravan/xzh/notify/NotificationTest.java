package com.lanravan.xzh.notify;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.LoadingActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New messages told by a notification in the background, by a push with the app not running, by sound in use. */
public class NotificationTest extends AppCase {

    private static final int SOUND_AND_VIBRATION = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

    /** In the background a message is notified with its sender, text and badge; the tap opens the chat. */
    @Test
    public void aMessageInTheBackgroundIsNotifiedAndItsTapOpensTheChat() throws Exception {
        Activity main = Phone.login("zhangsan", "123456");
        Phone.home(main);
        Phone.send(Phone.imLogin("lisi", "123456"), "PRIVATE", "u1001", "晚上七点在园区门口集合");

        assertTrue(AppRunner.waitFor(() -> Phone.message() != null, 10000));
        Notification n = Phone.message();
        assertEquals("李四", Phone.title(n));
        assertEquals("晚上七点在园区门口集合", Phone.text(n));
        assertEquals("李四:晚上七点在园区门口集合", n.tickerText.toString());
        assertEquals(1, n.number);

        Activity chat = Phone.tap(n, main);
        assertEquals(ChattingActivity.class, chat.getClass());
        assertEquals("李四", ((android.widget.TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(AppRunner.screenText(chat).contains("晚上七点在园区门口集合"));
    }

    /** The badge counts every unread message, the newest notification replaces the last, and the tray clears on return. */
    @Test
    public void theBadgeCountsAllUnreadMessagesAndReturningClearsTheTray() throws Exception {
        Activity main = Phone.login("zhangsan", "123456");
        Phone.home(main);
        String lisi = Phone.imLogin("lisi", "123456");
        Phone.send(lisi, "PRIVATE", "u1001", "合同已经盖章");
        Phone.send(lisi, "PRIVATE", "u1001", "明天寄出");
        assertTrue(AppRunner.waitFor(() -> Phone.message() != null && Phone.message().number == 2, 10000));
        Phone.send(Phone.imLogin("wangfang", "123456"), "PRIVATE", "u1001", "报销单请签字");
        assertTrue(AppRunner.waitFor(() -> "王芳".equals(Phone.title(Phone.message())), 10000));
        assertEquals(3, Phone.message().number);
        assertEquals("报销单请签字", Phone.text(Phone.message()));

        Phone.back(main);
        assertEquals(0, Phone.tray().size());
    }

    /** With message notices switched off nothing is notified in the background. */
    @Test
    public void noticesSwitchedOffNotifyNothingInTheBackground() throws Exception {
        Activity main = Ui.settingsTab();
        Activity remind = Ui.open(main, R.id.setting_remind);
        remind.findViewById(R.id.msgRemindBtn).performClick();
        remind.finish();
        Phone.home(main);
        Phone.send(Phone.imLogin("lisi", "123456"), "PRIVATE", "u1001", "周末加班吗");
        assertTrue(AppRunner.waitFor(() -> !SGWChatDB.getInstance().getMessagesByChat("u1002").isEmpty(), 10000));
        AppRunner.waitFor(() -> false, 500);
        assertEquals(0, Phone.tray().size());
    }

    /** With the app not running a push is notified with sound and the IM reconnects; the tap restarts the app. */
    @Test
    public void aPushWhileTheAppIsNotRunningIsNotifiedAndItsTapRestartsTheApp() throws Exception {
        Phone.login("zhangsan", "123456");
        String lisi = Phone.imLogin("lisi", "123456");
        Phone.send(lisi, "PRIVATE", "u1001", "明天的设备清单我晚点发");
        assertTrue(AppRunner.waitFor(() -> !SGWChatDB.getInstance().getMessagesByChat("u1002").isEmpty(), 10000));
        killApp();
        List<Notification> before = Phone.alerts();
        Phone.send(lisi, "PRIVATE", "u1001", "设备清单发你邮箱了");

        assertTrue(AppRunner.waitFor(() -> Phone.message() != null, 15000));
        Notification n = Phone.message();
        assertEquals("李四", Phone.title(n));
        assertEquals("设备清单发你邮箱了", Phone.text(n));
        assertEquals(SOUND_AND_VIBRATION, Phone.alertsSince(before).get(0).defaults);
        assertTrue(AppRunner.waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, 10000));
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getMessagesByChat("u1002").size() == 2, 10000));
        assertTrue(server.pendingMessages("u1001").isEmpty());

        n.contentIntent.send();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
    }

    /** Pushes of a group are notified under the group's name; those of official accounts and the system are not. */
    @Test
    public void groupPushesAreNotifiedButOfficialAndSystemPushesAreNot() throws Exception {
        Phone.login("zhangsan", "123456");
        killApp();
        Phone.send(Phone.imLogin("lisi", "123456"), "DISCUSSION", "dis0001", "下午三点碰头");
        assertTrue(AppRunner.waitFor(() -> Phone.message() != null, 15000));
        assertEquals("招商项目协调群", Phone.title(Phone.message()));
        assertEquals("下午三点碰头", Phone.text(Phone.message()));
        assertEquals("李四: 下午三点碰头", Phone.message().tickerText.toString());

        killApp();
        server.deliver("u1001", "SYSTEM", "GZH0002", "RC:TxtMsg", "{\"content\":\"本周政策解读\"}");
        server.deliver("u1001", "SYSTEM", "111", "RC:TxtMsg", "{\"content\":\"系统将于今晚维护\"}");
        assertTrue(AppRunner.waitFor(() -> server.pendingMessages("u1001").isEmpty(), 15000));
        AppRunner.waitFor(() -> false, 500);
        assertEquals("招商项目协调群", Phone.title(Phone.message()));
    }

    /** In use, a message rings and vibrates once; one within the next seconds stays quiet. */
    @Test
    public void aMessageInUseRingsAndVibratesButNotTwiceInARow() throws Exception {
        Phone.login("zhangsan", "123456");
        String lisi = Phone.imLogin("lisi", "123456");
        Phone.send(lisi, "PRIVATE", "u1001", "资料收到了吗");
        assertTrue(AppRunner.waitFor(() -> Phone.alerts().size() == 1, 10000));
        assertEquals(SOUND_AND_VIBRATION, Phone.alerts().get(0).defaults);
        assertNull(Phone.message());

        Phone.send(lisi, "PRIVATE", "u1001", "收到请回复");
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getMessagesByChat("u1002").size() == 2, 10000));
        AppRunner.waitFor(() -> false, 500);
        assertEquals(1, Phone.alerts().size());
    }

    /** The phone's ringer mode rules: on vibrate only vibration, on silent neither sound nor vibration. */
    @Test
    public void theRingerModeDecidesBetweenVibrationAndSilence() throws Exception {
        Phone.login("zhangsan", "123456");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        String lisi = Phone.imLogin("lisi", "123456");
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Phone.send(lisi, "PRIVATE", "u1001", "会议改到四点");
        assertTrue(AppRunner.waitFor(() -> Phone.alerts().size() == 1, 10000));
        List<Notification> first = Phone.alerts();
        assertEquals(Notification.DEFAULT_VIBRATE, first.get(0).defaults);

        Thread.sleep(7000); // the next alert comes only 6.6 s after the last
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Phone.send(lisi, "PRIVATE", "u1001", "地点不变");
        assertTrue(AppRunner.waitFor(() -> Phone.alerts().size() == 2, 10000));
        assertEquals(0, Phone.alertsSince(first).get(0).defaults);
    }

    /** Android kills the app's process: the IM server sees zhangsan's client go. */
    private void killApp() throws Exception {
        AppRunner.killProcess(this);
        assertTrue(AppRunner.waitFor(() -> !server.imConnected("u1001"), 5000));
    }
}
