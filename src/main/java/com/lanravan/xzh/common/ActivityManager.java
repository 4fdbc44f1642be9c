package com.lanravan.xzh.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanravan.xzh.activity.LoadingActivity;
import com.lanravan.xzh.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the app's open activities (the base activities add and remove themselves), used to
 * close several screens at once.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Closes every screen above the bottom one (the main screen), so the user lands back on it.
     */
    public void back() {
        List<Activity> toFinish;
        synchronized (this) {
            toFinish = activityStack.size() > 1
                    ? new ArrayList<Activity>(activityStack.subList(1, activityStack.size()))
                    : new ArrayList<Activity>();
        }
        finish(toFinish);
    }

    /**
     * Returns from the given screen to the bottom of the stack, closing it and every screen above
     * the bottom one.
     */
    public void back2Top(Activity activity) {
        back();
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Closes every screen and opens the login screen.
     */
    public void back2Login(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        finishAll();
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Restarts the app through the loading screen, which logs in again with the saved account;
     * used when the process was killed and the login state is gone.
     */
    public void turn2AutomaticLogin(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        finishAll();
    }

    /**
     * Closes every screen, which ends the app's UI.
     */
    public void exitApp() {
        finishAll();
    }

    private void finishAll() {
        List<Activity> toFinish;
        synchronized (this) {
            toFinish = new ArrayList<Activity>(activityStack);
        }
        finish(toFinish);
    }

    private void finish(List<Activity> activities) {
        // Each finished activity removes itself in onDestroy.
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
