/*
 * Tests the mail inbox end to end against the GreenMail server that MailCase starts. Each test
 * first sends mails with mail(), then logs in with the mailbox bound, which waits until the local
 * store holds the expected count, and then opens the inbox. It drives list taps, long presses, the
 * menu, confirm dialogs and the preview and download screens. Results are checked through the
 * listed subjects, the latest toast, files under the external cache and the local records read
 * back by mailAt.
 */
package com.lanravan.xzh.mail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.DownloadEmailAttachActivity;
import com.lanravan.xzh.activity.EmailPreviewActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.chat.bean.SGWEmailMessage;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox, fetching, reading, deleting, attachments, clearing the records. */
public class InboxTest extends MailCase {

    /**
     * Toast shown when a fetch brings nothing; tests wait for it to know that a fetch has ended
     * with no new mail.
     */
    private static final String NO_NEW_MAIL = "暂无新邮件!";

    @Test
    public void readMyInboxPageByPageAndAgainWhenNewMailIsAnnounced() throws Exception {
        // Twelve mails, each sent one minute after the last, so the order is fixed: number 12 on
        // top, number 1 at the bottom.
        for (int i = 1; i <= 12; i++) {
            mail(LS_MAIL, ZS_MAIL, "通知" + i, "第" + i + "号通知");
        }
        // The local store already holds all twelve, but the first page lists only ten, newest
        // first.
        final Activity inbox = openInbox(loginWithMailbox(12));
        assertEquals(10, subjects(inbox).size());
        assertEquals("通知12", subjects(inbox).get(0));

        // The scroll callbacks are called directly: first visible 1 plus 10 visible equals the 11
        // total rows (ten mails and the footer), so the last row is on screen; going idle then
        // loads the next page.
        ListView list = (ListView) inbox.findViewById(R.id.check_email_listview);
        ((AbsListView.OnScrollListener) inbox).onScroll(list, 1, 10, 11);
        ((AbsListView.OnScrollListener) inbox).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppRunner.waitFor(() -> subjects(inbox).size() == 12, 10000));
        // The second page is appended below, so the oldest mail ends at index 11.
        assertEquals("通知1", subjects(inbox).get(11));

