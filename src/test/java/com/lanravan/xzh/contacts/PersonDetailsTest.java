/*
 * Robolectric tests that drive a contact's details screen against the test server. They cover
 * loading current data, hiding own-profile buttons and private fields, opening a chat, dialling
 * and texting, adding and removing a frequent contact, and blacklisting. Each test logs in through
 * ContactsCase helpers and reaches the details screen from the contacts tab or from a
 * cloud-address-book search. It then checks view text and visibility, intents recorded by the
 * shadow application, and rows in the SGWChatDB singleton. Server state and the local database
 * carry over between steps within a test, so the order of clicks matters: the unblock step relies
 * on the block just before it.
 */
package com.lanravan.xzh.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.CloudAddressInfoActivity;
import com.lanravan.xzh.chat.SGWChatDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person's details. */
public class PersonDetailsTest extends ContactsCase {

    /** A contact's details come from the server, not only from the stored copy. */
    @Test
    public void contactDetailsShowTheServersCurrentData() throws Exception {
        Activity main = login("zhangsan", "123456");
        addFrequent(main, "李四");
        // The address is changed on the server under the other user's session after the contact
        // was already stored locally, so the new address can only appear on screen through a fresh
        // fetch from the server.
        post("/xzhweb/interface/modUserInfo", params("token", loginOther("lisi"), "address", "杭州市上城区香樟路9号"));

        tap(contactsTab(main), "李四");
        // The details screen is the activity that main started after the tap, looked up with a
        // 1000 ms bound.
        final Activity info = AppRunner.follow(main, 1000);
        assertTrue(info instanceof CloudAddressInfoActivity);
        // The details arrive asynchronously, so the test polls for the new address first; the
        // remaining fields are read only after that and therefore come from the refreshed data
        // too.
        assertTrue(AppRunner.waitFor(() -> "杭州市上城区香樟路9号".equals(text(info, R.id.info_address)), 3000));
        assertEquals("李四", text(info, R.id.tv_contact_info_name));
        assertEquals("企业： 项目一科", text(info, R.id.tv_contact_info_department));
        assertEquals("13805710002", text(info, R.id.txt_mainphone));
        assertEquals("0571-87650002", text(info, R.id.fixed_telephone));
        assertEquals("lisi@xzh.example", text(info, R.id.info_email));
        assertEquals("项目专员", text(info, R.id.info_position));
        // The contact was made frequent at the start, so the add button offers removal instead.
        assertEquals("从常用联系人移除", text(info, R.id.cloud_info_add));
    }

