/*
 * Robolectric tests of the group information screen as seen by the owner and by an ordinary
 * member. Each test opens the screen through the GroupScreens helpers, acts on the member list by
 * tap or long press, and checks the dialogs the app raises together with the server's resulting
 * state: member lists, group names and messages queued for affected members. The leave helper is
 * shared by dissolving and quitting, which use the same button but must show different
 * confirmation texts.
 */
package com.lanravan.xzh.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CloudAddressInfoActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.chat.SGWChatDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group information screen, reached from the group chat's overflow. */
public class GroupInfoTest extends AppCase {

    private static final String GROUP = "招商项目协调群";

    @Test
    public void renameTheGroupAndTheChatTakesTheNewName() throws Exception {
        Activity chat = GroupScreens.tap(GroupScreens.groupList("zhangsan", "123456"), R.id.lv_chatgroup, GROUP);
        Activity info = GroupScreens.overflow(chat, R.string.group_info);
        String shown = AppRunner.screenText(info);
        assertTrue(shown, shown.contains(GROUP) && shown.contains("群组创建于20240315100000") && shown.contains("3/50"));
        // Other members are listed before the current user, who is shown as 您.
        assertTrue(shown, shown.indexOf("李四") < shown.indexOf("您") && shown.indexOf("刘洋") < shown.indexOf("您"));

        info.findViewById(R.id.btn_modifyname).performClick();
        // Let the rename dialog appear before its view is read.
        AppRunner.idle();
        EditText field = (EditText) shadowOf(GroupScreens.dialog()).getView();
        field.setText("招商项目协调群（二期工程与配套服务对接及园区企业入驻）超长名称测试");
        // The field keeps at most 30 characters, so the longer name is cut.
        assertEquals(30, field.getText().length());
        field.setText("招商二期协调群");
        GroupScreens.answer(true);
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(info).contains("招商二期协调群"), 10000));
        assertTrue(GroupScreens.webGroups(server.tokenOf("u1001")).contains("招商二期协调群"));
        // u1002 also gets a queued message with type 3 and the new name as extension.
        assertTrue(server.pendingMessages("u1002").toString().contains("\"type\":3,\"extension\":\"招商二期协调群\""));

        // Back closes the info screen; its result is then handed to the chat by hand.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GroupScreens.returnResult(info, chat);
        assertTrue(AppRunner.screenText(chat).contains("招商二期协调群"));
    }

    @Test
    public void theOwnerRemovesAMemberAfterConfirming() throws Exception {
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        GroupScreens.longPress(info, R.id.lv_groupmembers, "李四");
        assertEquals(GroupScreens.text(R.string.chat_phone) + "," + GroupScreens.text(R.string.chat_group_members_info)
                + ",将李四从群组中移出", GroupScreens.items());
        GroupScreens.pick("将李四从群组中移出");
        // Cancelling the confirmation keeps the member.
        GroupScreens.answer(false);
        assertTrue(AppRunner.screenText(info).contains("李四"));

        GroupScreens.longPress(info, R.id.lv_groupmembers, "李四");
        GroupScreens.pick("将李四从群组中移出");
        assertEquals("将李四从群组中移出", GroupScreens.message());
        GroupScreens.answer(true);
        assertTrue(AppRunner.waitFor(() -> "移出成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String shown = AppRunner.screenText(info);
        assertTrue(shown, !shown.contains("李四") && shown.contains("刘洋") && shown.contains("2/50"));
        // The server list loses u1002, and u1002 gets a type 4 message with its own id.
        assertEquals(Arrays.asList("u1001", "u1004"), server.membersOf("dis0001"));
        assertTrue(server.pendingMessages("u1002").toString().contains("\"type\":4,\"extension\":\"u1002\""));
    }

    @Test
    public void viewAndPhoneMembersButNotMyself() throws Exception {
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        GroupScreens.tap(info, R.id.lv_groupmembers, "您");
        // Tapping yourself starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog before = GroupScreens.dialog();
        GroupScreens.longPress(info, R.id.lv_groupmembers, "您");
        // A long press on yourself opens no dialog, so the latest dialog is still the earlier one.
        assertSame(before, GroupScreens.dialog());

        Activity card = GroupScreens.tap(info, R.id.lv_groupmembers, "李四");
        assertEquals(CloudAddressInfoActivity.class, card.getClass());
        assertTrue(AppRunner.screenText(card).contains("李四"));

        GroupScreens.longPress(info, R.id.lv_groupmembers, "刘洋");
        GroupScreens.pick(GroupScreens.text(R.string.chat_phone));
        // The phone entry starts its activity later, so wait for it before reading the intent.
        assertTrue(AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the member's number.
        assertEquals("tel:13805710004", dial.getDataString());
    }

    @Test
    public void theOwnerDissolvesTheGroup() throws Exception {
        Activity info = GroupScreens.groupInfo("zhangsan", "123456", GROUP);
        leave(info, R.string.chat_group_destroy);
        assertTrue(SGWChatDB.getInstance().getGroupMembers("dis0001").isEmpty());
        // Dissolving clears the local member list and removes the group from the owner's web group
        // list.
        assertFalse(GroupScreens.webGroups(server.tokenOf("u1001")).contains("dis0001"));
        assertTrue(server.pendingMessages("u1002").toString().contains("\"type\":2,\"extension\":\"u1001\""));
    }

    @Test
    public void aMemberLeavesAndMayNotRemoveOthers() throws Exception {
        Activity info = GroupScreens.groupInfo("lisi", "123456", GROUP);
        GroupScreens.longPress(info, R.id.lv_groupmembers, "刘洋");
        // An ordinary member's menu has only phone and member info, with no remove entry.
        assertEquals(GroupScreens.text(R.string.chat_phone) + "," + GroupScreens.text(R.string.chat_group_members_info),
                GroupScreens.items());
        GroupScreens.dialog().dismiss();

        leave(info, R.string.chat_group_quit);
        assertEquals(Arrays.asList("u1001", "u1004"), server.membersOf("dis0001"));
        // The owner gets a type 2 message carrying the leaver's id.
        assertTrue(server.pendingMessages("u1001").toString().contains("\"type\":2,\"extension\":\"u1002\""));
    }

    /** Group info ▸ "quit group" ▸ the confirmation with this text ▸ OK: back on Main, the group gone locally. */
    private static void leave(Activity info, int confirmation) throws Exception {
        info.findViewById(R.id.btn_quitgroup).performClick();
        // Let the confirmation dialog show before its text is read.
        AppRunner.idle();
        assertEquals(GroupScreens.text(confirmation), GroupScreens.message());
        GroupScreens.answer(true);
        // After OK the app returns to Main within three seconds.
        assertEquals(NewsMainActivity.class, AppRunner.follow(info, 3000).getClass());
        assertNull(SGWChatDB.getInstance().getGroupChat("dis0001"));
    }
}
