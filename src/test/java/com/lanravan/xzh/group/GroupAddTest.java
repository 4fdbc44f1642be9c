/*
 * Robolectric tests for adding members to an existing group, both from the cloud address book and
 * from the contacts picker opened through the group info menu. Each test logs a user in, reaches
 * the group info screen, picks people, and ends in the done helper. That helper closes the picker,
 * hands its result back to the info screen by hand, and checks the screen's member count against
 * the server's member list for dis0001. A middle step shows that a system blacklist notice, once
 * stored in preferences, stops the address book from loading people.
 */
package com.lanravan.xzh.group;

import android.app.Activity;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatNewGroupAddMembersActivity;
import com.lanravan.xzh.activity.CloudAddressListActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding members to a group from the address book or from my contacts. */
public class GroupAddTest extends AppCase {

    private static final String GROUP = "招商项目协调群";

    @Test
    public void addMembersFromTheAddressBook() throws Exception {
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        info.findViewById(R.id.btn_addcontactdown).performClick();
        // follow waits up to a second for the activity the click started; this button must open
        // the address book rather than the contacts picker.
        Activity book = AppRunner.follow(info, 1000);
        assertEquals(CloudAddressListActivity.class, book.getClass());
        GroupScreens.drill(book, "香樟汇企业服务中心", "综合办公室", "王芳");
        done(book, info, "王芳", "u1003");
        // The server also queues a message for the new member with type 1 and their own id as
        // extension.
        assertTrue(server.pendingMessages("u1003").toString().contains("\"type\":1,\"extension\":\"u1003\""));
    }

    @Test
    public void currentMembersAreLeftOutAndASystemBlacklistedUserLoadsNobody() throws Exception {
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        info.findViewById(R.id.btn_addcontactdown).performClick();
        Activity book = AppRunner.follow(info, 1000);
        GroupScreens.drill(book, "香樟汇企业服务中心", "招商服务部", "项目一科");
        // Wait for the department's loading dialog to close, so the screen text is read from the
        // loaded list.
        AppRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        String shown = AppRunner.screenText(book);
        // People already in the group are not offered again; the shown text doubles as the failure
        // message.
        assertFalse(shown, shown.contains("李四") || shown.contains("张三"));

        server.deliver("u1001", "SYSTEM", "u1006", "RC:CmdMsg", "{\"name\":\"addSysBlackNameNotice\",\"data\":\"{}\"}");
        // The notice is stored as the preference value "1"; the book is reopened only after that,
        // or the check below would race it.
        assertTrue(AppRunner.waitFor(() -> "1".equals(SharedPreferencesUtil.getSaveIsSysBlackName()), 10000));
        info.findViewById(R.id.btn_addcontactdown).performClick();
        book = AppRunner.follow(info, 1000);
        GroupScreens.drill(book, "香樟汇企业服务中心", "综合办公室");
        // With the flag set, opening a department shows the 1006 error toast and lists nobody.
        assertEquals(book.getString(R.string.web_rtn_err_1006), ShadowToast.getTextOfLatestToast());
        assertFalse(AppRunner.screenText(book).contains("王芳"));
    }

    @Test
    public void addMembersFromMyContactsLeavingOutBlacklistedOnes() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        GroupScreens.addToContacts(GroupScreens.card(main, "香樟汇企业服务中心", "企业服务部", "陈静"));
        Activity card = GroupScreens.card(main, "香樟汇企业服务中心", "综合办公室", "王芳");
        card.findViewById(R.id.cloud_info_blacklist).performClick();
        // Wait until exactly one entry is stored in the local blacklist before that person is also
        // added to contacts.
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getAllMyBackInfo().size() == 1, 10000));
        GroupScreens.addToContacts(card);

        Activity chat = GroupScreens.tap(GroupScreens.contactsRow(main, 3), R.id.lv_chatgroup, GROUP);
        Activity info = GroupScreens.overflow(chat, R.string.group_info);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.addmembers));
        Activity picker = AppRunner.follow(info, 1000);
        assertEquals(ChatNewGroupAddMembersActivity.class, picker.getClass());
        String shown = AppRunner.screenText(picker);
        // The picker lists contacts but leaves out the blacklisted one, even though it was added
        // to contacts.
        assertTrue(shown, shown.contains("陈静") && !shown.contains("王芳"));
        AppRunner.type(picker, R.id.et_contactsearch, "cj");
        // Typing cj filters the picker; waiting for a single row keeps the next tap on the
        // intended contact.
        AppRunner.waitFor(() -> ((ListView) picker.findViewById(R.id.lv_groupmembers)).getAdapter().getCount() == 1, 10000);
        GroupScreens.tap(picker, R.id.lv_groupmembers, "陈静");
        done(picker, info, "陈静", "u1005");
    }

    /** Picker ▸ done: it closes, the group info lists the new member and the server holds them. */
    private void done(Activity picker, Activity info, String name, String userId) throws Exception {
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertTrue(AppRunner.waitFor(picker::isFinishing, 10000));
        GroupScreens.returnResult(picker, info);
        String shown = AppRunner.screenText(info);
        // Three members plus the new one, so the count reads 4/50.
        assertTrue(shown, shown.contains(name) && shown.contains("4/50"));
        // The server appends the new id after the existing members, in this order.
        assertEquals(Arrays.asList("u1001", "u1002", "u1004", userId), server.membersOf("dis0001"));
    }
}
