package com.lanravan.xzh;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Starts the app under Robolectric against the stub back end and prints what its screen shows:
 * mvn -q test -Dtest=AppLauncher (surefire's default includes skip this class otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(7788);
        try {
            Activity screen = AppRunner.startApp();
            System.out.println(AppRunner.screenText(screen));
        } finally {
            server.stop();
        }
    }
}
