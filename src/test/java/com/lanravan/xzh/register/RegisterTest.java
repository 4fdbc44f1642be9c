/*
 * Tests the registration screen reached from the login screen: sending the SMS code, checking the
 * form fields, and registering. tap clears Robolectric's toast record before each click so it
 * returns only the toast that click brings, or null if none appears in time. fill types all six
 * fields. PENDING is the server's pending-audit list, read after a submit to see what was, or
 * wasn't, stored.
 */
package com.lanravan.xzh.register;

import android.app.Activity;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.RegistActivity;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Get an SMS code to register and register a new account: Start ▸ Login ▸ register. */
public class RegisterTest extends AppCase {

    /**
     * A number not yet registered; 13805710002 belongs to an existing account and is refused.
     */
    private static final String PHONE = "13905718826";
    static final String PENDING = "http://api.example:7788/xzhweb/registerInterface/interface/examineAndVerify?page=1&rows=10";

    private static Activity openRegister() throws Exception {
        Activity regist = Ui.open(AppRunner.startApp(), R.id.tv_regist);
        assertEquals(RegistActivity.class, regist.getClass());
        return regist;
    }

    /** Taps a view and waits for the toast it brings (after the server's reply if it asks one). */
    private static String tap(Activity regist, int id) throws Exception {
        // Without this reset, a toast left over from an earlier tap would end the wait at once.
        ShadowToast.reset();
        regist.findViewById(id).performClick();
        // The wait's result isn't asserted; if no toast comes, tap returns null and the caller's
        // assertEquals fails there.
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    static void fill(Activity regist, String name, String phone, String code, String pwd, String company, String job) {
        AppRunner.type(regist, R.id.et_name, name);
        AppRunner.type(regist, R.id.et_phone, phone);
        AppRunner.type(regist, R.id.et_yzm, code);
        AppRunner.type(regist, R.id.et_pwd, pwd);
        AppRunner.type(regist, R.id.et_co, company);
        AppRunner.type(regist, R.id.et_work, job);
    }

    @Test
    public void codeIsSentOnlyToAWellFormedNewNumberAndTheButtonCountsDown() throws Exception {
        Activity regist = openRegister();

        // Ten digits, one short of a mobile number, so the format check refuses it before asking
        // the server.
        AppRunner.type(regist, R.id.et_phone, "1390571882");
        assertEquals("请填入正确的手机号！", tap(regist, R.id.tv_get_yzm));
        AppRunner.type(regist, R.id.et_phone, "13805710002");
        assertEquals("该号码已注册", tap(regist, R.id.tv_get_yzm));
        // Refusing a registered number must not send it a code.
        assertNull(server.lastSmsCodeTo("13805710002"));

        AppRunner.type(regist, R.id.et_phone, PHONE);
        assertEquals("验证码成功发送到手机上", tap(regist, R.id.tv_get_yzm));
        assertTrue(server.lastSmsCodeTo(PHONE).matches("\\d{6}"));
        TextView button = (TextView) regist.findViewById(R.id.tv_get_yzm);
        // During the countdown the button shows the remaining seconds and can't be clicked.
        assertTrue(AppRunner.waitFor(() -> button.getText().toString().endsWith("秒"), 3000));
        assertFalse(button.isClickable());
    }

    @Test
    public void registeringNeedsTheCodeSentAndLeavesTheUserPending() throws Exception {
        Activity regist = openRegister();
        // Every field is filled except the code, so the empty-code check is the one that fires.
        fill(regist, "周敏", PHONE, "", "zhoumin88", "企业服务部", "财务主管");
        assertEquals("验证码为空", tap(regist, R.id.btn_regist));

        // Only the code that gets sent matters here; the toast is not checked.
        tap(regist, R.id.tv_get_yzm);
        String code = server.lastSmsCodeTo(PHONE);
        // Never equals the real code: 111111 if it is 000000, otherwise 000000.
        AppRunner.type(regist, R.id.et_yzm, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", tap(regist, R.id.btn_regist));
        // A wrong code keeps the screen open so the user can retry.
        assertFalse(regist.isFinishing());

        AppRunner.type(regist, R.id.et_yzm, code);
        assertEquals("注册成功", tap(regist, R.id.btn_regist));
        assertTrue(regist.isFinishing());
        String pending = Ui.http(PENDING);
        // The pending entry holds what was typed, plus an orgList matching the typed company name
        // to org 130.
        assertTrue(pending, pending.contains("\"realName\":\"周敏\",\"mobile\":\"13905718826\",\"orgName\":\"企业服务部\","
                + "\"positionName\":\"财务主管\",\"orgList\":{\"orgId\":130,\"orgName\":\"企业服务部\"}"));
    }

    @Test
    public void phoneCodeAndPasswordAreCheckedInOrderBeforeSending() throws Exception {
        Activity regist = openRegister();

        // Only the name is filled, so each later step fills one more field. The checks come in the
        // order phone empty, phone format, code empty, password empty, and the password check
        // fires although company and job are still blank.
        fill(regist, "周敏", "", "", "", "", "");
        assertEquals("手机号为空", tap(regist, R.id.btn_regist));
        AppRunner.type(regist, R.id.et_phone, "1390571882");
        assertEquals("手机号格式不对", tap(regist, R.id.btn_regist));
        AppRunner.type(regist, R.id.et_phone, PHONE);
        assertEquals("验证码为空", tap(regist, R.id.btn_regist));
        AppRunner.type(regist, R.id.et_yzm, "123456");
        assertEquals("密码为空", tap(regist, R.id.btn_regist));
        // None of the refused submits reached the server.
        assertFalse(Ui.http(PENDING).contains(PHONE));
    }
}
