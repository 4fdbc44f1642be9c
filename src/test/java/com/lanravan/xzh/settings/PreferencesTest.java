/*
 * Tests the message-reminder, chat-font, wallpaper, clear-history and voice-output settings.
 * openSetting opens a row of the Settings tab from a main activity kept in a field, logging in
 * through Ui.settingsTab only when that field is still null; openChatSetting goes one level
 * further, through a row of the chat-settings list. Switch states are read through shownResource
 * as drawable resource ids. messageFromLisi makes the stub server deliver a text message and waits
 * until the chat database holds it. The voice test logs out and back in as another user and puts
 * that user's main activity in the field.
 */
package com.lanravan.xzh.settings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatBgSettingActivity;
import com.lanravan.xzh.activity.FontSettingActivity;
import com.lanravan.xzh.activity.RemindSettingActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatOptions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message reminders, chat font, default wallpaper, clearing chats, voice output. */
public class PreferencesTest extends AppCase {

    /**
     * Reused by openSetting within a test; the voice-output test replaces it with the second
     * user's main activity.
     */
    private Activity main;

    /** From the start (the first time): logs in and taps a row of the Settings tab. */
    private Activity openSetting(int row) throws Exception {
        if (main == null) {
            main = Ui.settingsTab();
        }
        // Each call starts the row's screen again from main, so a finished settings screen can be
        // reopened to see what it saved.
        return Ui.open(main, row);
    }

    private Activity openChatSetting(String row) throws Exception {
        Activity chat = openSetting(R.id.setting_chat);
        Ui.tapRow((ListView) chat.findViewById(R.id.chat_setting_list), row);
        return AppRunner.follow(chat, 300);
    }

