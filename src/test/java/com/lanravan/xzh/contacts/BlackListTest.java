/*
 * Tests drive the blacklist from three sides: the logged-in user's blacklist screen (viewing a
 * blocked person, then cancelling and confirming an unblock), the same unblock with the server
 * stopped, and another user blocking and unblocking the logged-in user over HTTP. Checks reach
 * past the screen into the local chat database, the server's record of blocks and the server's
 * queued IM messages, so every test leans on the seeded users and the server fixture inherited
 * through ContactsCase.
 */
package com.lanravan.xzh.contacts;

import android.app.Activity;
import android.widget.ListView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CloudAddressInfoActivity;
import com.lanravan.xzh.chat.SGWChatDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My blacklist and the notice a blocked user's client gets. */
public class BlackListTest extends ContactsCase {

    /** The blacklist row lists whom I blocked; a tap shows them, long-press ▸ confirm unblocks. */
    @Test
    public void blacklistShowsBlockedPeopleAndUnblocksAfterConfirmation() throws Exception {
        // chenjing starts with exactly one blocked person, 刘洋, so the list holds a single row.
        Activity main = login("chenjing", "123456");
        Activity screen = openRow(main, "黑名单");
        final ListView list = (ListView) screen.findViewById(R.id.my_black_list);
        assertEquals("刘洋 |", rows(list));

        tap(list, "刘洋");
        Activity info = AppRunner.follow(screen, 1000);
        assertTrue(info instanceof CloudAddressInfoActivity);
        assertEquals("刘洋", text(info, R.id.tv_contact_info_name));
        assertEquals("移出黑名单", text(info, R.id.cloud_info_blacklist));
        // The arrow closes the details so the blacklist screen is back on top before the
        // long-press.
        pressArrow(info);

        longPress(list, "刘洋");
        // Cancelling must leave the row in place; only the second long-press goes on to confirm.
        press("取消");
        assertEquals("刘洋 |", rows(list));
        longPress(list, "刘洋");
        press("确定");

        // Removal finishes asynchronously, so the test polls up to 3 s before reading the toast.
        assertTrue(AppRunner.waitFor(() -> rows(list).isEmpty(), 3000));
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        // After the unblock, the server lists no ids blocked by u1005, the local blacklist is
        // empty and u1004 has a queued unblock notice.
        assertEquals("", blockedBy(server.tokenOf("u1005")));
        assertTrue(SGWChatDB.getInstance().getAllMyBackInfo().isEmpty());
        assertTrue(server.pendingMessages("u1004").toString().contains("delBlackNameNotice"));
    }

    /** Without the server the removal shows the network toast and keeps the row. */
    @Test
    public void unblockingWithoutTheServerKeepsThePerson() throws Exception {
        Activity main = login("chenjing", "123456");
        Activity screen = openRow(main, "黑名单");
        ListView list = (ListView) screen.findViewById(R.id.my_black_list);

        // With the server stopped, the confirmed removal request fails.
        server.stop();
        longPress(list, "刘洋");
        press("确定");

        assertTrue(toastShown("网络不可用，请检查网络设置"));
        assertEquals("刘洋 |", rows(list));
        // The failed request must leave the local blacklist entry as well as the row.
        assertFalse(SGWChatDB.getInstance().getAllMyBackInfo().isEmpty());
    }

    /** A user blocked by someone else is told through IM; the client marks and unmarks that person. */
    @Test
    public void theBlockedUsersClientLearnsItOverIm() throws Exception {
        login("lisi", "123456");
        // zhangsan (u1001) blocks lisi (u1002) through a separate HTTP login, so the running
        // client can learn it only from IM.
        Map<String, Object> op = params("token", loginOther("zhangsan"), "toUserId", "u1002", "opType", "add");

        assertEquals("0", post("/xzhweb/interface/opBlackNameList", op).get("resultCode"));
        // getOtherBlackInfo("u1001") turns true once the client records that u1001 blocked it; IM
        // delivery gets up to 5 s.
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getOtherBlackInfo("u1001"), 5000));

        // The same body is reused with only opType switched, so token and target stay identical
        // for the unblock.
        op.put("opType", "del");
        assertEquals("0", post("/xzhweb/interface/opBlackNameList", op).get("resultCode"));
        assertTrue(AppRunner.waitFor(() -> !SGWChatDB.getInstance().getOtherBlackInfo("u1001"), 5000));
    }
}
