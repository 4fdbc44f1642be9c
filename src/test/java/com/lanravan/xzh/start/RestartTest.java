package com.lanravan.xzh.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.GuidePageActivity;
import com.lanravan.xzh.activity.LoginActivity;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.settings.Ui;
import com.lanravan.xzh.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import io.rong.imlib.RongIMClient;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starting the app again with a login saved by an earlier session, and the
 * rules of that saved login (24 hours; the cached login when offline).
 */
public class RestartTest extends AppCase {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The first start after a login shows the server's guide pictures; Skip leads to the login screen. */
    @Test
    public void guidePicturesShowOnceAndSkipLeadsToLogin() throws Exception {
        Session.signIn("zhangsan", "123456");
        killProcess();

        Activity guide = Session.launch();
        assertEquals(GuidePageActivity.class, guide.getClass());
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.guide_dot)).getChildCount());
        File[] pictures = new File(guide.getFilesDir(), "download/image").listFiles();
        assertEquals(3, pictures.length);

        guide.findViewById(R.id.skip).performClick();
        Activity login = AppRunner.follow(guide, 1000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("zhangsan", text(login, R.id.etLoginId));
    }

    /** With a login saved less than 24 hours ago the app signs in by itself and opens the main screen. */
    @Test
    public void savedLoginSignsInByItself() throws Exception {
        Session.signIn("zhangsan", "123456");
        String firstToken = server.tokenOf("u1001");
        seeTheGuideOnce();
        killProcess();

        Activity main = Session.launch();
        assertEquals(NewsMainActivity.class, main.getClass());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // a new login was made with the saved id and password
        assertNotEquals(firstToken, server.tokenOf("u1001"));
        assertEquals("张三", text(main, R.id.setting_name));
    }

    /** After its process was killed the app logs in again and reconnects the IM: what came meanwhile arrives. */
    @Test
    public void afterTheProcessWasKilledTheAppLogsInAndReconnectsTheIm() throws Exception {
        Session.signIn("zhangsan", "123456");
        seeTheGuideOnce();
        killProcess();
        server.deliver("u1001", "PRIVATE", "u1003", "RC:TxtMsg", "{\"content\":\"报表已经发给你了\"}");

        Activity main = Session.launch();
        assertEquals(NewsMainActivity.class, main.getClass());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        main.findViewById(R.id.bt_first).performClick();
        final ListView conversations = (ListView) main.findViewById(R.id.chat_list);
        assertTrue(AppRunner.waitFor(() -> conversations.getCount() == 1, 20000));
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(main).contains("报表已经发给你了"), 20000));
        assertTrue(server.pendingMessages("u1001").isEmpty());
    }

    /** A session the server ended while the start's update question was open: the IM refuses its token and the login screen opens. */
    @Test
    public void anImTokenRefusedAtTheStartLeadsToTheLoginScreen() throws Exception {
        Session.signIn("zhangsan", "123456");
        seeTheGuideOnce();
        killProcess();
        server.releaseVersion("1.0.4", "apk/xiangzhanghui-1.0.4.apk", false, "");

        Activity start = Session.launch();
        assertTrue(Ui.waitForDialog("发现新版本"));
        URL logout = new URL("http://api.example:7788/xzhweb/interface/logout?token=" + server.tokenOf("u1001"));
        assertEquals(200, ((HttpURLConnection) logout.openConnection()).getResponseCode());
        Ui.tapDialog("否");
        assertEquals(LoginActivity.class, AppRunner.follow(start, 3000).getClass());
    }

    /** The login is saved for 24 hours; an older one clears the password and asks for it on the login screen. */
    @Test
    public void savedLoginOlderThan24HoursAsksForThePasswordAgain() throws Exception {
        long before = System.currentTimeMillis();
        Session.signIn("zhangsan", "123456");
        long saved = SharedPreferencesUtil.getSavedTime();
        assertTrue(saved >= before + DAY && saved <= System.currentTimeMillis() + DAY);
        String firstToken = server.tokenOf("u1001");
        killProcess();
        // what the app stored at a login 24 hours and a minute ago
        SharedPreferencesUtil.saveLoginIdAndPass("zhangsan", "123456", System.currentTimeMillis() - 60000);

        Activity login = Session.launch();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("zhangsan", text(login, R.id.etLoginId));
        assertEquals("", text(login, R.id.etPwd));
        assertEquals("", SharedPreferencesUtil.getSavedPassword());
        assertEquals(firstToken, server.tokenOf("u1001"));
    }

    /** Offline, the app signs in with the login cached by the last session, without asking the server. */
    @Test
    public void offlineTheCachedLoginOpensTheMainScreen() throws Exception {
        Session.signIn("zhangsan", "123456");
        String firstToken = server.tokenOf("u1001");
        seeTheGuideOnce();
        killProcess();
        Session.networkDown();

        Activity main = Session.launch();
        assertEquals(NewsMainActivity.class, main.getClass());
        assertEquals("张三", text(main, R.id.setting_name));
        assertEquals(firstToken, server.tokenOf("u1001"));
    }

    /**
     * As Android kills the app's process: what lives in memory (AppCase's reset of the static
     * singletons and of the IM connection) goes, preferences, database and files stay, and the
     * next start creates the Application again. The back end runs on, so AppCase's reset is given
     * a spare server to stop. Activity objects of the old "process" stay in memory, unused.
     */
    private void killProcess() throws Exception {
        StubServer backEnd = server;
        server = StubServer.start(0);
        endProcess();
        server = backEnd;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The first start after a login shows the guide; Skip leads to the login screen. */
    private void seeTheGuideOnce() throws Exception {
        killProcess();
        Activity guide = Session.launch();
        assertEquals(GuidePageActivity.class, guide.getClass());
        guide.findViewById(R.id.skip).performClick();
        AppRunner.follow(guide, 500);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
