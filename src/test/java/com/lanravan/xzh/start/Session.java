package com.lanravan.xzh.start;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanravan.xzh.AppRunner;
import com.lanravan.xzh.R;
import com.lanravan.xzh.activity.LoadingActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start and login of the app that wait for the app rather than for a fixed quiet time: a login
 * with its follow-up requests can take longer than AppRunner's 3 s on a busy machine.
 */
final class Session {

    private static final long SLOW = 30000;

    private Session() {
    }

    /** From the launcher: the screen the splash hands on to. */
    static Activity launch() throws Exception {
        Activity screen = AppRunner.startApp();
        if (screen instanceof LoadingActivity) {
            handsOn();
            screen = AppRunner.follow(screen, 1000);
        }
        return screen;
    }

    /** From the launcher through the login screen: the screen reached, or the login screen with its message. */
    static Activity signIn(String loginId, String password) throws Exception {
        Activity login = launch();
        AppRunner.type(login, R.id.etLoginId, loginId);
        AppRunner.type(login, R.id.etPwd, password);
        login.findViewById(R.id.btnComplete).performClick();
        handsOn();
        return AppRunner.follow(login, 1000);
    }

    /** The device loses its network (as the app's ConnectivityManager check sees it). */
    static void networkDown() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
    }

    /** Waits until the app opens another screen or shows a message. */
    private static void handsOn() throws Exception {
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null, SLOW);
    }
}
