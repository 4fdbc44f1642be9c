/*
 * Tests composing mail: a new message checked for a missing or malformed recipient and sent with a
 * picture from the device gallery, then reply, reply-all, forward and quick-send from the sender's
 * name, and choosing a recent mail contact with search. Sent messages are read back from the test
 * mail server as `MimeMessage` objects through `received`. The subject, the sender, body part 0
 * and the attachment in body part 1 are then checked. `send` presses Send and waits for whatever
 * toast answers. `fromOverflow` opens the preview's overflow popup, taps an entry and returns the
 * compose screen it starts. Screen changes follow `AppRunner.follow`, and pickers hand their
 * choice back through `Ui.returnResult`.
 */
package com.lanravan.xzh.mail;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.EmailRecordActivity;
import com.lanravan.xzh.activity.WriteEmailActivity;
import com.lanravan.xzh.gallery.Device;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing, replying to and forwarding mail; picking a recent mail contact. */
public class WriteMailTest extends MailCase {

    /**
     * Used only as a recipient in the seeded mails; reply-all, the contact list and the contact
     * search all rely on it.
     */
    private static final String WF_MAIL = "wangfang@xzh.example";

    @Test
    public void writeANewEmailAndReplyToOne() throws Exception {
        // the device's gallery (its media store): one picture
        Device.install();
        // The gallery holds a single 64×48 picture, so it sits at grid position 0.
        Device.photo("Camera", "plan.jpg", 64, 48, System.currentTimeMillis());
        // The incoming mail that is replied to at the end of this test.
        mail("李四<" + LS_MAIL + ">", ZS_MAIL, "周报", "本周完成三项任务");
        Activity inbox = openInbox(loginWithMailbox(1));
        inboxMenu(inbox, R.id.actionbar_email_write);
        Activity write = AppRunner.follow(inbox, 500);
        AppRunner.type(write, R.id.write_email_subject, "季度计划");
        AppRunner.type(write, R.id.write_email_content, "请审阅\n谢谢");
        // With no recipient, Send is refused with the "fill in a recipient" toast before anything
        // else is checked.
        send(write);
        assertEquals("请填写收件人", ShadowToast.getTextOfLatestToast());
        // This address is refused by the format check, and the next line replaces it.
        AppRunner.type(write, R.id.write_email_to, "lisi@xzh");
        send(write);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        AppRunner.type(write, R.id.write_email_to, LS_MAIL);
        write.findViewById(R.id.write_email_attach).performClick();
        Activity album = AppRunner.follow(write, 500);
        GridView pictures = (GridView) album.findViewById(R.id.image_grid);
        // The view for position 0 comes from the adapter and is clicked as that row, which selects
        // the only picture.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        Ui.returnResult(write, album);
        // After the picker returns, the attachment label lists the file name.
        assertEquals("plan.jpg", text(write, R.id.write_email_attach_names));
        send(write);

        assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());
        MimeMessage arrived = received(LS_MAIL).get(0);
        assertEquals("季度计划", arrived.getSubject());
        assertEquals(ZS_MAIL, arrived.getFrom()[0].toString());
        // The typed line break arrives as `<br/>` in the first body part.
        assertTrue(body(arrived).contains("请审阅<br/>谢谢"));
        // The picture travels as the second body part under its original file name.
        assertEquals("plan.jpg", ((Multipart) arrived.getContent()).getBodyPart(1).getFileName());

