/*
 * Tests run the Contacts tab end to end against the test server: pinyin sorting and side-bar
 * jumps, pull-to-refresh with its rate limit, remarks, deletion with its chat data, and opening a
 * contact's details. Most tests first add frequent contacts through the address book with
 * addFrequent, then read the list back as row texts joined by "|", so expected strings depend on
 * which views are visible. Each closed remark screen's result is handed to the main screen
 * explicitly by returnResult before the list is checked again.
 */
package com.lanravan.xzh.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.CloudAddressInfoActivity;
import com.lanravan.xzh.activity.ContactRemarkActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.control.SideBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Contacts tab. */
public class ContactListTest extends ContactsCase {

    /** Contacts sorted by pinyin under the four fixed rows; the side bar jumps to a letter. */
    @Test
    public void frequentContactsAreSortedAndTheSideBarJumpsToALetter() throws Exception {
        Activity main = login("zhangsan", "123456");
        // Names go in out of pinyin order, so the order shown comes from sorting, not from
        // insertion.
        addFrequent(main, "王芳", "李四", "陈静", "周敏", "孙浩", "冯军", "郑丽");
        ListView list = contactsTab(main);

        String shown = rows(list);
        // The four fixed rows come first; 周敏 shares Z with 郑丽 and shows no letter, and the count
        // 7位联系人 appears within the last row.
        assertTrue(shown, shown.contains("|云通讯录 |公众号 |群组 |黑名单 |C 陈静 |F 冯军 |L 李四 |S 孙浩 |W 王芳 |Z 郑丽 |周敏 7位联系人 |"));

        SideBar bar = (SideBar) main.findViewById(R.id.sidebar);
        touchLetter(bar, "F");
        // The jump puts the first F row at the top and shows the letter in the overlay.
        assertEquals(position(list, "冯军"), list.getFirstVisiblePosition());
        assertEquals("F", text(main, R.id.sidebar_dialog));
        // a letter without contacts leaves the list where it is
        touchLetter(bar, "B");
        assertEquals(position(list, "冯军"), list.getFirstVisiblePosition());
    }

