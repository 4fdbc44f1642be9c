/*
 * Drives an open chat screen as a user would: long-press menus, the multi-select bar, pulling the
 * list down and the search screen. Incoming messages are pushed through the stub server with
 * ChatSteps, and AppRunner.waitFor runs the main looper until they are shown. Results are checked
 * on screen, in SGWChatDB and in what the server holds for other users.
 */
package com.lanravan.xzh.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatContentSearchActivity;
import com.lanravan.xzh.activity.ChatForwardActivity;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.chat.bean.SGWMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copy, forward, delete one or several messages; load older ones; search the chat. */
public class ChatActionsTest extends AppCase {

    /**
     * Reads the text of the first item of the primary clip; if nothing was copied, getPrimaryClip
     * returns null and this throws instead of failing an assertion.
     */
    private static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Long-presses the row that ChatSteps.indexOf finds for this type and body (null body for
     * voice) and returns the latest dialog, the menu that press opened.
     */
    private static AlertDialog menuOf(ChattingActivity chat, SGWMessage.Type type, String body) {
        ChatSteps.longPress(chat, ChatSteps.indexOf(chat, type, body));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The menu indices, as the checks after each click show: 0 copies, 1 forwards, 2 deletes, 3
     * starts selection.
     */
    @Test
    public void oneMessageIsCopiedDeletedOrForwarded() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.lisiSays(server, "下午三点开会", "请带上材料");
        ChatSteps.lisiSaysByVoice(server, "#!AMR\n".getBytes(), 2);
        // Waits for the voice row and the last text, so every row the menus need is on screen.
        assertTrue(AppRunner.waitFor(() -> ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null) >= 0
                && ChatSteps.shownBodies(chat).contains("请带上材料"), 20000));

        shadowOf(menuOf(chat, SGWMessage.Type.TXT, "下午三点开会")).clickOnItem(0);
        assertEquals("下午三点开会", clipboard(chat));

        // The id is read before deleting, while the row still holds the message, so the database
        // can be checked afterwards.
        String id = ChatSteps.message(chat, SGWMessage.Type.TXT, "请带上材料").getMsgId();
        shadowOf(menuOf(chat, SGWMessage.Type.TXT, "请带上材料")).clickOnItem(2);
        assertFalse(ChatSteps.shownBodies(chat).contains("请带上材料"));
        assertNull(SGWChatDB.getInstance().getMessage(id));

