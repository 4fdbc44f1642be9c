package com.lanravan.xzh.start;

import android.app.Activity;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.activity.LoginActivity;
import com.lanravan.xzh.activity.NewsMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Job 3: log in with id and password. */
public class LoginTest extends AppCase {

    @Test
    public void rightPasswordOpensTheMainScreen() throws Exception {
        Activity screen = AppRunner.login("zhangsan", "123456");

        assertEquals(NewsMainActivity.class, screen.getClass());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheAppsMessage() throws Exception {
        Activity screen = AppRunner.login("zhangsan", "654321");

        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(screen.getString(com.lanravan.xzh.R.string.resultCode_1001003), ShadowToast.getTextOfLatestToast());
    }
}
