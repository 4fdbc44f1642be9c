/*
 * Tests how the client reacts to changes that other users make over IM. The cases are a group
 * renamed and then the user removed from it, a group dissolved by its owner, and a contact deleted
 * from their card. A second IM session opened with `Phone.imLogin` plays the other user and sends
 * commands through `Phone.im` or messages through `Phone.send`. The test then polls the open
 * screens, toasts, dialogs and `SGWChatDB`. `assertGone` is the shared final check that messages,
 * conversation, group record and members of a chat id are all cleared.
 */
package com.lanravan.xzh.notify;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Told about group changes made by others, and about a contact deleted. */
public class ChangesTest extends AppCase {

    /**
     * The name under which the group chat is opened; the group's id is "dis0001".
     */
    private static final String GROUP = "招商项目协调群";

    /** The owner renames the group (the open chat's title follows), then removes me (notice, group deleted). */
    @Test
    public void theOwnerRenamesTheGroupThenRemovesMeWhileItsChatIsOpen() throws Exception {
        // lisi has the group chat open while zhangsan, the owner, acts from a separate IM session.
        Activity chat = Phone.groupChat(Phone.login("lisi", "123456"), GROUP);
        String owner = Phone.imLogin("zhangsan", "123456");
        Phone.im("discussion/rename", owner, "id", "dis0001", "name", "招商二期协调群");
        TextView title = (TextView) chat.findViewById(R.id.toolbar_title);
        // The rename arrives over IM and has to update the open chat's title bar as well as the
        // local group record.
        assertTrue(AppRunner.waitFor(() -> "招商二期协调群".equals(title.getText().toString()), 10000));
        assertEquals("招商二期协调群", SGWChatDB.getInstance().getGroupChat("dis0001").getName());

        // u1002 is the logged-in user, lisi, the same id whose chat holds lisi's messages in the
        // other tests.
        Phone.im("discussion/remove", owner, "id", "dis0001", "userId", "u1002");
        // The expected notice is the owner's name followed by a string resource, and it must
        // appear as the message of the newest dialog.
        String notice = "张三" + chat.getString(R.string.chat_group_kick_notice);
        assertTrue(AppRunner.waitFor(() -> notice.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        assertEquals("张三将您移出了该群组", ShadowToast.getTextOfLatestToast());
        assertGone("dis0001");
        // Confirming the removal dialog closes the open chat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.waitFor(chat::isFinishing, 3000));
    }

    /** A group its owner dissolves is deleted with its messages, and Main says who dissolved it. */
    @Test
    public void aGroupDissolvedByItsOwnerIsDeletedWithAToast() throws Exception {
        Phone.login("lisi", "123456");
        String owner = Phone.imLogin("zhangsan", "123456");
        Phone.send(owner, "DISCUSSION", "dis0001", "项目结束了，群解散");
        // Sending a message first, and waiting until it is stored, means the group has something
        // to delete.
        assertTrue(AppRunner.waitFor(() -> !SGWChatDB.getInstance().getMessagesByChat("dis0001").isEmpty(), 10000));

        // The owner quitting the group dissolves it, and Main shows a toast naming who did it.
        Phone.im("discussion/quit", owner, "id", "dis0001");
        assertTrue(AppRunner.waitFor(() -> "张三解散了群组".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertGone("dis0001");
    }

    /** Removing a contact from their card says "好友已删除" and drops their messages and conversation. */
    @Test
    public void removingAContactTellsItAndDropsTheirChat() throws Exception {
        Activity main = Phone.login("zhangsan", "123456");
        Activity book = Phone.contacts(main, 1);
        AppRunner.type(book, R.id.project_management_searchview, "李四");
        ((TextView) book.findViewById(R.id.project_management_searchview)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) book.findViewById(R.id.search_resut_list);
        // The first result has to be an `SGWUser` before its row can be tapped.
        assertTrue(AppRunner.waitFor(() -> found.getCount() > 0 && found.getItemAtPosition(0) instanceof SGWUser, 8000));
        Ui.tapRow(found, "李四");
        Activity card = AppRunner.follow(book, 1000);
        // On a non-contact's card this button adds the contact; confirming with the "add" label
        // closes the card.
        card.findViewById(R.id.cloud_info_add).performClick();
        Ui.tapDialog(card.getString(R.string.add));
        assertTrue(AppRunner.waitFor(card::isFinishing, 5000));
        book.finish();
        // A delivered text message gives lisi stored messages and a conversation, both of which
        // the deletion below must remove.
        server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"合作愉快\"}");
        assertTrue(AppRunner.waitFor(() -> !SGWChatDB.getInstance().getMessagesByChat("u1002").isEmpty(), 10000));

        Ui.tapRow((ListView) main.findViewById(R.id.contacts_list), "李四");
        Activity again = AppRunner.follow(main, 1000);
        // On an existing contact's card the same button deletes them, confirmed with the "ok"
        // label.
        again.findViewById(R.id.cloud_info_add).performClick();
        Ui.tapDialog(again.getString(R.string.ok));
        assertTrue(AppRunner.waitFor(() -> "好友已删除".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertGone("u1002");
    }

    /** The chat's messages and conversation are gone, and for a group its record and members. */
    private static void assertGone(String jid) throws Exception {
        // Only the message check is polled, since deletion finishes asynchronously; the remaining
        // checks run once it has passed.
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getMessagesByChat(jid).isEmpty(), 5000));
        for (SGWConversation c : SGWChatDB.getInstance().getAllChats()) {
            assertTrue(!jid.equals(c.getReceiptJid()));
        }
        assertNull(SGWChatDB.getInstance().getGroupChat(jid));
        assertTrue(SGWChatDB.getInstance().getGroupMembers(jid).isEmpty());
    }
}
