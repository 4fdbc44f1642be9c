/*
 * Robolectric tests of the group list reached from Main's contacts tab and of the screens its menu
 * opens: more groups, new group naming and member picking. The header counts groups as N个群聊, and
 * the toolbar search view filters rows; the search helper waits for a single match, which matters
 * because later long presses must act on the filtered row. Hiding, quitting, dissolving and
 * creating are each checked in the local SGWChatDB store and on the server, where member lists and
 * the web group list reflect the change. The pick helper walks the address book for one person and
 * returns the result to the create screen.
 */
package com.lanravan.xzh.group;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatMoreGroupActivity;
import com.lanravan.xzh.activity.ChatNewGroupActivity;
import com.lanravan.xzh.activity.ChatNewGroupCreateActivity;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.activity.CloudAddressListActivity;
import com.lanravan.xzh.chat.SGWChatDB;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The list of my groups (Main ▸ Contacts ▸ group chats) and its menu. */
public class GroupListTest extends AppCase {

    @Test
    public void browseAndSearchMyGroups() throws Exception {
        Activity list = GroupScreens.groupList("zhangsan", "123456");
        String shown = AppRunner.screenText(list);
        // The user starts with two groups.
        assertTrue(shown, shown.contains("2个群聊") && shown.contains("招商项目协调群") && shown.contains("企业服务交流群"));

        search(list, "qyfw");
        shown = AppRunner.screenText(list);
        // qyfw keeps only the other group.
        assertTrue(shown, shown.contains("企业服务交流群") && !shown.contains("招商项目协调群"));

        ((SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView())
                .setQuery("没有这个群", false);
        // With no match the list view is hidden, so the test waits for GONE instead of a count.
        assertTrue(AppRunner.waitFor(() -> list.findViewById(R.id.lv_chatgroup).getVisibility() == View.GONE, 10000));

        search(list, "招商");
        Activity chat = GroupScreens.tap(list, R.id.lv_chatgroup, "招商项目协调群");
        assertEquals(ChattingActivity.class, chat.getClass());
        assertTrue(AppRunner.screenText(chat).contains("招商项目协调群"));
    }

    @Test
    public void hideAGroupThenShowItAgainFromMoreGroups() throws Exception {
        Activity list = GroupScreens.groupList("zhangsan", "123456");
        // found by a search first: the filtered row stands for that group, not for the first of the whole list
        search(list, "招商");
        GroupScreens.longPress(list, R.id.lv_chatgroup, "招商项目协调群");
        // This group's menu offers hide and delete-and-quit.
        assertEquals(GroupScreens.text(R.string.hidden_group) + "," + GroupScreens.text(R.string.delete_quit_group), GroupScreens.items());
        GroupScreens.pick(GroupScreens.text(R.string.hidden_group));
        // Cancelling leaves the group listed.
        GroupScreens.answer(false);
        assertTrue(AppRunner.screenText(list).contains("招商项目协调群"));

        GroupScreens.longPress(list, R.id.lv_chatgroup, "招商项目协调群");
        GroupScreens.pick(GroupScreens.text(R.string.hidden_group));
        GroupScreens.answer(true);
        String shown = AppRunner.screenText(list);
        assertTrue(shown, shown.contains("1个群聊") && !shown.contains("招商项目协调群"));
        // The hidden group drops from the count and its stored status becomes "1".
        assertEquals("1", SGWChatDB.getInstance().getGroupStatus("dis0001"));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.item_moregroup));
        Activity more = AppRunner.follow(list, 1000);
        assertEquals(ChatMoreGroupActivity.class, more.getClass());
        shown = AppRunner.screenText(more);
        // More groups shows only hidden groups.
        assertTrue(shown, shown.contains("1个群聊") && shown.contains("招商项目协调群") && !shown.contains("企业服务交流群"));
        GroupScreens.longPress(more, R.id.lv_chatgroup, "招商项目协调群");
        GroupScreens.pick(GroupScreens.text(R.string.show_group));
        // Showing the group again empties this screen, and the list below counts two again.
        assertTrue(AppRunner.screenText(more).contains("暂无群聊"));
        GroupScreens.backTo(more, list);
        assertTrue(AppRunner.screenText(list).contains("2个群聊"));
    }

    @Test
    public void leaveAsMemberAndDissolveAsOwnerFromTheList() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        Activity list = GroupScreens.contactsRow(main, 3);
        GroupScreens.longPress(list, R.id.lv_chatgroup, "企业服务交流群");
        // This group's menu offers quit, and its confirmation uses the quit text.
        GroupScreens.pick(GroupScreens.text(R.string.quit_group));
        assertEquals(GroupScreens.text(R.string.chat_group_quit), GroupScreens.message());
        GroupScreens.answer(true);
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(list).contains("1个群聊"), 10000));
        // The server list for dis0002 no longer holds u1001, and the group is gone locally.
        assertEquals(Arrays.asList("u1005", "u1006", "u1003"), server.membersOf("dis0002"));
        assertNull(SGWChatDB.getInstance().getGroupChat("dis0002"));

        GroupScreens.longPress(list, R.id.lv_chatgroup, "招商项目协调群");
        assertEquals(GroupScreens.text(R.string.hidden_group) + "," + GroupScreens.text(R.string.delete_quit_group), GroupScreens.items());
        GroupScreens.pick(GroupScreens.text(R.string.delete_quit_group));
        // Deleting a group the user owns asks with the dissolve text instead.
        assertEquals(GroupScreens.text(R.string.chat_group_destroy), GroupScreens.message());
        GroupScreens.answer(true);
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(list).contains("0个群聊"), 10000));
        assertFalse(GroupScreens.webGroups(server.tokenOf("u1001")).contains("dis0001"));
        // u1002 gets a type 2 message carrying the owner's id.
        assertTrue(server.pendingMessages("u1002").toString().contains("\"type\":2,\"extension\":\"u1001\""));

        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back closes the list; row 3 opens a fresh one, which must show the empty text.
        Activity again = GroupScreens.contactsRow(main, 3);
        assertTrue(AppRunner.screenText(again).contains("暂无群聊"));
        // back from another screen, the list without groups is shown again
        again.onOptionsItemSelected(new RoboMenuItem(R.id.item_moregroup));
        GroupScreens.backTo(AppRunner.follow(again, 1000), again);
        assertTrue(AppRunner.screenText(again).contains("暂无群聊"));
    }

    @Test
    public void aGroupDissolvedFromASearchedListLeavesThatList() throws Exception {
        Activity list = GroupScreens.groupList("zhangsan", "123456");
        search(list, "招商");
        GroupScreens.longPress(list, R.id.lv_chatgroup, "招商项目协调群");
        GroupScreens.pick(GroupScreens.text(R.string.delete_quit_group));
        GroupScreens.answer(true);
        // Wait for the server first, then for the filtered list, which drops the row later.
        assertTrue(AppRunner.waitFor(() -> !GroupScreens.webGroups(server.tokenOf("u1001")).contains("dis0001"), 10000));
        assertTrue(AppRunner.waitFor(() -> !AppRunner.screenText(list).contains("招商项目协调群"), 5000));
    }

    @Test
    public void createANewGroupFromTheList() throws Exception {
        GroupScreens.galleryHolds("head.jpg");
        Activity list = GroupScreens.groupList("zhangsan", "123456");
        list.onOptionsItemSelected(new RoboMenuItem(R.id.item_newgroup));
        Activity naming = AppRunner.follow(list, 1000);
        assertEquals(ChatNewGroupActivity.class, naming.getClass());
        AppRunner.type(naming, R.id.et_group_name, "园区服务对接群");
        naming.findViewById(R.id.img_group_head).performClick();
        Activity gallery = AppRunner.follow(naming, 1000);
        ((GridView) gallery.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
        GroupScreens.returnResult(gallery, naming);
        naming.findViewById(R.id.btn_next).performClick();
        Activity create = AppRunner.follow(naming, 1000);
        assertEquals(ChatNewGroupCreateActivity.class, create.getClass());
        MenuItem createItem = ((Toolbar) create.findViewById(R.id.toolbar)).getMenu().findItem(R.id.create);
        // Create stays disabled until at least one member is picked.
        assertFalse(createItem.isEnabled());

        pick(create, "香樟汇企业服务中心", "招商服务部", "项目一科", "李四");
        pick(create, "香樟汇企业服务中心", "综合办公室", "王芳");
        ListView members = (ListView) create.findViewById(R.id.lv_groupmembers);
        String shown = AppRunner.screenText(create);
        assertTrue(shown, shown.contains("李四") && shown.contains("王芳") && createItem.isEnabled());
        int wang = GroupScreens.row(members, "王芳");
        // The delete button is found on a row built from the adapter at that person's position.
        members.getAdapter().getView(wang, null, members).findViewById(R.id.btn_deletecontact).performClick();
        AppRunner.idle();
        assertFalse(AppRunner.screenText(create).contains("王芳"));

        create.onOptionsItemSelected(createItem);
        Activity chat = AppRunner.follow(create, 3000);
        assertEquals(ChattingActivity.class, chat.getClass());
        String groupId = chat.getIntent().getStringExtra("userJid");
        // Only the creator and the remaining pick are on the server.
        assertEquals(Arrays.asList("u1001", "u1002"), server.membersOf(groupId));
        String web = GroupScreens.webGroups(server.tokenOf("u1001"));
        // The head picture is stored under a path starting with the new group's id.
        assertTrue(web, web.contains("\"name\":\"园区服务对接群\",\"headPic\":\"/upload/portrait/" + groupId + "_"));
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(chat).contains("您创建了群组“园区服务对接群”"), 10000));
    }

    /** Types into the toolbar search of the group list; one group is found. */
    private static void search(Activity list, String text) throws Exception {
        ((SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView())
                .setQuery(text, false);
        // Waits for 1个群聊, so callers must pass text that matches exactly one group.
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(list).contains("1个群聊"), 10000));
    }

    /** Create screen ▸ "add members" ▸ address book ▸ departments ▸ tick the person ▸ done. */
    private static void pick(Activity create, String... path) throws Exception {
        create.findViewById(R.id.add_group_member).performClick();
        Activity book = AppRunner.follow(create, 1000);
        assertEquals(CloudAddressListActivity.class, book.getClass());
        GroupScreens.drill(book, path);
        // Done on the address book returns the ticked person, handed to the create screen by hand.
        book.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        GroupScreens.returnResult(book, create);
    }
}