    /** My own details hide message, blacklist and add; a private person shows nothing. */
    @Test
    public void ownDetailsHideTheButtonsAndPrivateDetailsStayUnpublished() throws Exception {
        Activity main = login("lisi", "123456");
        Activity book = openRow(main, "云通讯录");
        search(book, "李四");
        Activity mine = openPerson(book, "李四");
        // On one's own entry the three action views are GONE rather than INVISIBLE, so they take
        // no space in the layout.
        assertEquals(View.GONE, mine.findViewById(R.id.layout_send_message).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.cloud_info_blacklist).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.cloud_info_add).getVisibility());

        // 王芳 keeps her details private and lisi may not see private details
        search(book, "王芳");
        Activity wang = openPerson(book, "王芳");
        // Private fields show a placeholder text instead of an empty string, and the dial icon is
        // gone, so no call can be started for them.
        assertEquals("未公开", text(wang, R.id.txt_mainphone));
        assertEquals("未公开", text(wang, R.id.info_email));
        assertEquals(View.GONE, wang.findViewById(R.id.iv_dial_phone).getVisibility());
    }

    /** "send message" stores the person locally and opens the chat with them. */
    @Test
    public void sendMessageOpensTheChatAndStoresThePerson() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        search(book, "王芳");
        Activity info = openPerson(book, "王芳");

        info.findViewById(R.id.layout_send_message).performClick();
        Activity chat = AppRunner.follow(info, 1000);

        assertTrue(chat instanceof ChattingActivity);
        // The chat screen is told whom to talk to only through the "userId" extra; the details
        // screen finishes itself, so it is not left on the back stack.
        assertEquals("u1003", chat.getIntent().getStringExtra("userId"));
        assertTrue(info.isFinishing());
        // Sending a message stores the person in the plain user table but not among frequent
        // contacts, which is why getCommonUser stays null.
        assertEquals("王芳", SGWChatDB.getInstance().getUser("u1003").getName());
        assertNull(SGWChatDB.getInstance().getCommonUser("u1003"));
    }

    /** Dial the mobile or the landline, or text; an empty number does nothing. */
    @Test
    public void dialAndTextOpenTheDialerAndSmsAppButNotForAnEmptyNumber() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        search(book, "李四");
        Activity info = openPerson(book, "李四");

        info.findViewById(R.id.iv_dial_phone).performClick();
        // Each assertStarted call takes the next recorded intent off the queue, so every click is
        // checked before the next click; otherwise the checks would pair with the wrong intents.
        assertStarted(Intent.ACTION_DIAL, "tel:13805710002");
        info.findViewById(R.id.iv_fixed_telephone_dial_phone).performClick();
        assertStarted(Intent.ACTION_DIAL, "tel:0571-87650002");
        info.findViewById(R.id.iv_send_note).performClick();
        assertStarted(Intent.ACTION_SENDTO, "smsto:13805710002");

        // 赵磊 has no landline
        search(book, "赵磊");
        Activity zhao = openPerson(book, "赵磊");
        zhao.findViewById(R.id.iv_fixed_telephone_dial_phone).performClick();
        // The three earlier intents were already consumed above, so null here means the empty
        // landline started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Details ▸ add ▸ confirm stores the person as a frequent contact and closes. */
    @Test
    public void addingAPersonAfterConfirmationListsThemAmongContacts() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        search(book, "王芳");
        Activity info = openPerson(book, "王芳");
        assertEquals("添加为常用联系人", text(info, R.id.cloud_info_add));

        info.findViewById(R.id.cloud_info_add).performClick();
        // Cancelling the confirmation dialog must store nothing.
        press("取消");
        assertNull(SGWChatDB.getInstance().getCommonUser("u1003"));

        // After confirming, the screen finishes, the stored frequent entry carries the landline,
        // and the contacts tab gains a group row under W that counts one contact.
        addToFrequent(info);
        assertTrue(info.isFinishing());
        assertEquals("0571-87650003", SGWChatDB.getInstance().getCommonUser("u1003").getTelephone());
        assertTrue(rows(contactsTab(main)).contains("W 王芳 1位联系人"));
    }

    /** Remove ▸ confirm drops the contact from the list. */
    @Test
    public void removingFromTheDetailsDropsTheContact() throws Exception {
        Activity main = login("zhangsan", "123456");
        addFrequent(main, "李四", "王芳");
        final ListView list = contactsTab(main);
        tap(list, "王芳");
        Activity info = AppRunner.follow(main, 1000);

        info.findViewById(R.id.cloud_info_add).performClick();
        // On a frequent contact the same button removes the contact; confirming deletes u1003 and
        // leaves u1002 in place.
        press("确定");

        assertTrue(info.isFinishing());
        // The list refreshes asynchronously, so the test waits until only the L group for the
        // remaining contact ends the row text.
        assertTrue(AppRunner.waitFor(() -> rows(list).endsWith("|L 李四 1位联系人 |"), 3000));
        assertNull(SGWChatDB.getInstance().getCommonUser("u1003"));
        assertNotNull(SGWChatDB.getInstance().getCommonUser("u1002"));
    }

    /** The blacklist button blocks and unblocks; the server keeps it and tells the other user. */
    @Test
    public void blockAndUnblockFromTheDetails() throws Exception {
        Activity main = login("zhangsan", "123456");
        Activity book = openRow(main, "云通讯录");
        search(book, "李四");
        Activity info = openPerson(book, "李四");
        View button = info.findViewById(R.id.cloud_info_blacklist);

        // Blocking goes through the server. The label flips, a success toast shows, the server's
        // list for u1001 names u1002, a local entry appears, and a notice is queued for u1002.
        button.performClick();
        assertTrue(AppRunner.waitFor(() -> "移出黑名单".equals(text(info, R.id.cloud_info_blacklist)), 3000));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("u1002", blockedBy(server.tokenOf("u1001")));
        assertNotNull(SGWChatDB.getInstance().getMyBackInfo("u1002").get("userId"));
        assertTrue(server.pendingMessages("u1002").toString().contains("addBlackNameNotice"));

        button.performClick();
        assertTrue(AppRunner.waitFor(() -> "加入黑名单".equals(text(info, R.id.cloud_info_blacklist)), 3000));
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        // Unblocking empties the server's list to an empty string and clears the local entry, and
        // a removal notice is queued instead.
        assertEquals("", blockedBy(server.tokenOf("u1001")));
        assertTrue(SGWChatDB.getInstance().getMyBackInfo("u1002").isEmpty());
        assertTrue(server.pendingMessages("u1002").toString().contains("delBlackNameNotice"));

        // without the server: a network toast, nothing changes
        server.stop();
        // With the server stopped, the click only raises the network toast; the label and the
        // local table keep their unblocked state.
        button.performClick();
        assertTrue(toastShown("网络不可用，请检查网络设置"));
        assertEquals("加入黑名单", text(info, R.id.cloud_info_blacklist));
        assertTrue(SGWChatDB.getInstance().getMyBackInfo("u1002").isEmpty());
    }

    /**
     * Takes the next activity the shadow application recorded as started and compares its action
     * and its data URI as a string.
     */
    private static void assertStarted(String action, String uri) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
    }
}
