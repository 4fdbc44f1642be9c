/*
 * Checks that a start with no saved login ends on LoginActivity, and that the id field, password
 * field and completion button are present.
 */
package com.lanravan.xzh;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.lanravan.xzh.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Started with no saved login, the splash hands on to the login screen. */
public class StartTest extends AppCase {

    @Test
    public void withoutSavedLoginTheAppShowsTheLoginScreen() throws Exception {
        Activity screen = AppRunner.startApp();

        // startApp follows every screen the splash opens, so this is the one that stayed.
        assertEquals(LoginActivity.class, screen.getClass());
        assertNotNull((EditText) screen.findViewById(R.id.etLoginId));
        assertNotNull((EditText) screen.findViewById(R.id.etPwd));
        assertNotNull((Button) screen.findViewById(R.id.btnComplete));
    }
}
