/*
 * Tests the privacy and security screen opened from the Settings tab: changing the password and
 * the switch that shows or hides the user's information. change types the three password fields,
 * taps Done through the menu and returns the toast that follows, after resetting the toast record
 * so an earlier one isn't read. The password tests compare the server's stored profile with what
 * the screen reported, and the switch tests follow one value through the login info, the server
 * profile and the cached login JSON.
 */
package com.lanravan.xzh.settings;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.PrivacySecurityActivity;
import com.lanravan.xzh.activity.UpdPasswordActivity;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change my password and hide or show my information: Settings ▸ privacy & security. */
public class PasswordPrivacyTest extends AppCase {

    private Activity openPrivacy() throws Exception {
        Activity privacy = Ui.open(Ui.settingsTab(), R.id.setting_privacy_security);
        assertEquals(PrivacySecurityActivity.class, privacy.getClass());
        return privacy;
    }

    /** Types the three fields and taps Done; returns the toast shown. */
    private static String change(Activity screen, String old, String fresh, String confirm) throws Exception {
        // Clears the last toast so the wait below ends only on a toast from this submit.
        ShadowToast.reset();
        AppRunner.type(screen, R.id.oldPassword, old);
        AppRunner.type(screen, R.id.newPassword, fresh);
        AppRunner.type(screen, R.id.confirmPassword, confirm);
        // Done is a menu item, so it is fired through onOptionsItemSelected with a fake item.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.updpassword_done));
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wrongOldPasswordIsRefusedThenTheNewOneIsSaved() throws Exception {
        Activity screen = Ui.open(openPrivacy(), R.id.update_password_layout);
        assertEquals(UpdPasswordActivity.class, screen.getClass());

        assertEquals("原密码错误", change(screen, "654321", "xzh2024zs", "xzh2024zs"));
        // A wrong old password must leave the server's password as it was.
        assertEquals("123456", server.profileOf("u1001").get("password"));

        assertEquals("密码修改成功", change(screen, "123456", "xzh2024zs", "xzh2024zs"));
        assertTrue(screen.isFinishing());
        assertEquals("xzh2024zs", server.profileOf("u1001").get("password"));
        // The new password is also saved in the saveLoginId preferences, which keep the login
        // details.
        assertEquals("xzh2024zs", screen.getSharedPreferences("saveLoginId", Context.MODE_PRIVATE).getString("password", null));
    }

    @Test
    public void newPasswordRulesAreCheckedBeforeAnythingIsSent() throws Exception {
        Activity screen = Ui.open(openPrivacy(), R.id.update_password_layout);

        // The checks run in a fixed order, each case failing only the next rule: old password
        // empty, new password empty, fewer than 6 characters ("xzh24" has 5), more than 16
        // ("xzh2024zhangsan01" has 17), then the confirmation not matching.
        assertEquals("请输入原密码", change(screen, "", "xzh2024zs", "xzh2024zs"));
        assertEquals("请输入新密码", change(screen, "123456", "", ""));
        assertEquals("新密码不能少于6位", change(screen, "123456", "xzh24", "xzh24"));
        assertEquals("新密码不能多于16位", change(screen, "123456", "xzh2024zhangsan01", "xzh2024zhangsan01"));
        assertEquals("两次输入的新密码不一致", change(screen, "123456", "xzh2024zs", "xzh2024sz"));
        // None of the refused attempts reached the server.
        assertEquals("123456", server.profileOf("u1001").get("password"));

        // Inserting a Chinese character at the cursor leaves the new-password field unchanged.
        EditText fresh = (EditText) screen.findViewById(R.id.newPassword);
        fresh.setText("xzh");
        fresh.setSelection(3);
        fresh.getText().insert(3, "密");
        assertEquals("xzh", fresh.getText().toString());
    }

    @Test
    public void chineseEnteredWithOtherCharactersIsDroppedAndTheOthersAreKept() throws Exception {
        Activity screen = Ui.open(openPrivacy(), R.id.update_password_layout);

        EditText fresh = (EditText) screen.findViewById(R.id.newPassword);
        fresh.setText("xzh");
        fresh.setSelection(3);
        // Only the Chinese character is dropped: inserting "密a" after "xzh" gives "xzha".
        fresh.getText().insert(3, "密a");
        assertEquals("xzha", fresh.getText().toString());

        EditText confirm = (EditText) screen.findViewById(R.id.confirmPassword);
        confirm.setText("xzh");
        confirm.setSelection(3);
        // The confirmation field filters the same way: "码2024" inserted after "xzh" gives
        // "xzh2024".
        confirm.getText().insert(3, "码2024");
        assertEquals("xzh2024", confirm.getText().toString());
    }

    @Test
    public void hidingMyInformationIsStoredOnTheServerAndInTheCachedLogin() throws Exception {
        Activity privacy = openPrivacy();
        // The switch's state shows only as its background drawable, so the test reads the resource
        // id the drawable came from; btn_open means the information is shown.
        int shown = shadowOf(privacy.findViewById(R.id.information_disclosure_switch).getBackground()).getCreatedFromResId();
        assertEquals(R.drawable.btn_open, shown);

        privacy.findViewById(R.id.information_disclosure_switch).performClick();
        // One tap sets the flag to "0" in the login info, on the server and in the cached login
        // JSON, and the switch turns to btn_close.
        assertTrue(AppRunner.waitFor(() -> "0".equals(SGWConnectionManager.getLoginInfo().getIsOpenOwnerPrivate()), 5000));
        assertEquals("0", server.profileOf("u1001").get("isOpenOwnerPrivate"));
        assertTrue(SharedPreferencesUtil.getLoginJsonInfo().contains("\"isOpenOwnerPrivate\":\"0\""));
        shown = shadowOf(privacy.findViewById(R.id.information_disclosure_switch).getBackground()).getCreatedFromResId();
        assertEquals(R.drawable.btn_close, shown);

        // A second tap sets "1" again.
        privacy.findViewById(R.id.information_disclosure_switch).performClick();
        assertTrue(AppRunner.waitFor(() -> "1".equals(SGWConnectionManager.getLoginInfo().getIsOpenOwnerPrivate()), 5000));
        assertEquals("1", server.profileOf("u1001").get("isOpenOwnerPrivate"));
    }

    @Test
    public void withoutTheServerTheSwitchStaysAndSaysTheNetworkIsDown() throws Exception {
        Activity privacy = openPrivacy();
        // Stopped after the screen is open, so the switch's request fails.
        server.stop();

        privacy.findViewById(R.id.information_disclosure_switch).performClick();
        assertTrue(AppRunner.waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // On failure the flag stays "1" in memory and in the cached JSON.
        assertEquals("1", SGWConnectionManager.getLoginInfo().getIsOpenOwnerPrivate());
        assertFalse(SharedPreferencesUtil.getLoginJsonInfo().contains("\"isOpenOwnerPrivate\":\"0\""));
        // Replaces the stopped server with a new one on the default port and stores it back in the
        // field.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }
}
