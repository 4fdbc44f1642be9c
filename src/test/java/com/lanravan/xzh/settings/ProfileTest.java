/*
 * Drives the profile screen reached from the Settings tab and checks what it shows and how each of
 * its rows changes a field of user u1001. Every test starts with openProfile, taps a row by its
 * exact text through Ui.tapRow and takes the screen that follows. It acts there, then passes that
 * screen's result back with Ui.returnResult before checking the profile screen and the server's
 * stored profile. The portrait test plays the camera app by writing a JPEG into the file the
 * intent names. The e-mail test plays the web page by posting its forms itself and calling the
 * bridge, since the WebView runs no script.
 */
package com.lanravan.xzh.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.PersonalInfoActivity;
import com.lanravan.xzh.activity.ShearPictureActivity;
import com.lanravan.xzh.activity.UpdPersonalInfoActivity;
import com.lanravan.xzh.activity.WebviewActivity;
import com.lanravan.xzh.chat.SGWConnectionManager;
import com.lanravan.xzh.gallery.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile, portrait, e-mail, landline and address (Main ▸ Settings ▸ my name). */
public class ProfileTest extends AppCase {

    /**
     * Logs in, shows the Settings tab through Ui.settingsTab, taps the portrait layout and returns
     * whatever screen Ui.open follows to; callers check its class.
     */
    private Activity openProfile() throws Exception {
        return Ui.open(Ui.settingsTab(), R.id.setting_portrait_layout);
    }

    /**
     * The cast assumes the profile list is a ListView; Ui.tapRow itself takes any AdapterView.
     */
    private static ListView rows(Activity profile) {
        return (ListView) profile.findViewById(R.id.myprofile_list);
    }

    @Test
    public void profileShowsMyRecordAndTheMobileRowIsNotEditable() throws Exception {
        Activity profile = openProfile();

        assertEquals(PersonalInfoActivity.class, profile.getClass());
        String text = AppRunner.screenText(profile);
        // Each value is searched as a substring of the whole screen text, so neither the row nor
        // the order in which they appear matters.
        for (String shown : new String[] {"张三", "项目一科", "科长", "13805710001", "zhangsan@xzh.example",
            "0571-87650001", "杭州市上城区香樟路1号302室"}) {
            // The value itself is the failure message, so a failing run names the missing value.
            assertTrue(shown, text.contains(shown));
        }
        Ui.tapRow(rows(profile), "手机");
        // getNextStartedActivity returns null only if nothing was started since the last read, so
        // any editor opened by the mobile row fails here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void portraitFromTheCameraIsCutAndUploaded() throws Exception {
        Activity profile = openProfile();
        Ui.tapRow(rows(profile), "头像");
        // Item 0 of the portrait dialog is the camera choice; with storage not mounted it must
        // stop at a toast and start no camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRunner.idle();
        assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());

