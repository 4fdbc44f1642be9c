package com.lanravan.xzh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravan.xzh.activity.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as the system would: the manifest's launcher first, then each activity it starts. */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the LAUNCHER activity of the manifest and follows the screens it opens until one stays. */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        Intent start = new Intent(launcher).setClassName(app, found.get(0).activityInfo.name);
        Activity screen = follow(start(start), 1000);
        if (screen instanceof LoadingActivity) {
            handsOn();
            screen = follow(screen, 1000);
        }
        return screen;
    }

    /** From the start: types the id and password on the login screen, taps Login and follows on. */
    public static Activity login(String loginId, String password) throws Exception {
        Activity screen = startApp();
        type(screen, R.id.etLoginId, loginId);
        type(screen, R.id.etPwd, password);
        screen.findViewById(R.id.btnComplete).performClick();
        handsOn();
        return follow(screen, 1000);
    }

    /** Waits (30 s at most: a busy machine is slow) until the app opens another screen or shows a message. */
    private static void handsOn() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null, 30000);
    }

    /** Focuses a text field of the screen, as a tap would, and types into it. */
    public static void type(Activity screen, int id, String text) {
        TextView field = (TextView) screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /** Opens each activity that the current one starts, until none is started for the time given. */
    public static Activity follow(Activity current, long quietMs) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long quietUntil = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < quietUntil) {
            idle();
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                quietUntil = System.currentTimeMillis() + quietMs;
            } else {
                Thread.sleep(20);
            }
        }
        return current;
    }

    /** Runs the main looper until the condition holds (background threads keep running meanwhile). */
    public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * As Android kills the app's process: what lives in memory goes (AppCase's reset of the static
     * singletons and of the IM connection; a spare server takes its stop, the back end runs on),
     * preferences, database and files stay, and the Application is created again.
     */
    public static void killProcess(AppCase test) throws Exception {
        server.StubServer backEnd = test.server;
        test.server = server.StubServer.start(0);
        test.endProcess();
        test.server = backEnd;
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on the screen, one line per visible text view. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The texts a person sees in one view (a list row, a grid cell), one line per visible text view. */
    public static String viewText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
