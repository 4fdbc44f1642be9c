package com.lanravan.xzh.mail;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.AddMailActivity;
import com.lanravan.xzh.activity.EMailRemindActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.bean.SGWConversation;
import com.lanravan.xzh.settings.Ui;

import org.junit.After;
import org.junit.Before;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mail provider of the stub back end's domain xzh.example (host mail.example): GreenMail's
 * SMTP and POP3 on 3025/3110. The app sets no port, so JavaMail takes them from the System
 * properties, as a device would take 25/110.
 */
public abstract class MailCase extends AppCase {

    static final String ZS_MAIL = "zhangsan@xzh.example";
    static final String ZS_PWD = "zs-mail-1";
    static final String LS_MAIL = "lisi@xzh.example";
    /** Sent dates one minute apart from here, so that the inbox order is known. */
    private static final long SENT = 1700000000000L;

    protected GreenMail mailServer;
    /** Main, once logged in. */
    protected Activity main;
    /** The mailbox settings screen, once passed on the way to the inbox. */
    protected Activity settings;
    private int sent;

    @Before
    public void startMailServer() {
        System.setProperty("mail.smtp.port", "3025");
        System.setProperty("mail.pop3.port", "3110");
        mailServer = new GreenMail(ServerSetupTest.SMTP_POP3);
        mailServer.start();
        mailServer.setUser(ZS_MAIL, ZS_MAIL, ZS_PWD);
        mailServer.setUser(LS_MAIL, LS_MAIL, "ls-mail-1");
        // the device's storage, where attachments are saved
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopMailServer() {
        mailServer.stop();
    }

    /** Someone mails to ("to;cc", names as "name<address>"): a text mail, with one attachment per name/content pair. */
    void mail(String from, String to, String subject, String text, String... attachments) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", "mail.example");
        props.put("mail.smtp.port", "3025");
        Session session = Session.getInstance(props);
        MimeMessage m = new MimeMessage(session);
        m.setFrom(addresses(from)[0]);
        // "to;cc"
        m.setRecipients(Message.RecipientType.TO, addresses(to.split(";")[0]));
        if (to.contains(";")) {
            m.setRecipients(Message.RecipientType.CC, addresses(to.split(";")[1]));
        }
        m.setSubject(subject, "UTF-8");
        m.setSentDate(new Date(SENT + 60000L * sent++));
        if (attachments.length == 0) {
            m.setText(text, "UTF-8");
        } else {
            MimeMultipart parts = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            parts.addBodyPart(body);
            for (int i = 0; i < attachments.length; i += 2) {
                MimeBodyPart file = new MimeBodyPart();
                file.setText(attachments[i + 1], "UTF-8");
                file.setFileName(attachments[i]);
                file.setDisposition(MimeBodyPart.ATTACHMENT);
                parts.addBodyPart(file);
            }
            m.setContent(parts);
        }
        Transport.send(m);
    }

    /** Logs zhangsan in; on a busy machine the login may take longer than AppRunner.login waits. */
    static Activity login() throws Exception {
        Activity screen = AppRunner.login("zhangsan", "123456");
        for (int i = 0; i < 20 && !(screen instanceof NewsMainActivity); i++) {
            screen = AppRunner.follow(screen, 3000);
        }
        assertEquals(NewsMainActivity.class, screen.getClass());
        return screen;
    }

    private static InternetAddress[] addresses(String list) throws Exception {
        String[] parts = list.split(",");
        InternetAddress[] out = new InternetAddress[parts.length];
        for (int i = 0; i < parts.length; i++) {
            int at = parts[i].indexOf('<');
            out[i] = at < 0 ? new InternetAddress(parts[i])
                    : new InternetAddress(parts[i].substring(at + 1, parts[i].length() - 1), parts[i].substring(0, at), "UTF-8");
        }
        return out;
    }