        // No menu tap follows, so this mail can only reach the list through the back end's
        // announcement, hence the longer 20 s wait.
        mail(LS_MAIL, ZS_MAIL, "加急通知", "今天下班前回复");
        assertTrue("the back end announces the new mail and the inbox fetches it",
                AppRunner.waitFor(() -> "加急通知".equals(subjects(inbox).get(0)), 20000));
    }

    @Test
    public void fetchNewMailNow() throws Exception {
        mail(LS_MAIL, ZS_MAIL, "会议通知", "周五下午三点开会");
        final Activity inbox = openInbox(loginWithMailbox(1));
        // The mail fetched at login is not fetched again, so this first fetch ends with the
        // no-new-mail toast; inboxMenu resets toasts so an older one cannot satisfy the wait.
        inboxMenu(inbox, R.id.actionbar_email_get);
        assertTrue(AppRunner.waitFor(() -> NO_NEW_MAIL.equals(ShadowToast.getTextOfLatestToast()), 15000));

        mail(LS_MAIL, ZS_MAIL, "补充材料", "材料见正文");
        inboxMenu(inbox, R.id.actionbar_email_get);
        // After the second mail, the list holds exactly both, newest on top.
        assertTrue(AppRunner.waitFor(() -> Arrays.asList("补充材料", "会议通知").equals(subjects(inbox)), 15000));
    }

    @Test
    public void readAnEmail() throws Exception {
        // The sender is given as name<address>, so the preview shows the display name followed by
        // a "; " separator.
        mail("李四<" + LS_MAIL + ">", ZS_MAIL, "周报", "本周完成三项任务");
        Activity inbox = openInbox(loginWithMailbox(1));
        tapMail(inbox, 0, false);
        Activity preview = AppRunner.follow(inbox, 500);

        assertEquals(EmailPreviewActivity.class, preview.getClass());
        assertEquals("周报", text(preview, R.id.email_preview_subject));
        assertEquals("李四; ", text(preview, R.id.email_preview_senderName));
        // The body reaches the WebView through loadDataWithBaseURL; the shadow keeps the data of
        // the last such call.
        String body = shadowOf((WebView) preview.findViewById(R.id.email_preview_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("本周完成三项任务"));
        // Opening the preview clears the new flag of the stored record read by mailAt(0).
        assertFalse("opened means read", mailAt(0).isIsnew());
        preview.findViewById(R.id.detailBtn).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.email_receiver_layout).getVisibility());
        assertEquals("隐藏", text(preview, R.id.detailBtn));
        assertTrue(text(preview, R.id.email_preview_reciverName).contains("zhangsan"));
        // The mark button toggles: after one tap the mail is new again and the button's label
        // offers to mark it read.
        preview.findViewById(R.id.email_preview_mark).performClick();
        assertEquals("标为已读", text(preview, R.id.email_preview_mark));
        assertTrue("marked unread again", mailAt(0).isIsnew());

        // Back sets the preview's result; Ui.returnResult hands it to the inbox, which must then
        // draw row 0 with the unread red dot.
        preview.onBackPressed();
        Ui.returnResult(inbox, preview);
        ListView list = (ListView) inbox.findViewById(R.id.check_email_listview);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.check_email_reddot).getVisibility());
    }

    @Test
    public void deleteAnEmailAfterConfirming() throws Exception {
        mail(LS_MAIL, ZS_MAIL, "会议通知", "周五下午三点开会");
        mail(LS_MAIL, ZS_MAIL, "周报", "本周完成三项任务");
        final Activity inbox = openInbox(loginWithMailbox(2));
        // A long press asks for confirmation; cancelling leaves both rows in place.
        tapMail(inbox, 0, true);
        Ui.tapDialog("取消");
        assertEquals(2, subjects(inbox).size());
        tapMail(inbox, 0, true);
        Ui.tapDialog("确定");

        // Confirming deletes row 0, the newer mail, and leaves only the older one.
        assertEquals("邮件已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("会议通知"), subjects(inbox));
        inboxMenu(inbox, R.id.actionbar_email_get);
        assertTrue("a deleted mail is not fetched again",
                AppRunner.waitFor(() -> NO_NEW_MAIL.equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(Collections.singletonList("会议通知"), subjects(inbox));
    }

    @Test
    public void downloadAndOpenAnAttachment() throws Exception {
        // Attachments come as name/content pairs; the second name has no extension.
        mail(LS_MAIL, ZS_MAIL, "合同", "请查收附件", "contract.txt", "合同正文", "README", "0101");
        Activity inbox = openInbox(loginWithMailbox(1));
        tapMail(inbox, 0, false);
        Activity preview = AppRunner.follow(inbox, 500);
        assertEquals("共2个附件", text(preview, R.id.email_preview_attachNum));

        Activity download = openAttachment(preview, 0);
        download.findViewById(R.id.filepreview_download).performClick();
        assertTrue(AppRunner.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Downloads are saved under the external cache as emailDownload/<current user id>/<message
        // id>/<attachment name>.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "emailDownload/"
                + SGWConnectionManager.getCurrentUserId() + "/" + mailAt(0).getMessageId() + "/contract.txt");
        assertEquals("合同正文", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        download.findViewById(R.id.filepreview_open).performClick();
        // Opening starts a view intent whose type, text/plain, follows from the .txt name and
        // whose data points at the saved file.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        assertEquals(file.getPath(), viewer.getData().getPath());

        // a name without an extension downloads too, and has no app to open it
        download = openAttachment(preview, 1);
        download.findViewById(R.id.filepreview_download).performClick();
        assertTrue(AppRunner.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 15000));
        download.findViewById(R.id.filepreview_open).performClick();
        assertEquals("没有找到打开该类型的应用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAttachmentWhoseMailIsGoneFailsAndKeepsNoFile() throws Exception {
        mail(LS_MAIL, ZS_MAIL, "合同", "请查收附件", "contract.txt", "合同正文");
        Activity inbox = openInbox(loginWithMailbox(1));
        tapMail(inbox, 0, false);
        Activity download = openAttachment(AppRunner.follow(inbox, 500), 0);
        // The server's copy is purged after the download screen is open, so the download has
        // nothing to fetch.
        mailServer.purgeEmailFromAllMailboxes();

        download.findViewById(R.id.filepreview_download).performClick();
        assertTrue(AppRunner.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // A failed download leaves no file at the path a successful one would use.
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "emailDownload/"
                + SGWConnectionManager.getCurrentUserId() + "/" + mailAt(0).getMessageId() + "/contract.txt").exists());
    }

    @Test
    public void anAttachmentNamedOutsideTheDownloadFolderClosesTheScreen() throws Exception {
        // The attachment's name climbs two folders up from where it would be saved.
        mail(LS_MAIL, ZS_MAIL, "资料", "见附件", "../../escape.txt", "x");
        Activity inbox = openInbox(loginWithMailbox(1));
        tapMail(inbox, 0, false);
        Activity preview = AppRunner.follow(inbox, 500);

        Activity download = openAttachment(preview, 0);
        // The download screen finishes as soon as it opens, before any download button can be
        // tapped.
        assertTrue(download.isFinishing());
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "escape.txt").exists());
    }

    @Test
    public void clearMyEmailRecordsAfterConfirming() throws Exception {
        mail(LS_MAIL, ZS_MAIL, "会议通知", "周五下午三点开会");
        final Activity inbox = openInbox(loginWithMailbox(1));
        // Binding the mailbox has added the e-mail conversation to the Messages tab.
        assertTrue(hasMailConversation());
        // settings was kept by openInbox on the way to the inbox; cancelling keeps the one stored
        // record.
        settings.findViewById(R.id.email_remove_record).performClick();
        Ui.tapDialog("取消");
        assertEquals(1, SGWChatDB.getInstance().getEmailMessageLength());
        settings.findViewById(R.id.email_remove_record).performClick();
        Ui.tapDialog("确定");

        assertEquals("邮件记录已清空", ShadowToast.getTextOfLatestToast());
        // Confirming empties the local records and also removes the e-mail conversation.
        assertEquals(0, SGWChatDB.getInstance().getEmailMessageLength());
        assertFalse(hasMailConversation());
        // Clearing only the local records does not bring the server's mail back: the fetch finds
        // nothing new and the list stays empty.
        inboxMenu(inbox, R.id.actionbar_email_get);
        assertTrue(AppRunner.waitFor(() -> NO_NEW_MAIL.equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(subjects(inbox).isEmpty());
    }

    /** In the preview, taps the attachment at the index; answers the download screen. */
    private static Activity openAttachment(Activity preview, int index) throws Exception {
        // Attachment rows alternate with dividers in this layout, so index 0 is child 0 and index
        // 1 is child 2.
        LinearLayout rows = (LinearLayout) preview.findViewById(R.id.email_preview_attachs);
        // a divider line stands between two attachment rows
        rows.getChildAt(index * 2).performClick();
        // follow waits up to 500 ms for the started screen, which must be the download screen.
        Activity download = AppRunner.follow(preview, 500);
        assertEquals(DownloadEmailAttachActivity.class, download.getClass());
        return download;
    }

    private static SGWEmailMessage mailAt(int position) {
        // Reads one stored record at offset position; the tests read offset 0, the top mail.
        return SGWChatDB.getInstance().getEmailMessagesByWithLimit(1, position).get(0);
    }
}