    private static int shownResource(View v) {
        // Returns the resource the view's background was created from; the switches show btn_open
        // or btn_close this way.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** A text message from lisi reaches zhangsan; returns once the app has stored it. */
    private void messageFromLisi(String text) throws Exception {
        // Counting first lets the wait detect this message even when the chat already holds
        // earlier ones.
        int before = SGWChatDB.getInstance().getMessagesByChat("u1002").size();
        // The text is placed inside the JSON unescaped, so it must not contain quotes or
        // backslashes.
        server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"" + text + "\"}");
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getMessagesByChat("u1002").size() > before, 8000));
    }

    @Test
    public void remindersOffMeansNoAlertAndSoundOffLeavesVibration() throws Exception {
        Activity remind = openSetting(R.id.setting_remind);
        assertEquals(RemindSettingActivity.class, remind.getClass());
        ShadowNotificationManager alerts = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        remind.findViewById(R.id.msgRemindBtn).performClick();
        // With reminders off, the reminder-type options are hidden.
        assertEquals(View.GONE, remind.findViewById(R.id.remindType).getVisibility());
        assertEquals(R.drawable.btn_close, shownResource(remind.findViewById(R.id.msgRemindBtn)));
        messageFromLisi("周五的协调会改到三楼会议室");
        // A message arriving with reminders off posts no notification.
        assertEquals(0, alerts.size());

        remind.findViewById(R.id.msgRemindBtn).performClick();
        // Reminders go back on, then sound is turned off, leaving vibration on.
        remind.findViewById(R.id.soundRemindBtn).performClick();
        assertEquals(View.VISIBLE, remind.findViewById(R.id.remindType).getVisibility());
        messageFromLisi("会议资料已发群里");
        AppRunner.waitFor(() -> alerts.size() > 0, 5000);
        List<Notification> posted = alerts.getAllNotifications();
        assertEquals(1, posted.size());
        // The only notification posted has defaults of vibrate alone, with no sound.
        assertEquals(Notification.DEFAULT_VIBRATE, posted.get(0).defaults);

        remind.finish();
        Activity again = openSetting(R.id.setting_remind);
        // The reopened screen shows the saved states: reminders on, sound off, vibration on.
        assertEquals(R.drawable.btn_open, shownResource(again.findViewById(R.id.msgRemindBtn)));
        assertEquals(R.drawable.btn_close, shownResource(again.findViewById(R.id.soundRemindBtn)));
        assertEquals(R.drawable.btn_open, shownResource(again.findViewById(R.id.vibrateRemindBtn)));
    }

    @Test
    public void fontSizeIsSavedAndMarkedWhenReopened() throws Exception {
        Activity font = openChatSetting("字体大小");
        assertEquals(FontSettingActivity.class, font.getClass());
        assertEquals(View.VISIBLE, font.findViewById(R.id.normalFontSelected).getVisibility());

        font.findViewById(R.id.bigFont).performClick();
        // The choice is stored in the chat options at once, and the normal-size mark is hidden.
        assertEquals(SGWChatOptions.MessageFont.LARGE, SGWChatOptions.getInstance().getMessageFont());
        assertEquals(View.INVISIBLE, font.findViewById(R.id.normalFontSelected).getVisibility());

        font.finish();
        Activity again = openChatSetting("字体大小");
        assertEquals(View.VISIBLE, again.findViewById(R.id.bigFontSelected).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.normalFontSelected).getVisibility());
    }

    @Test
    public void anotherUserLoggingInAfterLogoutDoesNotGetTheFormerUsersVoiceOutput() throws Exception {
        Activity chat = openSetting(R.id.setting_chat);
        chat.findViewById(R.id.speakerPlayBtn).performClick();
        // zhangsan turns the loudspeaker off before logging out.
        assertEquals(R.drawable.btn_close, shownResource(chat.findViewById(R.id.speakerPlayBtn)));
        chat.finish();

        main.findViewById(R.id.setting_login_out).performClick();
        Ui.tapDialog("确定");
        Activity login = AppRunner.follow(main, 500);
        AppRunner.type(login, R.id.etLoginId, "lisi");
        AppRunner.type(login, R.id.etPwd, "123456");
        login.findViewById(R.id.btnComplete).performClick();
        main = AppRunner.follow(login, 3000);
        // Switches lisi's main activity to the tab that holds the setting rows before openSetting
        // looks them up.
        main.findViewById(R.id.bt_last).performClick();
        AppRunner.idle();

        Activity again = openSetting(R.id.setting_chat);
        // lisi sees the loudspeaker on, not zhangsan's choice.
        assertEquals(R.drawable.btn_open, shownResource(again.findViewById(R.id.speakerPlayBtn)));
    }

    @Test
    public void wallpaperIsChosenFromTheGridAndTheFirstTileRemovesIt() throws Exception {
        Activity bg = openChatSetting("聊天背景");
        assertEquals(ChatBgSettingActivity.class, bg.getClass());
        GridView grid = (GridView) bg.findViewById(R.id.grid_view);
        String[] papers = SGWChatOptions.getInstance().getAllChatBackgroundPath();
        // Three wallpapers give four tiles: tile 0 removes the wallpaper and tile i picks papers[i
        // - 1], so tile 2 picks papers[1].
        assertEquals(3, papers.length);
        assertEquals(4, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals(papers[1], SGWChatOptions.getInstance().getGlobalChatBackground());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertNull(SGWChatOptions.getInstance().getGlobalChatBackground());
    }

    @Test
    public void clearingHistoryAsksFirstThenDeletesEveryChat() throws Exception {
        // Logs in before the message is delivered, so the app is running to store it.
        main = Ui.settingsTab();
        messageFromLisi("合同扫描件请查收");
        Activity chat = openSetting(R.id.setting_chat);
        ListView rows = (ListView) chat.findViewById(R.id.chat_setting_list);

        Ui.tapRow(rows, "清空聊天记录");
        Ui.tapDialog("取消");
        // Cancelling the dialog keeps the message.
        assertEquals(1, SGWChatDB.getInstance().getMessagesByChat("u1002").size());

        Ui.tapRow(rows, "清空聊天记录");
        Ui.tapDialog("确定");
        assertEquals("已清除！", ShadowToast.getTextOfLatestToast());
        assertTrue(SGWChatDB.getInstance().getMessagesByChat("u1002").isEmpty());
        // Confirming deletes the chat list as well as its messages.
        assertTrue(SGWChatDB.getInstance().getAllChats().isEmpty());
    }

    @Test
    public void voiceSwitchesBetweenLoudspeakerAndEarpiece() throws Exception {
        Activity chat = openSetting(R.id.setting_chat);
        // The loudspeaker is on by default, and each tap flips it.
        assertTrue(SGWChatOptions.getInstance().isPlayVoiceBySpeaker());
        assertEquals(R.drawable.btn_open, shownResource(chat.findViewById(R.id.speakerPlayBtn)));

        chat.findViewById(R.id.speakerPlayBtn).performClick();
        assertFalse(SGWChatOptions.getInstance().isPlayVoiceBySpeaker());
        assertEquals(R.drawable.btn_close, shownResource(chat.findViewById(R.id.speakerPlayBtn)));

        chat.findViewById(R.id.speakerPlayBtn).performClick();
        assertTrue(SGWChatOptions.getInstance().isPlayVoiceBySpeaker());
    }
}
