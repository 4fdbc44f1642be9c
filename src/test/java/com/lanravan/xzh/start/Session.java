package com.lanravan.xzh.start;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanravan.xzh.AppRunner;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Start, login and network of the device for the start tests. */
final class Session {

    private Session() {
    }

    /** From the launcher: the screen the splash hands on to. */
    static Activity launch() throws Exception {
        return AppRunner.startApp();
    }

    /** From the launcher through the login screen: the screen reached, or the login screen with its message. */
    static Activity signIn(String loginId, String password) throws Exception {
        return AppRunner.login(loginId, password);
    }

    /** The device loses its network (as the app's ConnectivityManager check sees it). */
    static void networkDown() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
    }
}