    /** Pulling the list down refreshes every stored contact from the server, at most every 5 s. */
    @Test
    public void pullingDownRefreshesStoredContactsButNotTooOften() throws Exception {
        Activity main = login("zhangsan", "123456");
        addFrequent(main, "李四");
        ListView list = contactsTab(main);
        // lisi changes their own telephone on the server; the app's stored copy stays old until a
        // refresh.
        Map<String, Object> change = params("token", loginOther("lisi"), "telephone", "0571-88880002");
        assertEquals("0", post("/xzhweb/interface/modUserInfo", change).get("resultCode"));

        // A drag from y 10 down to 600 is the pull that triggers the refresh.
        drag(list, 10, 600);
        assertTrue(toastShown("刷新成功"));
        assertEquals("0571-88880002", SGWChatDB.getInstance().getUser("u1002").getTelephone());

        // Toasts are counted after the first refresh so the next two pulls can be told apart.
        int toasts = ShadowToast.shownToastCount();
        drag(list, 10, 600);
        // The second pull inside 5 s is refused with a toast; the third must add none, so the
        // count grows by exactly one.
        assertEquals("刷新太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
        drag(list, 10, 600);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Long-press ▸ remark; Done and the toolbar arrow save it, the Back key keeps the old one. */
    @Test
    public void remarkIsSavedByDoneAndArrowButNotByBack() throws Exception {
        Activity main = login("zhangsan", "123456");
        addFrequent(main, "李四");
        ListView list = contactsTab(main);

        Activity remark = openRemark(main, list);
        AppRunner.type(remark, R.id.et_contact_remark, "老李");
        // The toolbar's right title is Done, which saves the remark.
        remark.findViewById(R.id.toolbar_right_title).performClick();
        returnResult(main, remark);
        assertTrue(rows(list), rows(list).contains("李四 (老李)"));
        assertEquals("老李", SGWChatDB.getInstance().getUser("u1002").getRemarkName());

        remark = openRemark(main, list);
        assertEquals("老李", text(remark, R.id.et_contact_remark));
        AppRunner.type(remark, R.id.et_contact_remark, "李哥");
        // Back discards the typed 李哥, so the stored remark stays 老李.
        remark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(main, remark);
        assertEquals("老李", SGWChatDB.getInstance().getUser("u1002").getRemarkName());

        remark = openRemark(main, list);
        AppRunner.type(remark, R.id.et_contact_remark, "李哥");
        // The arrow saves like Done, so 李哥 replaces 老李.
        pressArrow(remark);
        returnResult(main, remark);
        assertTrue(rows(list), rows(list).contains("李四 (李哥)"));
        assertEquals("李哥", SGWChatDB.getInstance().getUser("u1002").getRemarkName());
    }

    /** Long-press ▸ delete ▸ confirm removes the contact with their messages and conversation. */
    @Test
    public void deletingAContactAfterConfirmationDropsItsChat() throws Exception {
        Activity main = login("zhangsan", "123456");
        addFrequent(main, "李四", "王芳");
        // A private text message in the chat with u1002 is delivered and awaited, so there are
        // stored messages for the deletion to remove.
        server.deliver("u1001", "PRIVATE", "u1002", "RC:TxtMsg", "{\"content\":\"明天开会\"}");
        assertTrue(AppRunner.waitFor(() -> !SGWChatDB.getInstance().getMessagesByChat("u1002").isEmpty(), 5000));
        ListView list = contactsTab(main);

        longPress(list, "李四");
        press("删除联系人");
        press("取消");
        assertTrue(rows(list).contains("李四"));

        longPress(list, "李四");
        press("删除联系人");
        press("删除");
        // Deletion runs asynchronously; afterwards only 王芳 remains and the count drops to 1.
        AppRunner.waitFor(() -> !rows(list).contains("李四"), 3000);
        assertTrue(rows(list), rows(list).endsWith("|W 王芳 1位联系人 |"));
        assertNull(SGWChatDB.getInstance().getCommonUser("u1002"));
        assertTrue(SGWChatDB.getInstance().getMessagesByChat("u1002").isEmpty());
        // No stored conversation may still point at u1002.
        for (SGWConversation chat : SGWChatDB.getInstance().getAllChats()) {
            assertFalse("u1002".equals(chat.getReceiptJid()));
        }
    }

    /** Tapping a contact opens their details once, not a second copy under it. */
    @Test
    public void tappingAContactOpensTheirDetailsOnce() throws Exception {
        Activity main = login("zhangsan", "123456");
        addFrequent(main, "李四");
        ListView list = contactsTab(main);
        // Drains activity starts made during setup, so the loop below counts only starts caused by
        // the tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        tap(list, "李四");
        int opened = 0;
        // Every started intent for the details screen is counted; a count of two would mean a
        // duplicate screen.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (CloudAddressInfoActivity.class.getName().equals(i.getComponent().getClassName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
    }

    /**
     * Long-press on 李四 ▸ 设置备注; the screen that opens must be the remark editor.
     */
    private static Activity openRemark(Activity main, ListView list) throws Exception {
        longPress(list, "李四");
        press("设置备注");
        Activity remark = AppRunner.follow(main, 500);
        assertTrue(remark instanceof ContactRemarkActivity);
        return remark;
    }

    /** The closed screen's result goes back to the screen that asked for it. */
    private static void returnResult(Activity main, Activity done) {
        // The remark screen must already be finishing before its result is handed over.
        assertTrue(done.isFinishing());
        shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        AppRunner.idle();
    }

    private static void touchLetter(SideBar bar, String letter) {
        // Aims at the middle of the letter's slot: (index + 0.5) × height / letter count; for a
        // 520 px bar with 26 letters, index 5 lands at 5.5 × 20 = 110.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        // Only ACTION_DOWN is sent, at x 5; the test relies on the down alone selecting the
        // letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        AppRunner.idle();
    }
}
