/*
 * Checks the update offer that comes with a login reply, both on the login screen and when the app
 * starts again with a saved session. Each test publishes version 1.0.4 with server.releaseVersion,
 * giving the package path, whether the update is forced, and NOTES. It then logs in or starts the
 * app, waits with Ui.waitForDialog for the dialog text and answers with Ui.tapDialog. Finally it
 * checks which screen comes next and whether the package was kept at the path downloaded gives.
 * The installer check relies on AboutTest.APK and AboutTest.installerIntent.
 */
package com.lanravan.xzh.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.GuidePageActivity;
import com.lanravan.xzh.activity.LoadingActivity;
import com.lanravan.xzh.activity.LoginActivity;
import com.lanravan.xzh.activity.NewsMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An update the login reply offers, on the login screen or at the start. */
public class UpdateAtLoginTest extends AppCase {

    /**
     * Two numbered notes; the first test expects the dialog to show each number and each note on
     * its own line.
     */
    private static final String NOTES = "1. 通讯录支持拼音搜索 2. 修复消息提醒";

    private static File downloaded(Activity screen) {
        // The file a kept download is expected at, in the external cache dir, named from the
        // version and the package name.
        return new File(screen.getExternalCacheDir(), "updateApk/xiangzhanghui_update_1.0.4com.lanravan.xzh.apk");
    }

    @Test
    public void optionalUpdateDeclinedAtLoginLetsTheLoginGoOn() throws Exception {
        // false marks the update optional; the forced test passes true and gets a different dialog
        // text.
        server.releaseVersion("1.0.4", AboutTest.APK, false, NOTES);
        Activity login = AppRunner.login("zhangsan", "123456");

        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(Ui.waitForDialog("发现新版本，是否立即更新？\n1.\n通讯录支持拼音搜索\n2.\n修复消息提醒"));
        Ui.tapDialog("否");
        assertEquals(NewsMainActivity.class, AppRunner.follow(login, 3000).getClass());
    }

    @Test
    public void anImServerOutOfReachAfterTheLoginIsReportedOnTheLoginScreen() throws Exception {
        server.releaseVersion("1.0.4", AboutTest.APK, false, NOTES);
        Activity login = AppRunner.login("zhangsan", "123456");
        assertTrue(Ui.waitForDialog("发现新版本"));
        // Pausing the server before declining makes the login's next step fail to reach it; the
        // test waits up to 20000 for the resultCode_1001111 toast.
        server.pause();
        Ui.tapDialog("否");

        assertTrue(AppRunner.waitFor(() -> login.getString(R.string.resultCode_1001111).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(LoginActivity.class, AppRunner.follow(login, 500).getClass());
        // The server is resumed so it answers again for the rest of the run.
        server.resume();
    }

    @Test
    public void forcedUpdateDeclinedAtLoginClosesTheApp() throws Exception {
        server.releaseVersion("1.0.4", AboutTest.APK, true, NOTES);
        Activity login = AppRunner.login("zhangsan", "123456");

        assertTrue(Ui.waitForDialog("必须更新后才能继续使用"));
        Ui.tapDialog("否");
        // Declining a forced update finishes the login screen, and no other screen is started
        // after it.
        assertTrue(login.isFinishing());
        assertEquals(LoginActivity.class, AppRunner.follow(login, 500).getClass());
    }

    @Test
    public void updateAcceptedAtLoginIsDroppedWhenNotSignedLikeTheApp() throws Exception {
        server.releaseVersion("1.0.4", AboutTest.APK, false, NOTES);
        Activity login = AppRunner.login("zhangsan", "123456");
        assertTrue(Ui.waitForDialog("发现新版本"));
        Ui.tapDialog("是");

        // the server's package is a placeholder, not an APK signed like the installed app
        assertEquals(NewsMainActivity.class, AppRunner.follow(login, 3000).getClass());
        // The package is not signed like the app, so the accepted update leaves no file behind and
        // the login goes on to the main screen.
        assertFalse(downloaded(login).exists());
    }

    @Test
    public void backDuringTheDownloadAtLoginClosesItAndLetsTheLoginGoOnOnce() throws Exception {
        server.releaseVersion("1.0.4", AboutTest.APK, false, NOTES);
        Activity login = AppRunner.login("zhangsan", "123456");
        assertTrue(Ui.waitForDialog("发现新版本"));
        // the package (a request with no gateway name) comes slowly
        server.answerLate("null", 2000);
        Ui.tapDialog("是");
        Dialog download = ShadowDialog.getLatestDialog();
        // A back key needs both the down and the up event for the dialog to handle it.
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertFalse(download.isShowing());
        List<String> started = new ArrayList<>();
        // The condition always returns false, so waitFor runs for the whole 3500 and collects each
        // activity started meanwhile, including any start after the late package reply.
        AppRunner.waitFor(() -> {
            Intent next = shadowOf(login.getApplication()).getNextStartedActivity();
            if (next != null) {
                started.add(next.getComponent().getClassName());
            }
            return false;
        }, 3500);
        // Exactly one start, of the main screen, shows the login goes on once even though the
        // delayed reply comes after back was pressed.
        assertEquals(Collections.singletonList(NewsMainActivity.class.getName()), started);
        assertFalse(downloaded(login).exists());
    }

    @Test
    public void updateThatFailsToDownloadAtTheStartLetsTheLoginGoOn() throws Exception {
        Ui.login("zhangsan", "123456");
        // The first login saved a session, so a start before any release goes to the guide page
        // with no update dialog.
        assertEquals(GuidePageActivity.class, AppRunner.startApp().getClass());
        // The package path names a file the server does not have, so the accepted download fails.
        server.releaseVersion("1.0.4", "apk/not-there.apk", false, NOTES);

        Activity start = AppRunner.startApp();
        assertTrue(Ui.waitForDialog("发现新版本，是否立即更新？"));
        Ui.tapDialog("是");
        assertEquals(NewsMainActivity.class, AppRunner.follow(start, 3000).getClass());
    }

    @Test
    public void updateAcceptedAtTheStartGoesToTheInstaller() throws Exception {
        Ui.login("zhangsan", "123456");
        assertEquals(GuidePageActivity.class, AppRunner.startApp().getClass());
        server.releaseVersion("1.0.4", AboutTest.APK, false, NOTES);

        Activity start = AppRunner.startApp();
        // With a release published, the start stays on the loading screen to offer the update.
        assertEquals(LoadingActivity.class, start.getClass());
        assertTrue(Ui.waitForDialog("发现新版本，是否立即更新？"));
        Ui.tapDialog("是");

        Intent install = AboutTest.installerIntent();
        // The installer is handed the downloaded file itself, which must be non-empty, and the
        // loading screen finishes.
        assertEquals(downloaded(start).getPath(), install.getData().getPath());
        assertTrue(downloaded(start).length() > 0);
        assertTrue(start.isFinishing());
    }
}
