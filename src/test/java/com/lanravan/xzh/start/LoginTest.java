/*
 * Drives the login screen through Session.signIn and Session.launch and checks where each attempt
 * ends. A right password leads to NewsMainActivity. Any other outcome stays on LoginActivity and
 * shows the toast whose string resource matches the server's result code. The last tests cover a
 * down network, where nothing reaches the server, and the eye that toggles the password field's
 * input type.
 */
package com.lanravan.xzh.start;

import android.app.Activity;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.LoginActivity;
import com.lanravan.xzh.activity.NewsMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in with id and password; the result codes and the network check it rests on. */
public class LoginTest extends AppCase {

    @Test
    public void rightPasswordOpensTheMainScreen() throws Exception {
        Activity screen = Session.signIn("zhangsan", "123456");

        assertEquals(NewsMainActivity.class, screen.getClass());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheAppsMessage() throws Exception {
        Activity screen = Session.signIn("zhangsan", "654321");

        assertEquals(LoginActivity.class, screen.getClass());
        // The toast text is compared with the app's own string for code 1001003, so changed
        // wording in the resources does not break the test.
        assertEquals(screen.getString(R.string.resultCode_1001003), ShadowToast.getTextOfLatestToast());
    }

    /** The app has no empty-field check: empty fields go out and the server's parameter error shows; so does an unknown id. */
    @Test
    public void emptyFieldsAndAnUnknownIdGetTheServersCodesAsMessages() throws Exception {
        Activity screen = Session.signIn("", "");

        assertEquals(LoginActivity.class, screen.getClass());
        // Empty fields are sent as they are, and the server's parameter-error code 1001002 comes
        // back as the toast.
        assertEquals(screen.getString(R.string.resultCode_1001002), ShadowToast.getTextOfLatestToast());

        AppRunner.type(screen, R.id.etLoginId, "wangwu");
        AppRunner.type(screen, R.id.etPwd, "123456");
        screen.findViewById(R.id.btnComplete).performClick();
        // The first attempt already left a toast, so the wait is for the toast count to reach two;
        // only then is the latest toast the reply to the unknown id.
        assertTrue(AppRunner.waitFor(() -> ShadowToast.shownToastCount() == 2, 30000));
        assertEquals(screen.getString(R.string.resultCode_1001004), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, AppRunner.follow(screen, 500).getClass());
    }

    @Test
    public void withoutNetworkTheLoginIsNotSent() throws Exception {
        Activity screen = Session.launch();
        // The network goes down after the screen is up and before the tap, so the app's own check
        // must stop the request.
        Session.networkDown();
        AppRunner.type(screen, R.id.etLoginId, "zhangsan");
        AppRunner.type(screen, R.id.etPwd, "123456");
        screen.findViewById(R.id.btnComplete).performClick();

        assertEquals(screen.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, AppRunner.follow(screen, 2000).getClass());
        // No token exists for u1001, which shows the login request never reached the server.
        assertNull(server.tokenOf("u1001"));
    }

    /** The eye at the end of the password field shows it as text and hides it again; the keyboard stays a text one. */
    @Test
    public void theEyeShowsThePasswordAndHidesItAgain() throws Exception {
        Activity screen = Session.launch();
        AppRunner.type(screen, R.id.etPwd, "123456");
        EditText pwd = (EditText) screen.findViewById(R.id.etPwd);

        // An ACTION_UP event 10 pixels inside the right edge hits the eye at the end of the field;
        // the first tap makes the password visible and the second hides it again.
        pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pwd.getWidth() - 10, 5, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pwd.getWidth() - 10, 5, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
    }
}