        // With external storage mounted, the same choice goes on to start the capture intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's media provider: the framework has the camera's target file scanned as the
        // intent leaves the app; the store hands back the file's content URI
        Device.install();
        Ui.tapRow(rows(profile), "头像");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRunner.idle();
        // Reading the started intent consumes it, so later reads see only newer starts.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app takes the picture into the file it was given
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(Device.fileOf(photo))) {
            // A 320 by 240 bitmap compressed as JPEG at quality 90 gives a real, non-empty image
            // file for the cut screen to load.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because the camera writes to EXTRA_OUTPUT and the app
        // must read the picture from that file.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Activity cut = AppRunner.follow(profile, 300);
        assertEquals(ShearPictureActivity.class, cut.getClass());
        // Selecting the shear item does the cut; Ui.returnResult then throws if the cut screen has
        // not finished.
        cut.onOptionsItemSelected(new RoboMenuItem(R.id.shear_btn));
        Ui.returnResult(profile, cut);

        // The upload ends off the main thread, so the success toast is polled for with a wait of
        // 5000.
        assertTrue(AppRunner.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String portrait = (String) server.profileOf("u1001").get("portraitUrl");
        // The stored path is a server-relative path with the user id in its name; the next line
        // fetches it from the server and requires a non-empty body.
        assertTrue(portrait, portrait.startsWith("/upload/portrait/u1001_"));
        assertTrue(Ui.http("http://api.example:7788" + portrait).length() > 0);
    }

    @Test
    public void emailIsChangedOnTheWebPageAndReadBack() throws Exception {
        Activity profile = openProfile();
        Ui.tapRow(rows(profile), "邮箱");
        Activity page = AppRunner.follow(profile, 300);
        assertEquals(WebviewActivity.class, page.getClass());
        String url = Ui.loadedUrl(page);
        assertEquals("http://api.example:7788/xzhweb/modEmailPage?userId=u1001", url);
        // The served page must post to modEmail, the address the posts below use.
        assertTrue(Ui.http(url).contains("/xzhweb/modEmail'"));

        // what the page's script posts, then its call of the app's bridge
        assertTrue(Ui.http("http://api.example:7788/xzhweb/modEmail", "userId", "u1001", "email", "zhangsan.xzh.example")
                .contains("1001002"));
        // The first post carries an address with no at sign and its reply must contain code
        // 1001002; this well-formed one must get the quoted code "0" before the bridge is called.
        assertTrue(Ui.http("http://api.example:7788/xzhweb/modEmail", "userId", "u1001", "email", "zs@hz.example")
                .contains("\"0\""));
        // No arguments, so Ui.callPage looks up a declared complete() with no parameters on the
        // bridge object.
        Ui.callPage(page, "complete");
        Ui.returnResult(profile, page);

        // The profile screen reloads after the web screen returns, so the new address shows only
        // after the wait; the next line checks that the login info kept in memory was updated too.
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(profile).contains("zs@hz.example"), 5000));
        assertEquals("zs@hz.example", SGWConnectionManager.getLoginInfo().getEmail());
    }

    @Test
    public void landlineMustLookLikeAnAreaCodeAndNumber() throws Exception {
        Activity profile = openProfile();
        Ui.tapRow(rows(profile), "固定电话");
        Activity edit = AppRunner.follow(profile, 300);
        assertEquals(UpdPersonalInfoActivity.class, edit.getClass());

        AppRunner.type(edit, R.id.upd_content_id, "87650001");
        Ui.tapToolbarRight(edit);
        // A number without an area code and hyphen is refused by a toast on the edit screen.
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());

        AppRunner.type(edit, R.id.upd_content_id, "0571-88886666");
        Ui.tapToolbarRight(edit);
        // The edit screen finishes only after the server accepts the save, so it is polled with a
        // wait of 5000.
        assertTrue(AppRunner.waitFor(edit::isFinishing, 5000));
        Ui.returnResult(profile, edit);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.screenText(profile).contains("0571-88886666"));
        assertEquals("0571-88886666", server.profileOf("u1001").get("telephone"));
    }

    @Test
    public void landlineSavedAfterTheSessionEndedAsksToLogInAgain() throws Exception {
        Activity profile = openProfile();
        Ui.tapRow(rows(profile), "固定电话");
        Activity edit = AppRunner.follow(profile, 300);
        // Logging out with u1001's token on the server ends the session while the edit screen is
        // still open.
        Ui.http("http://api.example:7788/xzhweb/interface/logout", "token", server.tokenOf("u1001"));

        AppRunner.type(edit, R.id.upd_content_id, "0571-88886666");
        Ui.tapToolbarRight(edit);
        assertTrue(AppRunner.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // On the expired-session reply the edit screen stays open, and the next line shows the
        // fixture number was kept.
        assertFalse(edit.isFinishing());
        assertEquals("0571-87650001", server.profileOf("u1001").get("telephone"));
    }

    @Test
    public void addressRefusesSemicolonsAndLongText() throws Exception {
        Activity profile = openProfile();
        Ui.tapRow(rows(profile), "地址");
        Activity edit = AppRunner.follow(profile, 300);

        AppRunner.type(edit, R.id.upd_content_id, "杭州市香樟路8号;9号");
        Ui.tapToolbarRight(edit);
        // A semicolon is refused with a toast, and the screen stays open.
        assertEquals("不能输入分号", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        EditText field = (EditText) edit.findViewById(R.id.upd_content_id);
        // This text is exactly 30 characters, the most the field takes.
        field.setText("杭州市上城区香樟路8号香樟汇大厦东楼十二层一二零八室至一二零");
        field.setSelection(field.length());
        // Inserting at the cursor, which the previous line put at the end, would make 31
        // characters; the field refuses it with the toast and keeps the 30.
        field.getText().insert(field.getSelectionStart(), "一");
        assertEquals("最多输入30个文字", ShadowToast.getTextOfLatestToast());
        assertEquals("杭州市上城区香樟路8号香樟汇大厦东楼十二层一二零八室至一二零", field.getText().toString());

        field.setText("杭州市上城区香樟路8号");
        Ui.tapToolbarRight(edit);
        // A short address with no semicolon is saved on the server, after which the edit screen
        // finishes.
        assertTrue(AppRunner.waitFor(edit::isFinishing, 5000));
        Ui.returnResult(profile, edit);
        assertTrue(AppRunner.screenText(profile).contains("杭州市上城区香樟路8号"));
        assertEquals("杭州市上城区香樟路8号", server.profileOf("u1001").get("address"));
    }
}
