package com.lanravan.xzh.chat;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.chat.bean.SGWMessage;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 17, 18, 37, 38: open the chat with a contact, send text with the emoji panel, keep a draft, read system messages. */
public class ChatSendTest extends AppCase {

    @Test
    public void openingTheChatShowsEarlierMessagesAndNewOnesArriveInIt() throws Exception {
        server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"下午三点开会\"}");

        ChattingActivity chat = ChatSteps.openChatWithLisi();

        assertEquals("李四", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(ChatSteps.shownBodies(chat).contains("下午三点开会"));
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getUnreadMessageCount("u1002") == 0, 3000));

        server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"收到请回复\"}");
        assertTrue(AppRunner.waitFor(() -> ChatSteps.shownBodies(chat).contains("收到请回复"), 5000));
        // the open chat tells 李四 that it was read
        assertTrue(AppRunner.waitFor(() -> ChatSteps.pending(server, "u1002").stream()
                .anyMatch(m -> "RC:ReadNtf".equals(m.get("objectName").getAsString())), 3000));
    }

    @Test
    public void textWithAnEmojiFromThePanelReachesThePeer() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        View sendBtn = chat.findViewById(R.id.multi_input_send_btn);

        // blank text offers no Send button
        AppRunner.type(chat, R.id.multi_input_txt_editor, "   ");
        assertEquals(View.GONE, sendBtn.getVisibility());

        AppRunner.type(chat, R.id.multi_input_txt_editor, "好的");
        chat.findViewById(R.id.multi_input_emoji_btn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.multi_input_emoji_area).getVisibility());
        ChatSteps.clock(100);
        GridView page = (GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.multi_input_emoji_pager)).getChildAt(0);
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertEquals(View.VISIBLE, sendBtn.getVisibility());
        sendBtn.performClick();

        assertTrue(ChatSteps.waitSent(chat, "好的[微笑]"));
        List<JsonObject> got = ChatSteps.pending(server, "u1002");
        JsonObject last = got.get(got.size() - 1);
        assertEquals("RC:TxtMsg", last.get("objectName").getAsString());
        assertEquals("u1001", last.get("senderUserId").getAsString());
        assertEquals("好的[微笑]", last.getAsJsonObject("content").get("content").getAsString());
        assertEquals("", ((TextView) chat.findViewById(R.id.multi_input_txt_editor)).getText().toString());
    }

    @Test
    public void unsentTextIsKeptAsADraftUntilTheInputIsLeftBlank() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        AppRunner.type(chat, R.id.multi_input_txt_editor, "  明天再说 ");
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        assertTrue(ChatSteps.pending(server, "u1002").isEmpty());

        ChattingActivity again = (ChattingActivity) ChatSteps.openConversation("李四");
        assertEquals("明天再说", ((TextView) again.findViewById(R.id.multi_input_txt_editor)).getText().toString());

        // blank input drops the draft
        AppRunner.type(again, R.id.multi_input_txt_editor, "   ");
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ChattingActivity third = (ChattingActivity) ChatSteps.openConversation("李四");
        assertEquals("", ((TextView) third.findViewById(R.id.multi_input_txt_editor)).getText().toString());
    }

    @Test
    public void systemMessagesAreReadOnly() throws Exception {
        ChatSteps.login();
        server.deliver("u1001", "SYSTEM", "111", "RC:TxtMsg", "{\"content\":\"系统将于今晚22点维护\"}");

        ChattingActivity system = (ChattingActivity) ChatSteps.openConversation("系统消息");

        assertTrue(AppRunner.waitFor(() -> ChatSteps.shownBodies(system).contains("系统将于今晚22点维护"), 5000));
        assertEquals(View.GONE, system.findViewById(R.id.chatInput).getVisibility());
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) system.findViewById(R.id.toolbar)).getMenu();
        assertEquals(0, menu.size());
    }
}
