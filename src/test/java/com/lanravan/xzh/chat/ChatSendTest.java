/*
 * Covers opening the one-to-one chat and sending text in it. This includes earlier and live
 * messages, read receipts, the emoji panel, a contact who has blocked the user, drafts and
 * read-only system conversations. Peer traffic is injected with server.deliver or
 * ChatSteps.lisiSays, and AppRunner.waitFor polls because delivery is asynchronous. Outgoing
 * traffic is checked through the recipient's pending queue on the server, read with
 * ChatSteps.pending, so an empty queue means nothing was transmitted.
 */
package com.lanravan.xzh.chat;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Open a chat, send text with the emoji panel, keep a draft, read system messages. */
public class ChatSendTest extends AppCase {

    private static String input(ChattingActivity chat) {
        return ((TextView) chat.findViewById(R.id.multi_input_txt_editor)).getText().toString();
    }

    private static void back(ChattingActivity chat) {
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The unread count is 1 before the chat is opened and drops to 0 once it opens. A message that
     * arrives while the chat is open is shown, and a read notice is queued for u1002.
     */
    @Test
    public void openingTheChatShowsEarlierMessagesAndNewOnesArriveInIt() throws Exception {
        ChatSteps.login();
        ChatSteps.lisiSays(server, "下午三点开会");
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getUnreadMessageCount("u1002") == 1, 20000));

        ChattingActivity chat = ChatSteps.chatWithLisi();

        assertEquals("李四", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(ChatSteps.shownBodies(chat).contains("下午三点开会"));
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getUnreadMessageCount("u1002") == 0, 3000));
        ChatSteps.lisiSays(server, "收到请回复");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.shownBodies(chat).contains("收到请回复"), 20000));
        // the open chat tells 李四 it was read
        assertTrue(AppRunner.waitFor(() -> !ChatSteps.pending(server, "u1002", "RC:ReadNtf").isEmpty(), 5000));
    }

    /**
     * A read notice from u1004 arrives while the chat with u1002 is open, and the list must stay
     * exactly as it was.
     */
    @Test
    public void aReadReceiptFromAnotherChatLeavesTheOpenChatAsItIs() throws Exception {
        ChatSteps.login();
        server.deliver("u1001", "PRIVATE", "u1004", "RC:TxtMsg", "{\"content\":\"刘洋的消息\"}");
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getUnreadMessageCount("u1004") == 1, 20000));
        ChattingActivity chat = ChatSteps.chatWithLisi();
        ChatSteps.lisiSays(server, "下午三点开会");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.shownBodies(chat).contains("下午三点开会"), 20000));

        // 刘洋 reads what I sent him
        server.deliver("u1001", "PRIVATE", "u1004", "RC:ReadNtf", "{\"lastMessageSendTime\":" + System.currentTimeMillis() + "}");
        assertTrue(AppRunner.waitFor(() -> server.pendingMessages("u1001").isEmpty(), 20000));
        // The result is ignored, so this is only a bounded wait that gives the list a chance to
        // change. The assertion that follows decides the outcome.
        AppRunner.waitFor(() -> !ChatSteps.shownBodies(chat).contains("下午三点开会"), 3000);
        assertEquals("[下午三点开会]", ChatSteps.shownBodies(chat).toString());
    }

    @Test
    public void textWithAnEmojiFromThePanelReachesThePeer() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        View sendBtn = chat.findViewById(R.id.multi_input_send_btn);
        // Input made only of spaces keeps Send hidden, so blank text counts as empty.
        AppRunner.type(chat, R.id.multi_input_txt_editor, "   ");
        assertEquals(View.GONE, sendBtn.getVisibility());

        AppRunner.type(chat, R.id.multi_input_txt_editor, "好的");
        chat.findViewById(R.id.multi_input_emoji_btn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.multi_input_emoji_area).getVisibility());
        ChatSteps.clock(100);
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.multi_input_emoji_pager)).getChildAt(0);
        // Clicks the first emoji of the first page. The assertions below show it is appended to
        // the text as a bracketed code.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        sendBtn.performClick();

        assertTrue(ChatSteps.waitSent(chat, "好的[微笑]"));
        List<JsonObject> got = ChatSteps.pending(server, "u1002", "RC:TxtMsg");
        assertEquals(1, got.size());
        assertEquals("u1001", got.get(0).get("senderUserId").getAsString());
        assertEquals("好的[微笑]", got.get(0).getAsJsonObject("content").get("content").getAsString());
        // The input is cleared once the text has been sent.
        assertEquals("", input(chat));
    }

    /**
     * Once the peer's block is recorded locally, a message is shown as sent, yet nothing is queued
     * for u1002.
     */
    @Test
    public void textToAContactWhoBlockedMeIsShownAsSentButNotTransmitted() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        new ChatSteps.Peer("lisi", "123456").block("u1001");
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getOtherBlackInfo("u1002"), 20000));

        ChatSteps.send(chat, "你收不到");

        assertTrue(ChatSteps.waitSent(chat, "你收不到"));
        assertTrue(ChatSteps.pending(server, "u1002", null).isEmpty());
    }

    /**
     * Leaving the chat keeps the text as a trimmed draft that is not sent, for example "  明天再说 "
     * becomes "明天再说". Leaving the input blank clears the draft.
     */
    @Test
    public void unsentTextIsKeptAsADraftUntilTheInputIsLeftBlank() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        AppRunner.type(chat, R.id.multi_input_txt_editor, "  明天再说 ");
        back(chat);
        assertTrue(chat.isFinishing());
        assertTrue(ChatSteps.pending(server, "u1002", null).isEmpty());

        ChattingActivity again = (ChattingActivity) ChatSteps.openConversation("李四");
        assertEquals("明天再说", input(again));
        AppRunner.type(again, R.id.multi_input_txt_editor, "   ");
        back(again);
        assertEquals("", input((ChattingActivity) ChatSteps.openConversation("李四")));
    }

    /**
     * A SYSTEM conversation from id 111 hides the input bar and has an empty toolbar menu.
     */
    @Test
    public void systemMessagesAreReadOnly() throws Exception {
        ChatSteps.login();
        server.deliver("u1001", "SYSTEM", "111", "RC:TxtMsg", "{\"content\":\"系统将于今晚22点维护\"}");
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getAllMessages("111").size() == 1, 20000));

        ChattingActivity system = (ChattingActivity) ChatSteps.openConversation("系统消息");

        assertTrue(AppRunner.waitFor(() -> ChatSteps.shownBodies(system).contains("系统将于今晚22点维护"), 5000));
        assertEquals(View.GONE, system.findViewById(R.id.chatInput).getVisibility());
        assertEquals(0, ((Toolbar) system.findViewById(R.id.toolbar)).getMenu().size());
    }
}