        // a voice message offers no forwarding
        CharSequence[] voiceMenu = shadowOf(menuOf(chat, SGWMessage.Type.AUDIO, null)).getItems();
        // Entry 1 of the menu's string array is the forward label, which a voice message's menu
        // lacks.
        assertFalse(Arrays.asList(voiceMenu).contains(chat.getResources().getStringArray(R.array.chat_message_info_longclick_dialog)[1]));
        // No item was clicked, so the menu is closed by hand before the next long press.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        shadowOf(menuOf(chat, SGWMessage.Type.TXT, "下午三点开会")).clickOnItem(1);
        assertTrue(chat.isFinishing());
        Activity forward = AppRunner.follow(chat, 1000);
        assertEquals(ChatForwardActivity.class, forward.getClass());
        ListView targets = (ListView) forward.findViewById(R.id.lv_forward);
        // The test waits up to 5 s for forward targets to appear in the list.
        assertTrue(AppRunner.waitFor(() -> targets.getCount() > 0, 5000));
        // Finds the target row by its shown name; group stays -1 if no row has that name.
        int group = -1;
        for (int i = 0; i < targets.getCount(); i++) {
            View row = targets.getAdapter().getView(i, null, targets);
            if ("招商项目协调群".equals(((TextView) row.findViewById(R.id.txt_result_name)).getText().toString())) {
                group = i;
            }
        }
        targets.performItemClick(null, group, group);
        // The positive button confirms forwarding to the chosen group, whose ChattingActivity then
        // opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        Activity groupChat = AppRunner.follow(forward, 1000);
        assertEquals(ChattingActivity.class, groupChat.getClass());
        // the group's other members get it
        assertTrue(AppRunner.waitFor(() -> ChatSteps.pending(server, "u1004", "RC:TxtMsg").stream().anyMatch(m ->
                "下午三点开会".equals(m.getAsJsonObject("content").get("content").getAsString())), 10000));
    }

    @Test
    public void severalSelectedMessagesAreCopiedOrDeletedAndVoiceIsNotForwarded() throws Exception {
        ChattingActivity chat = ChatSteps.openChatWithLisi();
        ChatSteps.lisiSays(server, "一", "二", "三");
        ChatSteps.lisiSaysByVoice(server, "#!AMR\n".getBytes(), 2);
        assertTrue(AppRunner.waitFor(() -> ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null) >= 0
                && ChatSteps.shownBodies(chat).contains("三"), 20000));

        // Selection mode entered from the menu of "一" starts with "一" selected; tapping a row then
        // toggles it, as the nothing-selected case below shows.
        shadowOf(menuOf(chat, SGWMessage.Type.TXT, "一")).clickOnItem(3);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.selectInput).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chatInput).getVisibility());
        ChatSteps.tap(chat, ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "三"));
        chat.findViewById(R.id.btn_copymsg).performClick();
        // The copied texts are joined with no separator, in an order the test leaves open.
        assertTrue(Arrays.asList("一三", "三一").contains(clipboard(chat)));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatInput).getVisibility());

        // nothing selected
        shadowOf(menuOf(chat, SGWMessage.Type.TXT, "一")).clickOnItem(3);
        // Tapping the preselected "一" unselects it, so forwarding has nothing to send.
        ChatSteps.tap(chat, ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "一"));
        chat.findViewById(R.id.btn_forwardmsg).performClick();
        assertEquals("请选择转发的消息", ShadowToast.getTextOfLatestToast());

        // Now "二" and the voice message are selected; with a voice message in the selection,
        // forwarding is refused.
        ChatSteps.tap(chat, ChatSteps.indexOf(chat, SGWMessage.Type.TXT, "二"));
        ChatSteps.tap(chat, ChatSteps.indexOf(chat, SGWMessage.Type.AUDIO, null));
        chat.findViewById(R.id.btn_forwardmsg).performClick();
        assertEquals("请勿转发语音消息", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());

        String voiceId = ChatSteps.message(chat, SGWMessage.Type.AUDIO, null).getMsgId();
        chat.findViewById(R.id.btn_deletemsg).performClick();
        // Cancelling the delete dialog keeps the selection and the stored messages, so the second
        // delete still covers "二" and the voice message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertNotNull(SGWChatDB.getInstance().getMessage(voiceId));
        chat.findViewById(R.id.btn_deletemsg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // Of "一", "二", "三" and the voice message, only the first and third remain on screen, and
        // the voice message is gone from the database.
        assertEquals(Arrays.asList("一", "三"), ChatSteps.shownBodies(chat));
        assertNull(SGWChatDB.getInstance().getMessage(voiceId));
    }

    /**
     * 25 messages arrive, but the chat opens with the newest 20, 第6条 to 第25条; pulling the list
     * down loads the 5 older ones.
     */
    @Test
    public void pullingTheListDownLoadsOlderMessages() throws Exception {
        ChatSteps.login();
        for (int i = 1; i <= 25; i++) {
            ChatSteps.lisiSays(server, "第" + i + "条");
        }
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getAllMessages("u1002").size() == 25, 30000));
        ChattingActivity chat = ChatSteps.chatWithLisi();
        assertEquals(20, ChatSteps.shown(chat).size());
        assertEquals("第6条", ChatSteps.shownBodies(chat).get(0));

        ListView list = ChatSteps.list(chat);
        // The pull starts from the list's top, so the first row is selected before the touch.
        list.setSelection(0);
        ChatSteps.clock(100);
        // the finger pulls the list down from its top and lets go
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int y = 150; y <= 400; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(0, 450, MotionEvent.ACTION_UP, 50, 400, 0));

        assertTrue(AppRunner.waitFor(() -> ChatSteps.shown(chat).size() == 25, 5000));
        assertEquals("第1条", ChatSteps.shownBodies(chat).get(0));
        assertEquals("第25条", ChatSteps.shownBodies(chat).get(24));
    }

    /**
     * 2 + 22 + 1 = 25 messages put "合同已签" second, outside the newest 20 the chat opens with, while
     * "合同明天寄出" is the newest.
     */
    @Test
    public void aSearchResultOpensTheChatFromThatMessage() throws Exception {
        ChatSteps.login();
        ChatSteps.lisiSays(server, "项目启动", "合同已签");
        for (int i = 3; i <= 24; i++) {
            ChatSteps.lisiSays(server, "进度" + i);
        }
        ChatSteps.lisiSays(server, "合同明天寄出");
        assertTrue(AppRunner.waitFor(() -> SGWChatManager.getInstance().getAllMessages("u1002").size() == 25, 30000));
        ChattingActivity chat = ChatSteps.chatWithLisi();
        assertFalse(ChatSteps.shownBodies(chat).contains("合同已签"));

        ChatSteps.overflow(chat, R.string.chat_search);
        Activity search = ChatSteps.openForResult(chat);
        assertEquals(ChatContentSearchActivity.class, search.getClass());
        AppRunner.type(search, R.id.id_search_edit, "发票");
        // No message contains "发票", so the no-result hint shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.id_search_hint).getVisibility());
        AppRunner.type(search, R.id.id_search_edit, "合同");
        ListView results = (ListView) search.findViewById(R.id.id_search_result_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Two messages contain "合同"; the first result leads to "合同已签", as the final checks show.
        assertEquals(2, results.getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(search.isFinishing());
        // handBack passes the finished search's result to the chat, which then lists from the
        // chosen message to the newest.
        ChatSteps.handBack(chat, search);

        assertEquals("合同已签", ChatSteps.shownBodies(chat).get(0));
        assertEquals("合同明天寄出", ChatSteps.shownBodies(chat).get(ChatSteps.shown(chat).size() - 1));
    }
}
