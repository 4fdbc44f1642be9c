/*
 * Robolectric tests of the group chat screen and of what the app shows when other members change
 * the group on the server. Other users are simulated by logging them in over the web and calling
 * IM or web endpoints through the GroupScreens helpers, while the app runs as a logged-in user.
 * Because those changes reach the app asynchronously, each test waits for the effect on the open
 * chat, a toast, a dialog or the local SGWChatDB store before asserting.
 */
package com.lanravan.xzh.group;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.ChatSearchInfoActivity;
import com.lanravan.xzh.activity.ChattingActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.SGWMessage;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The group chat, and what the app shows when other members change the group. */
public class GroupChatTest extends AppCase {

    private static final String GROUP = "招商项目协调群";

    private static void touch(View v, int action) {
        // Sends one touch event at a fixed point inside the view, with zero down and event times;
        // used to press and release the record button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 20, 0));
    }

    @Test
    public void textVoiceAndPhotoReachEveryMemberAndRepliesShowTheSender() throws Exception {
        GroupScreens.galleryHolds("site.jpg");
        Activity chat = GroupScreens.tap(GroupScreens.groupList("zhangsan", "123456"), R.id.lv_chatgroup, GROUP);
        AppRunner.type(chat, R.id.multi_input_txt_editor, "大家好，下午三点开会");
        chat.findViewById(R.id.multi_input_send_btn).performClick();

        View record = chat.findViewById(R.id.multi_input_record_btn);
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        // A press released at once gives the too-short toast and sends nothing, which is why each
        // member later holds three messages, not four.
        assertEquals(chat.getString(R.string.msg_speakTooShort), ShadowToast.getTextOfLatestToast());
        touch(record, MotionEvent.ACTION_DOWN);
        // A recording file is put in the external cache before release, so the held press has
        // audio to send as a voice message.
        Files.write(new File(chat.getExternalCacheDir(), "recording.amr").toPath(), "#!AMR\n会议地点".getBytes("UTF-8"));
        // Holding for 2.3 seconds makes this second press long enough to be sent.
        Thread.sleep(2300);
        touch(record, MotionEvent.ACTION_UP);

        // Menu item 1 opens the photo album.
        chat.onOptionsItemSelected(new RoboMenuItem(1));
        Activity album = AppRunner.follow(chat, 1000);
        GridView grid = (GridView) album.findViewById(R.id.image_grid);
        // Ticks the first image through the check box of a freshly built grid cell.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_img).performClick();
        album.onOptionsItemSelected(((Toolbar) album.findViewById(R.id.toolbar)).getMenu().findItem(R.id.send));
        GroupScreens.returnResult(album, chat);
        for (String member : new String[] {"u1002", "u1004"}) {
            // Each other member must hold exactly three queued messages: the text, the voice
            // message and the photo.
            assertTrue(AppRunner.waitFor(() -> server.pendingMessages(member).size() == 3, 20000));
            String queued = server.pendingMessages(member).toString();
            assertTrue(queued, queued.contains("\"conversationType\":\"DISCUSSION\",\"targetId\":\"dis0001\",\"senderUserId\":\"u1001\""));
            assertTrue(queued, queued.contains("大家好，下午三点开会") && queued.contains("\"objectName\":\"RC:VcMsg\"")
                    && queued.contains("\"objectName\":\"RC:ImgMsg\""));
        }
        // u1003 is not in this group, so nothing is queued for it.
        assertTrue(server.pendingMessages("u1003").isEmpty());
        // my photo is kept as sent by me
        assertEquals(Collections.singletonList("u1001"), SGWChatDB.getInstance().getMessagesByChat("dis0001").stream()
                .filter(m -> SGWMessage.Type.IMAGE == m.getType()).map(m -> m.getExtension().getGroupMsgFrom()).collect(Collectors.toList()));

        // The returned token lets the test send as the second user.
        String lisi = GroupScreens.webLogin("lisi", "123456", true);
        GroupScreens.im("send", lisi, "conversationType", "DISCUSSION", "targetId", "dis0001", "objectName", "RC:TxtMsg",
                "content", "{\"content\":\"收到，准时参加\"}");
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(chat).contains("收到，准时参加"), 10000));
        String shown = AppRunner.screenText(chat);
        // The sender's name sits before the reply in the screen text.
        assertTrue(shown, shown.indexOf("李四") < shown.indexOf("收到，准时参加"));
    }

    @Test
    public void aGroupFoundByTheMainSearchOpensItsChat() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        main.findViewById(R.id.bt_first).performClick();
        ((SearchView) main.findViewById(R.id.chat_search)).setQuery("zsxm", false);
        // Setting the query without submitting is enough for Main to open the search screen.
        Activity search = AppRunner.follow(main, 1000);
        assertEquals(ChatSearchInfoActivity.class, search.getClass());
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(search).contains(GROUP), 10000));
        Activity chat = GroupScreens.tap(search, R.id.lv_group, GROUP);
        assertEquals(ChattingActivity.class, chat.getClass());
        // The chat is opened with the group id in the userJid extra.
        assertEquals("dis0001", chat.getIntent().getStringExtra("userJid"));
        assertTrue(AppRunner.screenText(chat).contains(GROUP));
    }

    @Test
    public void aRenameByAnotherMemberShowsInTheOpenChat() throws Exception {
        Activity chat = GroupScreens.tap(GroupScreens.groupList("zhangsan", "123456"), R.id.lv_chatgroup, GROUP);
        String lisi = GroupScreens.webLogin("lisi", "123456", true);
        GroupScreens.im("discussion/rename", lisi, "id", "dis0001", "name", "招商二期协调群");
        // The rename appears as a notice in the open chat, then also in the toolbar title and the
        // local store.
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(chat).contains("李四将群组名称从“招商项目协调群”修改为“招商二期协调群”"), 10000));
        assertEquals("招商二期协调群", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("招商二期协调群", SGWChatDB.getInstance().getGroupChat("dis0001").getName());
    }

    @Test
    public void aMemberRemovedByTheOwnerLosesTheGroup() throws Exception {
        GroupScreens.groupList("lisi", "123456");
        String zhangsan = GroupScreens.webLogin("zhangsan", "123456", true);
        GroupScreens.im("discussion/remove", zhangsan, "id", "dis0001", "userId", "u1002");
        // Removal is seen by the group vanishing from the local store, followed by a toast naming
        // the owner.
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getGroupChat("dis0001") == null, 10000));
        assertEquals("张三将您移出了该群组", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupDissolvedByItsOwnerClosesForTheMembers() throws Exception {
        Activity chat = GroupScreens.tap(GroupScreens.groupList("lisi", "123456"), R.id.lv_chatgroup, GROUP);
        String owner = GroupScreens.webLogin("zhangsan", "123456", false);
        // This token goes to the web API; the IM quit below uses the owner's IM token taken from
        // the server instead.
        GroupScreens.post("http://api.example:7788/xzhweb/interface/delGroup", "token", owner, "groupId", "dis0001");
        GroupScreens.im("discussion/quit", server.imTokenOf("u1001"), "id", "dis0001");
        // The member's chat shows a dialog naming the owner with the dissolved text, and the group
        // is already gone locally.
        assertTrue(AppRunner.waitFor(() -> GroupScreens.dialog() != null
                && ("张三" + chat.getString(R.string.chat_group_kick_Destroyed)).equals(GroupScreens.message()), 10000));
        assertNull(SGWChatDB.getInstance().getGroupChat("dis0001"));
        GroupScreens.answer(true);
        // Confirming the dialog closes the chat.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aGroupAnotherUserCreatesWithMeAppearsInMyList() throws Exception {
        Activity main = AppRunner.login("zhangsan", "123456");
        String chenjing = GroupScreens.webLogin("chenjing", "123456", true);
        GroupScreens.im("discussion/create", chenjing, "name", "园区活动群", "userIds", "u1005,u1001,u1006");
        // The two groups already listed plus the new one.
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getGroupList().size() == 3, 10000));
        Activity list = GroupScreens.contactsRow(main, 3);
        assertTrue(AppRunner.screenText(list).contains("3个群聊"));
        Activity chat = GroupScreens.tap(list, R.id.lv_chatgroup, "园区活动群");
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(chat).contains("陈静邀请您加入群组“园区活动群”"), 10000));
        String members = AppRunner.screenText(GroupScreens.overflow(chat, R.string.group_info));
        // The new group shows its creator, another invited member and a count of three.
        assertTrue(members, members.contains("陈静") && members.contains("赵磊") && members.contains("3/50"));
    }
}
