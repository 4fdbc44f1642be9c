/*
 * Tests the feedback page, the about screen with its introduction page, and the update check, all
 * opened from the Settings tab. As on other web pages, the test plays the feedback page's script
 * by posting to the stub server and then calls the page's bridge. The update tests publish a
 * release on the stub server and follow the dialog either to a download handed to the installer,
 * found by installerIntent, or to the app closing. Tests that stop the server start a new one on
 * the default port before they end.
 */
package com.lanravan.xzh.settings;

import android.app.Activity;
import android.content.Intent;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.SettingAboutActivity;
import com.lanravan.xzh.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Send feedback, about and introduction, check for an update by hand. */
public class AboutTest extends AppCase {

    /**
     * Used both to publish the release and to find the expected bytes under stubs/server/files.
     */
    static final String APK = "apk/xiangzhanghui-1.0.4.apk";

    @Test
    public void feedbackIsSentFromItsPageAndKeptByTheServer() throws Exception {
        Activity page = Ui.open(Ui.settingsTab(), R.id.setting_feedback);
        assertEquals(WebviewActivity.class, page.getClass());
        assertTrue(AppRunner.screenText(page).contains("意见反馈"));
        String url = Ui.loadedUrl(page);
        // The page is opened for the logged-in user u1001.
        assertEquals("http://api.example:7788/xzhweb/feedback?userId=u1001", url);
        assertTrue(Ui.http(url).contains("/xzhweb/feedback/submit"));

        // the page's script posts the form, then calls the app's bridge
        String submit = "http://api.example:7788/xzhweb/feedback/submit";
        // Content of only spaces is rejected with 1001002 and is not stored, as the last assertion
        // shows.
        assertTrue(Ui.http(submit, "userId", "u1001", "content", "  ").contains("1001002"));
        assertTrue(Ui.http(submit, "userId", "u1001", "content", "希望通讯录能按拼音首字母搜索").contains("\"0\""));
        Ui.callPage(page, "complete");

        // The bridge's complete call closes the feedback page.
        assertTrue(page.isFinishing());
        assertEquals(Collections.singletonList("希望通讯录能按拼音首字母搜索"), server.feedbackOf("u1001"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheIntroduction() throws Exception {
        Activity about = Ui.open(Ui.settingsTab(), R.id.setting_about);
        assertEquals(SettingAboutActivity.class, about.getClass());
        // The app reports 1.0.3, so the 1.0.4 release published in the update tests counts as
        // newer.
        assertTrue(AppRunner.screenText(about).contains("香樟汇V1.0.3"));

        about.findViewById(R.id.systemDebug).performClick();
        // The debug entry starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        Activity intro = Ui.open(about, R.id.Introduction);
        assertTrue(AppRunner.screenText(intro).contains("介绍"));
        String url = Ui.loadedUrl(intro);
        assertEquals("http://api.example:7788/xzhweb/sysDirector?clientType=0", url);
        assertTrue(Ui.http(url).contains("香樟汇是企业服务中心的移动办公平台"));
    }

    @Test
    public void updateCheckSaysLatestThenDownloadsTheNewVersionForTheInstaller() throws Exception {
        Activity about = Ui.open(Ui.settingsTab(), R.id.setting_about);
        about.findViewById(R.id.Update).performClick();
        // Before any newer release is published, the check only says the app is current.
        assertTrue(AppRunner.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // The third argument is false here and gives the optional-update dialog; true in the
        // forced-update test gives the must-update dialog.
        server.releaseVersion("1.0.4", APK, false, "1. 通讯录支持拼音搜索 2. 修复消息提醒");
        about.findViewById(R.id.Update).performClick();
        assertTrue(Ui.waitForDialog("发现新版本，是否立即更新？"));
        assertTrue(Ui.dialogText().contains("通讯录支持拼音搜索"));
        Ui.tapDialog("是");

        Intent install = installerIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/" + APK).toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void declinedForcedUpdateClosesTheApp() throws Exception {
        Activity main = Ui.settingsTab();
        Activity about = Ui.open(main, R.id.setting_about);
        server.releaseVersion("1.0.4", APK, true, "");

        about.findViewById(R.id.Update).performClick();
        assertTrue(Ui.waitForDialog("必须更新后才能继续使用"));
        Ui.tapDialog("否");

        assertTrue(about.isFinishing());
        // Declining a forced update finishes both the about screen and the main activity under it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckWithoutTheServerSaysTheNetworkIsWeak() throws Exception {
        Activity about = Ui.open(Ui.settingsTab(), R.id.setting_about);
        // Stopped after the about screen is open, so the check's request fails.
        server.stop();

        about.findViewById(R.id.Update).performClick();
        assertTrue(AppRunner.waitFor(() -> "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Replaces the stopped server with a new one on the default port and stores it back in the
        // field.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    /** Waits for the app to hand a file to the system's package installer. */
    static Intent installerIntent() throws Exception {
        // A one-slot array, because the lambda can't assign a local; it holds the first view
        // intent seen.
        Intent[] found = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> {
            // Each poll takes the next started activity off Robolectric's queue, so intents other
            // than view intents are thrown away while waiting.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 8000));
        return found[0];
    }
}