    /** The mails that arrived in a mailbox, oldest first, as the app's mail library reads them. */
    List<MimeMessage> received(String address) throws Exception {
        List<MimeMessage> out = new ArrayList<MimeMessage>();
        for (Object stored : mailServer.findReceivedMessages(u -> address.equals(u.getEmail()), m -> true).toArray()) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            ((jakarta.mail.internet.MimeMessage) stored).writeTo(raw);
            out.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray())));
        }
        return out;
    }

    /** Main ▸ Home ▸ "my e-mail". */
    static Activity openMailbox(Activity main) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.home_grid);
        // "my e-mail" is the grid's first item
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return AppRunner.follow(main, 500);
    }

    /** On the mailbox screen: Add, types the address and password, taps Add; answers the add screen. */
    static Activity addMailbox(Activity mailbox, String address, String password) throws Exception {
        mailbox.findViewById(R.id.add_mail_btn).performClick();
        Activity add = AppRunner.follow(mailbox, 500);
        assertTrue(add instanceof AddMailActivity);
        submit(add, address, password);
        return add;
    }

    /** On the add (or password) screen: types what is given and taps the button; waits for the answer. */
    static void submit(final Activity add, String address, String password) throws Exception {
        if (address != null) {
            AppRunner.type(add, R.id.add_mail_account, address);
        }
        AppRunner.type(add, R.id.add_mail_pwd, password);
        ShadowToast.reset();
        add.findViewById(R.id.add_email_btn).performClick();
        AppRunner.waitFor(() -> add.isFinishing() || ShadowToast.shownToastCount() > 0, 15000);
    }

    /** Logs in as zhangsan and binds his mailbox; answers the mailbox screen once the mail is fetched. */
    Activity loginWithMailbox(int mails) throws Exception {
        main = login();
        Activity mailbox = openMailbox(main);
        Activity add = addMailbox(mailbox, ZS_MAIL, ZS_PWD);
        Ui.returnResult(mailbox, add);
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getEmailMessageLength() == mails, 15000));
        assertEquals(EMailRemindActivity.class, mailbox.getClass());
        return mailbox;
    }

    /** Mailbox ▸ account row ▸ "check e-mail"; the settings screen on the way is kept in settings. */
    Activity openInbox(Activity mailbox) throws Exception {
        mailbox.findViewById(R.id.add_mail_relative).performClick();
        settings = AppRunner.follow(mailbox, 500);
        settings.findViewById(R.id.activity_check_email).performClick();
        return AppRunner.follow(settings, 500);
    }

    /** The subjects the inbox lists, top down. */
    static List<String> subjects(Activity inbox) {
        ListView list = (ListView) inbox.findViewById(R.id.check_email_listview);
        List<String> out = new ArrayList<String>();
        // the last row is the "load more" footer
        for (int p = 0; p < list.getAdapter().getCount() - 1; p++) {
            View row = list.getAdapter().getView(p, null, list);
            out.add(((TextView) row.findViewById(R.id.check_email_theme)).getText().toString());
        }
        return out;
    }

    /** Taps (or long-presses) the inbox row at the position. */
    static void tapMail(Activity inbox, int position, boolean longPress) {
        ListView list = (ListView) inbox.findViewById(R.id.check_email_listview);
        View row = list.getAdapter().getView(position, null, list);
        if (longPress) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        } else {
            list.performItemClick(row, position, position);
        }
        AppRunner.idle();
    }

    /** Taps an item of the inbox's menu. */
    static void inboxMenu(Activity inbox, int id) {
        ShadowToast.reset();
        inbox.onOptionsItemSelected(new RoboMenuItem(id));
        AppRunner.idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the Messages tab lists the e-mail conversation. */
    static boolean hasMailConversation() {
        for (SGWConversation c : SGWChatManager.getInstance().getAllConversations()) {
            if ("email@msgtestsvr.com".equals(c.getReceiptJid())) {
                return true;
            }
        }
        return false;
    }
}
