/*
 * Exercises the entries of the chat toolbar's overflow popup in the one-to-one chat with u1002.
 * Each test checks the screen, the shared chat state and what reaches the stub server. Every test
 * logs in and opens the chat through ChatSteps, then picks an entry by its label with
 * ChatSteps.overflow. Entries that ask first are answered with confirm, which acts on the most
 * recent AlertDialog. A screen started for a result is opened with ChatSteps.openForResult and
 * answered with ChatSteps.handBack, which must come after it because it reuses the stored request.
 * Popup labels change with state, so menuLabels shows toggles flipping.
 */
package com.lanravan.xzh.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatBgSettingActivity;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.CloudAddressInfoActivity;
import com.lanravan.xzh.chat.bean.SGWMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's overflow menu. */
public class ChatMenuTest extends AppCase {

    /**
     * Always clicks on the latest dialog, so it must run right after the entry that opened that
     * dialog.
     */
    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppRunner.idle();
    }

    /**
     * The details entry opens a new screen within 1000 ms, and that screen must be the contact
     * card showing the contact's name.
     */
    @Test
    public void detailsShowTheContactsCard() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.overflow(chat, R.string.chat_detailedinformation);
        Activity card = AppRunner.follow(chat, 1000);
        assertEquals(CloudAddressInfoActivity.class, card.getClass());
        assertEquals("李四", ((TextView) card.findViewById(R.id.tv_contact_info_name)).getText().toString());
    }

    /**
     * The confirmation shows the number. Cancelling starts nothing, while confirming starts
     * ACTION_DIAL with a tel: URI built from the same number.
     */
    @Test
    public void callingTheContactOpensTheDialerAfterConfirmation() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.overflow(chat, R.string.chat_phone);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打电话：13805710002", shadowOf(ask).getMessage().toString());
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // A null result proves that the negative button started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ChatSteps.overflow(chat, R.string.chat_phone);
        confirm(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13805710002", dial.getDataString());
    }

    /**
     * Opens the wallpaper grid, clicks the tile at the given position and closes the grid with a
     * Back key-up. It then hands the grid's result back to the chat, and that result is what
     * changes the chat's background.
     */
    private static void pickWallpaper(ChattingActivity chat, int tile) throws Exception {
        ChatSteps.overflow(chat, R.string.chat_wallpaper);
        Activity wallpapers = ChatSteps.openForResult(chat);
        assertEquals(ChatBgSettingActivity.class, wallpapers.getClass());
        GridView grid = (GridView) wallpapers.findViewById(R.id.grid_view);
        // The click gets a freshly built view for that position, with position and id both set to
        // the tile index.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        wallpapers.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ChatSteps.handBack(chat, wallpapers);
    }

    /**
     * Tile 2 sets a background for u1002 only, which is shown as a bitmap on the decor view, while
     * the global background stays unset. Tile 0 removes the background again.
     */
    @Test
    public void aWallpaperIsSetForThisChatAndTheFirstTileRemovesIt() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        pickWallpaper(chat, 2);
        // Tile 2 gives a stored path ending in bg02.jpg.
        assertTrue(com.lanravan.xzh.chat.SGWChatOptions.getInstance().getChatBackground("u1002").endsWith("bg02.jpg"));
        assertNull(com.lanravan.xzh.chat.SGWChatOptions.getInstance().getGlobalChatBackground());
        assertTrue(chat.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);

        pickWallpaper(chat, 0);
        assertNull(com.lanravan.xzh.chat.SGWChatOptions.getInstance().getChatBackground("u1002"));
        assertFalse(chat.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }

    /**
     * Pinning stores a positive stick time, and the menu entry then reads as unpin. Sending a
     * message moves the stick time to that message's time, and unpinning resets it to 0.
     */
    @Test
    public void pinningKeepsThePinTimeOnTheLatestSentMessage() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.overflow(chat, R.string.chat_top);
        long pinned = SGWChatManager.getInstance().getChatstickTime("u1002");
        assertTrue(pinned > 0);
        assertTrue(ChatSteps.menuLabels(chat).contains(chat.getString(R.string.chat_cancel_top)));

        ChatSteps.send(chat, "置顶后的消息");
        assertTrue(ChatSteps.waitSent(chat, "置顶后的消息"));
        long sentAt = ChatSteps.message(chat, SGWMessage.Type.TXT, "置顶后的消息").getMsgTime();
        // The stick time may be updated after the send has been confirmed, so the check polls for
        // up to 3000 ms until it equals the message time.
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getChatstickTime("u1002") == sentAt, 3000));

        ChatSteps.overflow(chat, R.string.chat_cancel_top);
        assertEquals(0, SGWChatManager.getInstance().getChatstickTime("u1002"));
        assertTrue(ChatSteps.menuLabels(chat).contains(chat.getString(R.string.chat_top)));
    }

    /**
     * Muting shows a toast and turns reminders off. A new message then appears in the list but
     * adds no notification. After reminders are turned on again, the next message does add one.
     */
    @Test
    public void aMutedChatGivesNoAlertForNewMessages() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        NotificationManager alerts = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatSteps.overflow(chat, R.string.chat_closeremind);
        assertEquals(chat.getString(R.string.Close_message_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(SGWChatManager.getInstance().ifConversationRemind("u1002"));
        // The test compares counts rather than expecting zero, because notifications from earlier
        // in the run may already be posted.
        int before = shadowOf(alerts).getAllNotifications().size();
        ChatSteps.lisiSays(server, "静音中");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.shownBodies(chat).contains("静音中"), 20000));
        assertEquals(before, shadowOf(alerts).getAllNotifications().size());

        ChatSteps.overflow(chat, R.string.chat_openremind);
        assertEquals(chat.getString(R.string.open_message_alert), ShadowToast.getTextOfLatestToast());
        ChatSteps.lisiSays(server, "提醒已开");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.shownBodies(chat).contains("提醒已开"), 20000));
        assertTrue(shadowOf(alerts).getAllNotifications().size() > before);
    }

    /**
     * Cancelling keeps both stored messages. Confirming empties both the list and the store for
     * u1002.
     */
    @Test
    public void clearingTheHistoryAfterConfirmationDeletesItsMessages() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.lisiSays(server, "方案已发", "请查收");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.shown(chat).size() == 2, 20000));

        ChatSteps.overflow(chat, R.string.chat_remove);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, SGWChatManager.getInstance().getAllMessages("u1002").size());

        ChatSteps.overflow(chat, R.string.chat_remove);
        assertEquals(chat.getString(R.string.remove_chat_record), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ChatSteps.shown(chat).size());
        assertEquals(0, SGWChatManager.getInstance().getAllMessages("u1002").size());
    }

    /**
     * Blocking updates the server profile, the local black-list info and the menu toggle, and
     * queues a notice command for the peer. An unblock attempt while the server is paused fails
     * with a network toast and changes nothing locally. Once the server is back, unblocking
     * succeeds.
     */
    @Test
    public void blockingTellsThePeerAndANetworkErrorIsShown() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.overflow(chat, R.string.pull_into_blacklist);
        assertTrue(AppRunner.waitFor(() -> chat.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server profile of u1001 holds blackList as a list of user ids.
        assertTrue(((List<?>) server.profileOf("u1001").get("blackList")).contains("u1002"));
        assertFalse(SGWChatDB.getInstance().getMyBackInfo("u1002").isEmpty());
        assertTrue(ChatSteps.menuLabels(chat).contains(chat.getString(R.string.remove_blacklist)));
        // 李四's phone is told
        assertTrue(ChatSteps.pending(server, "u1002", "RC:CmdMsg").stream().anyMatch(m -> "addBlackNameNotice".equals(m.getAsJsonObject("content").get("name").getAsString())));

        // The pause covers only the failing attempt. resume comes before the next attempt, which
        // must succeed.
        server.pause();
        ChatSteps.overflow(chat, R.string.remove_blacklist);
        assertTrue(AppRunner.waitFor(() -> chat.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()), 20000));
        server.resume();
        // The failed request leaves the local black-list entry as it was.
        assertFalse(SGWChatDB.getInstance().getMyBackInfo("u1002").isEmpty());

        ChatSteps.overflow(chat, R.string.remove_blacklist);
        assertTrue(AppRunner.waitFor(() -> chat.getString(R.string.remove_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(((List<?>) server.profileOf("u1001").get("blackList")).contains("u1002"));
        assertTrue(SGWChatDB.getInstance().getMyBackInfo("u1002").isEmpty());
        assertTrue(ChatSteps.menuLabels(chat).contains(chat.getString(R.string.pull_into_blacklist)));
    }
}
