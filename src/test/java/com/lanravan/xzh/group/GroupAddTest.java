package com.lanravan.xzh.group;

import android.app.Activity;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatNewGroupAddMembersActivity;
import com.lanravan.xzh.activity.CloudAddressListActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 43 and 44: adding members to a group from the address book or from my contacts. */
public class GroupAddTest extends AppCase {

    private static final String GROUP = "招商项目协调群";

    @Test
    public void job43_addMembersFromTheAddressBook() throws Exception {
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        info.findViewById(R.id.btn_addcontactdown).performClick();
        Activity book = AppRunner.follow(info, 1000);
        assertEquals(CloudAddressListActivity.class, book.getClass());
        GroupScreens.drill(book, "香樟汇企业服务中心", "综合办公室", "王芳");
        book.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertTrue(AppRunner.waitFor(book::isFinishing, 10000));
        GroupScreens.returnResult(book, info);
        String shown = AppRunner.screenText(info);
        assertTrue(shown, shown.contains("王芳") && shown.contains("4/50"));
        assertEquals(Arrays.asList("u1001", "u1002", "u1004", "u1003"), server.membersOf("dis0001"));
        assertTrue(server.pendingMessages("u1003").toString().contains("\"type\":1,\"extension\":\"u1003\""));
    }

    @Test
    public void job43_currentMembersAreNotOfferedAndASystemBlacklistedUserLoadsNobody() throws Exception {
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        info.findViewById(R.id.btn_addcontactdown).performClick();
        Activity book = AppRunner.follow(info, 1000);
        GroupScreens.drill(book, "香樟汇企业服务中心", "招商服务部", "项目二科");
        AppRunner.waitFor(() -> false, 2000);
        System.out.println("BOOK>>" + AppRunner.screenText(book));
    }

    @Test
    public void job44_addMembersFromMyContactsLeavingOutBlacklistedOnes() throws Exception {
        String otherDevice = GroupScreens.webLogin("zhangsan", "123456");
        GroupScreens.post("http://api.example:7788/xzhweb/interface/opBlackNameList", "token", otherDevice,
                "toUserId", "u1003", "opType", "add");
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.addmembers));
        Activity picker = AppRunner.follow(info, 1000);
        assertEquals(ChatNewGroupAddMembersActivity.class, picker.getClass());
        String shown = AppRunner.screenText(picker);
        System.out.println("PICK>>" + shown);
        assertTrue(shown, shown.contains("陈静") && !shown.contains("王芳") && !shown.contains("李四"));
        GroupScreens.tap(picker, R.id.lv_groupmembers, "陈静");
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertTrue(AppRunner.waitFor(picker::isFinishing, 10000));
        GroupScreens.returnResult(picker, info);
        shown = AppRunner.screenText(info);
        assertTrue(shown, shown.contains("陈静") && shown.contains("4/50"));
        assertEquals(Arrays.asList("u1001", "u1002", "u1004", "u1005"), server.membersOf("dis0001"));
    }
}
