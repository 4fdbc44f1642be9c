/*
 * Drives the "my mailbox" screens under Robolectric and checks each flow in three places: the
 * views and toasts on screen, the user profile kept by the back end (`server.profileOf`), and the
 * local email record in `SGWChatDB`. The flows covered are: an unbound mailbox, binding with its
 * field checks, binding refused, a password that fell out of sync after the mail server changed
 * it, and unbinding that succeeds or fails. Child screens are reached with `AppRunner.follow`.
 * Their result is handed back with `Ui.returnResult`, and only after that does the parent screen
 * show the new state. The helpers, the `server` and `mailServer` fixtures and the mail addresses
 * come from `MailCase`.
 */
package com.lanravan.xzh.mail;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.EmailSettingActivity;
import com.lanravan.xzh.chat.SGWChatDB;
import com.lanravan.xzh.settings.Ui;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mailbox screen, binding, the password out of sync, unbinding. */
public class MailboxTest extends MailCase {

    @Test
    public void openMyMailboxShowsTheAddButtonWhenNoneIsBound() throws Exception {
        // The activity returned by `login()` is passed straight to `openMailbox`; later tests pass
        // the `main` field in the same place.
        Activity mailbox = openMailbox(login());

        String screen = AppRunner.screenText(mailbox);
        // The screen text has to begin with the activity's class name and contain the title, so
        // one check covers which screen opened and what it shows; the whole text is the failure
        // message.
        assertTrue(screen, screen.startsWith("EMailRemindActivity") && screen.contains("我的邮箱"));
        // Unbound state: the add button shows and the account label is hidden, and a bound mailbox
        // swaps the two.
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.add_mail_btn).getVisibility());
        assertEquals(View.GONE, mailbox.findViewById(R.id.add_mail_textview).getVisibility());
    }

    @Test
    public void bindAMailboxChecksTheFieldsAndFetchesItsMail() throws Exception {
        // Two mails are waiting before binding, one sender with a display name and one with a bare
        // address; the count of 2 checked after binding shows both were fetched.
        mail("李四<" + LS_MAIL + ">", ZS_MAIL, "周报", "本周进展见附件");
        mail(LS_MAIL, ZS_MAIL, "会议通知", "周五下午三点开会");
        Activity mailbox = openMailbox(login());
        mailbox.findViewById(R.id.add_mail_btn).performClick();
        Activity add = AppRunner.follow(mailbox, 500);
        AppRunner.type(add, R.id.add_mail_account, ZS_MAIL);
        // Typing only the account must leave the Add button disabled.
        assertFalse("Add waits for the password", add.findViewById(R.id.add_email_btn).isEnabled());

        // The address format is checked first and refused; only a well-formed address reaches the
        // credential check below.
        submit(add, "zhangsan.xzh.example", ZS_PWD);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        submit(add, ZS_MAIL, "zs-mail-0");
        assertEquals("邮箱账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused password must not record any binding in the back end's profile.
        assertEquals("", server.profileOf("u1001").get("bundEmail"));
        submit(add, ZS_MAIL, ZS_PWD);

        assertEquals("邮箱添加成功", ShadowToast.getTextOfLatestToast());
        // Without handing the add screen's result back, the mailbox screen would still show its
        // unbound views.
        Ui.returnResult(mailbox, add);
        assertEquals(ZS_MAIL, ((TextView) mailbox.findViewById(R.id.add_mail_textview)).getText().toString());
        assertEquals(View.GONE, mailbox.findViewById(R.id.add_mail_btn).getVisibility());
        assertEquals(ZS_MAIL, server.profileOf("u1001").get("bundEmail"));
        // The back end stores the receiving server together with the address, and the local record
        // below must carry the same server.
        assertEquals("mail.example", server.profileOf("u1001").get("bundEmailPopSvr"));
        // Mail is fetched asynchronously, so this polls for up to 15 s until both seeded mails are
        // stored locally.
        assertTrue(AppRunner.waitFor(() -> SGWChatDB.getInstance().getEmailMessageLength() == 2, 15000));
        assertEquals("mail.example", SGWChatDB.getInstance().getEmailInformation().getAcceptServer());
    }

    @Test
    public void bindingIsRefusedForAnUnknownDomainAndForAMailboxBoundByAnother() throws Exception {
        // lisi signs in over plain HTTP, and the token read from the JSON reply is used to bind
        // zhangsan's mailbox to lisi, so the app's later attempt meets a mailbox already bound by
        // someone else.
        String token = new com.google.gson.Gson().fromJson(Ui.http("http://api.example:7788/xzhweb/interface/login",
                "loginId", "lisi", "password", "123456", "comId", "xzh"), java.util.Map.class).get("token").toString();
        // A reply containing "0" is taken as success.
        assertTrue(Ui.http("http://api.example:7788/xzhweb/interface/notifyEmailBund", "token", token,
                "email", ZS_MAIL, "password", ZS_PWD).contains("\"0\""));
        Activity mailbox = openMailbox(login());

        // An address on a domain the back end doesn't serve is refused with the "not supported"
        // toast.
        Activity add = addMailbox(mailbox, "zhangsan@elsewhere.example", "secret");
        assertEquals("暂不支持该邮箱", ShadowToast.getTextOfLatestToast());
        // The same add screen is reused with correct credentials, which are now refused only
        // because the mailbox is already bound.
        submit(add, ZS_MAIL, ZS_PWD);
        assertEquals("该邮箱已被绑定", ShadowToast.getTextOfLatestToast());

        // After both refusals the add screen stays open, and neither the local record nor the
        // profile gains an account.
        assertFalse(add.isFinishing());
        assertEquals(null, SGWChatDB.getInstance().getEmailInformation().getAccount());
        assertEquals("", server.profileOf("u1001").get("bundEmail"));
    }

    @Test
    public void reenterThePasswordAfterTheMailboxRefusedIt() throws Exception {
        // The argument is passed as given; later assertions show this user's mailbox is bound to
        // ZS_MAIL.
        Activity mailbox = loginWithMailbox(0);
        // The screen is closed here and reopened from Main after the flag changes, so it is built
        // again with the out-of-sync state.
        mailbox.finish();
        // The password is changed directly on the mail server, so the password the app holds no
        // longer works.
        mailServer.getUserManager().getUser(ZS_MAIL).setPassword("zs-mail-2");
        assertTrue("the back end finds the password refused and says so over IM", AppRunner.waitFor(
                () -> "0".equals(SGWChatDB.getInstance().getEmailInformation().getIsSynchronization()), 15000));

        // Reopened while out of sync, the screen shows the sync-password prompt as well as the
        // delete control.
        mailbox = openMailbox(main);
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.email_synchronize_pwd).getVisibility());
        assertEquals(View.VISIBLE, mailbox.findViewById(R.id.add_mail_delete).getVisibility());
        // While out of sync, the same row leads to the password screen; in the unbind test it
        // leads to `EmailSettingActivity`.
        mailbox.findViewById(R.id.add_mail_relative).performClick();
        Activity pwd = AppRunner.follow(mailbox, 500);
        assertTrue(AppRunner.screenText(pwd).contains("同步邮箱密码"));
        // The account is prefilled, which is why `submit` gets null for it on this screen.
        assertEquals(ZS_MAIL, ((TextView) pwd.findViewById(R.id.add_mail_account_pwd)).getText().toString());
        // The old password is refused first, and only the new one succeeds.
        submit(pwd, null, ZS_PWD);
        assertEquals("邮箱账号或密码错误", ShadowToast.getTextOfLatestToast());
        submit(pwd, null, "zs-mail-2");

        assertEquals("邮箱密码同步成功", ShadowToast.getTextOfLatestToast());
        Ui.returnResult(mailbox, pwd);
        // Once the result is back, the prompt hides, the local flag returns to "1" and the stored
        // password is the new one.
        assertEquals(View.GONE, mailbox.findViewById(R.id.email_synchronize_pwd).getVisibility());
        assertEquals("1", SGWChatDB.getInstance().getEmailInformation().getIsSynchronization());
        assertEquals("zs-mail-2", SGWChatDB.getInstance().getEmailInformation().getPassword());
    }

    @Test
    public void unbindMyMailboxReachedFromTheMessagesTab() throws Exception {
        mail(LS_MAIL, ZS_MAIL, "会议通知", "周五下午三点开会");
        Activity mailbox = loginWithMailbox(1);
        mailbox.finish();
        // back on Main, the Messages tab lists the mailbox's conversation
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // This tap selects the Messages tab.
        main.findViewById(R.id.bt_first).performClick();
        final ListView conversations = (ListView) main.findViewById(R.id.chat_list);
        // The list fills asynchronously and has to end with exactly one row, the mailbox's.
        assertTrue(AppRunner.waitFor(() -> conversations.getCount() == 1, 5000));
        Ui.tapRow(conversations, "我的邮箱");
        mailbox = AppRunner.follow(main, 500);
        assertEquals(ZS_MAIL, text(mailbox, R.id.add_mail_textview));
        mailbox.findViewById(R.id.add_mail_relative).performClick();
        Activity settings = AppRunner.follow(mailbox, 500);
        assertEquals(EmailSettingActivity.class, settings.getClass());
        // The first confirmation is cancelled, and the back end must still hold the binding.
        settings.findViewById(R.id.email_delete).performClick();
        Ui.tapDialog("取消");
        assertEquals(ZS_MAIL, server.profileOf("u1001").get("bundEmail"));
        settings.findViewById(R.id.email_delete).performClick();
        Ui.tapDialog("确定");

        // The unbind request completes asynchronously, and the settings screen finishes only on
        // success; the wait allows up to 10 s.
        assertTrue(AppRunner.waitFor(settings::isFinishing, 10000));
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        // After the result comes back, each of the add button, the profile, the local account and
        // the mail conversation has to show the mailbox as gone.
        Ui.returnResult(mailbox, settings);
        assertEquals(View.VISIBLE, ((Button) mailbox.findViewById(R.id.add_mail_btn)).getVisibility());
        assertEquals("", server.profileOf("u1001").get("bundEmail"));
        assertEquals(null, SGWChatDB.getInstance().getEmailInformation().getAccount());
        assertFalse(hasMailConversation());
    }

    @Test
    public void unbindingFailsWhenTheBackEndNoLongerHasTheMailbox() throws Exception {
        Activity mailbox = loginWithMailbox(0);
        // unbound meanwhile from another device of the same user
        assertTrue(Ui.http("http://api.example:7788/xzhweb/interface/notifyEmailUnbund",
                "token", server.tokenOf("u1001"), "email", ZS_MAIL).contains("\"0\""));
        mailbox.findViewById(R.id.add_mail_relative).performClick();
        Activity settings = AppRunner.follow(mailbox, 500);
        settings.findViewById(R.id.email_delete).performClick();
        Ui.tapDialog("确定");

        // The failure toast arrives asynchronously.
        assertTrue(AppRunner.waitFor(() -> "解除绑定失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed unbind keeps the settings screen open and leaves the local account unchanged.
        assertFalse(settings.isFinishing());
        assertEquals(ZS_MAIL, SGWChatDB.getInstance().getEmailInformation().getAccount());
    }
}
