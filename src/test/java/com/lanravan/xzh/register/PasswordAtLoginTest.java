/*
 * Tests two password paths around login. In the first, the forgotten-password web page is opened
 * from the login screen and the test plays the page's script by posting to the stub server, calls
 * the page's bridge, and returns the page's result to the login screen. In the second, an account
 * that still has its initial password gets a prompt after login. promptedAfterLogin is shared by
 * the confirm and cancel tests: confirming leads to the password screen, and cancelling leaves the
 * server's initial-password flag at "1".
 */
package com.lanravan.xzh.register;

import android.app.Activity;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.activity.UpdPasswordActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password on the server's page and change the initial password. */
public class PasswordAtLoginTest extends AppCase {

    /**
     * Base of the reset endpoints; keeps its trailing slash so "sendCode" and "reset" can be
     * appended directly.
     */
    private static final String RESET = "http://api.example:7788/xzhweb/interface/forgetPwd/";

    @Test
    public void forgottenPasswordIsResetOnThePageAndTheLoginFieldEmptied() throws Exception {
        Activity login = AppRunner.startApp();
        AppRunner.type(login, R.id.etLoginId, "lisi");
        AppRunner.type(login, R.id.etPwd, "654321");
        Activity page = Ui.open(login, R.id.tvFindPwd);
        assertEquals(WebviewActivity.class, page.getClass());
        assertTrue(AppRunner.screenText(page).contains("找回密码"));
        // The page is loaded from the base without its trailing slash, so the last character is
        // cut off before comparing.
        assertEquals(RESET.substring(0, RESET.length() - 1), Ui.loadedUrl(page));
        // The served page must refer to the reset endpoint that its script posts to.
        assertTrue(Ui.http(Ui.loadedUrl(page)).contains("/xzhweb/interface/forgetPwd/reset"));

        // what the page's script posts (a code by SMS to the account's mobile), then its bridge call
        assertTrue(Ui.http(RESET + "sendCode", "mobile", "13805710002").contains("\"0\""));
        String code = server.lastSmsCodeTo("13805710002");
        // Always differs from the real code: if the code sent is 000000, 111111 is used, otherwise
        // 000000, so the rejection can't pass by chance.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // 1001002 is the server's reply for a wrong code; the next line gets "0" with the right
        // one.
        assertTrue(Ui.http(RESET + "reset", "mobile", "13805710002", "code", wrong, "newPwd", "lisi2024").contains("1001002"));
        assertTrue(Ui.http(RESET + "reset", "mobile", "13805710002", "code", code, "newPwd", "lisi2024").contains("\"0\""));
        Ui.callPage(page, "complete");
        Ui.returnResult(login, page);
        // After the page finishes and its result reaches the login screen, the password typed
        // before the reset has been cleared.
        assertEquals("", ((TextView) login.findViewById(R.id.etPwd)).getText().toString());

        AppRunner.type(login, R.id.etPwd, "lisi2024");
        login.findViewById(R.id.btnComplete).performClick();
        assertEquals(NewsMainActivity.class, AppRunner.follow(login, 3000).getClass());
    }

    private static Activity promptedAfterLogin() throws Exception {
        Activity main = Ui.login("zhaolei", "888888");
        assertEquals(NewsMainActivity.class, main.getClass());
        // zhaolei's profile marks the password as initial, so the prompt shows right after login.
        assertTrue(Ui.waitForDialog("您当前使用的是初始密码，为了账号安全，请尽快修改密码"));
        return main;
    }

    @Test
    public void initialPasswordIsChangedWhenThePromptIsConfirmed() throws Exception {
        Activity main = promptedAfterLogin();
        Ui.tapDialog("确定");
        Activity screen = AppRunner.follow(main, 300);
        assertEquals(UpdPasswordActivity.class, screen.getClass());

        AppRunner.type(screen, R.id.oldPassword, "888888");
        AppRunner.type(screen, R.id.newPassword, "zhaolei01");
        // The confirmation differs from the new password on purpose, to get the mismatch toast
        // first.
        AppRunner.type(screen, R.id.confirmPassword, "zhaolei10");
        // Done is a menu item, so the test calls onOptionsItemSelected with a fake item instead of
        // clicking a view.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.updpassword_done));
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

        AppRunner.type(screen, R.id.confirmPassword, "zhaolei01");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.updpassword_done));
        assertTrue(AppRunner.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server keeps the new password and clears the initial-password flag to "0".
        assertEquals("zhaolei01", server.profileOf("u1006").get("password"));
        assertEquals("0", server.profileOf("u1006").get("isInitialPwd"));
    }

    @Test
    public void cancelOnThePromptKeepsTheInitialPassword() throws Exception {
        promptedAfterLogin();
        Ui.tapDialog("取消");

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling starts no activity, so the password screen is never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1", server.profileOf("u1006").get("isInitialPwd"));
    }
}