        // Opens the first mail in the inbox, which is the one seeded above.
        tapMail(inbox, 0, false);
        Activity reply = fromOverflow(AppRunner.follow(inbox, 500), "回复");
        // A reply goes to the sender's bare address without the display name, and its subject gets
        // the "Re:" prefix.
        assertEquals(LS_MAIL, text(reply, R.id.write_email_to));
        assertEquals("Re:周报", text(reply, R.id.write_email_subject));
        AppRunner.type(reply, R.id.write_email_content, "收到");
        send(reply);
        assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());
        // Index 1, because index 0 holds the new mail sent earlier in this test.
        MimeMessage answer = received(LS_MAIL).get(1);
        assertEquals("Re:周报", answer.getSubject());
        assertTrue("the original is quoted", body(answer).contains("本周完成三项任务"));
    }

    @Test
    public void replyToAllForwardAndQuickSendPrefillTheNewEmail() throws Exception {
        // The recipients mix comma and semicolon separators and a name<address> form, and the
        // user's own address is among them.
        mail("李四<" + LS_MAIL + ">", ZS_MAIL + "," + WF_MAIL + ";刘洋<liuyang@xzh.example>", "周报", "本周完成三项任务");
        Activity inbox = openInbox(loginWithMailbox(1));
        tapMail(inbox, 0, false);
        Activity preview = AppRunner.follow(inbox, 500);

        Activity all = fromOverflow(preview, "回复全部");
        // Reply-all must address the sender plus WF_MAIL and leave out the user's own address; the
        // named recipient appears in Cc as a bare address.
        assertEquals(LS_MAIL + "," + WF_MAIL, text(all, R.id.write_email_to));
        assertEquals("liuyang@xzh.example", text(all, R.id.write_email_cc));
        Activity forward = fromOverflow(preview, "转发");
        // A forward starts with an empty To field and the "Fw:" prefix on the subject.
        assertEquals("", text(forward, R.id.write_email_to));
        assertEquals("Fw:周报", text(forward, R.id.write_email_subject));
        TextView sender = (TextView) preview.findViewById(R.id.email_preview_senderName);
        Spanned shown = (Spanned) sender.getText();
        // The sender's name is shown as a `Spanned` with a `ClickableSpan`. Calling its `onClick`
        // directly opens compose with the sender in name<address> form, unlike a reply, which uses
        // only the address.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(sender);
        Activity quick = AppRunner.follow(preview, 500);
        assertEquals(WriteEmailActivity.class, quick.getClass());
        assertEquals("李四<" + LS_MAIL + ">", text(quick, R.id.write_email_to));
    }

    @Test
    public void pickARecentEmailContact() throws Exception {
        // The sender and WF_MAIL become the two recent contacts counted below; the user's own
        // address is not listed.
        mail("李四<" + LS_MAIL + ">", ZS_MAIL + ";王芳<" + WF_MAIL + ">", "周报", "本周完成三项任务");
        Activity inbox = openInbox(loginWithMailbox(1));
        inboxMenu(inbox, R.id.actionbar_email_write);
        Activity write = AppRunner.follow(inbox, 500);
        write.findViewById(R.id.write_email_to_add).performClick();
        final Activity record = AppRunner.follow(write, 500);
        assertEquals(EmailRecordActivity.class, record.getClass());
        final ListView list = (ListView) record.findViewById(R.id.email_rcord_listview);
        // The list is filled asynchronously, so its adapter may still be null when polling starts.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertTrue("the framework's title bar", record.getActionBar().isShowing());

        AppRunner.type(record, R.id.email_search_editText, "nobody");
        // With an always-false condition, `waitFor` is only a 300 ms pause that lets the filter
        // run.
        AppRunner.waitFor(() -> false, 300);
        // A search with no match hides the list.
        assertEquals(View.GONE, list.getVisibility());
        AppRunner.type(record, R.id.email_search_editText, "wang");
        assertTrue(AppRunner.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, 5000));
        // a tap at the right edge of the box clears it
        View box = record.findViewById(R.id.email_search_editText);
        // An `ACTION_UP` at x = width − 10, y = 5 lands on the box's right edge, which empties it
        // and brings both contacts back.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 10, 5, 0));
        assertEquals("", text(record, R.id.email_search_editText));
        assertTrue(AppRunner.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2, 5000));
        Ui.tapRow(list, "王芳<" + WF_MAIL + ">");

        Ui.returnResult(write, record);
        // The picked contact fills the To field in name<address> form.
        assertEquals("王芳<" + WF_MAIL + ">", text(write, R.id.write_email_to));
    }

    /** Taps Send on the compose screen; waits for it to close or to say why not. */
    private static void send(final Activity write) throws Exception {
        // Resetting the toasts lets the wait below see only what this send produced, whether
        // success or a refusal; the caller checks which toast it was.
        ShadowToast.reset();
        // This screen treats menu item id 1 as Send.
        write.onOptionsItemSelected(new RoboMenuItem(1));
        AppRunner.waitFor(() -> ShadowToast.shownToastCount() > 0, 15000);
    }

    /** In the preview: overflow ▸ the item; answers the compose screen. */
    private static Activity fromOverflow(Activity preview, String item) throws Exception {
        // In the preview the same id 1 opens the overflow popup, which is then read back as the
        // application's latest popup window.
        preview.onOptionsItemSelected(new RoboMenuItem(1));
        PopupWindow overflow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.tapRow((ListView) overflow.getContentView(), item);
        Activity write = AppRunner.follow(preview, 500);
        assertEquals(WriteEmailActivity.class, write.getClass());
        return write;
    }

    private static String body(MimeMessage m) throws Exception {
        // The text is in the first part of the multipart; `String.valueOf` turns whatever content
        // object it holds into a string.
        return String.valueOf(((Multipart) m.getContent()).getBodyPart(0).getContent());
    }
}
