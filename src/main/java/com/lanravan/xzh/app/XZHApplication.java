package com.lanravan.xzh.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.lanravan.xzh.chat.SGWChat;
import com.lanravan.xzh.chat.SGWChatManager;
import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.common.EncryptProvider;
import com.lanravan.xzh.common.WebUrlProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import io.rong.imlib.RongIMClient;

/**
 * The app's Application: sets up the chat layer, the IM client and the image loader before the
 * first screen, and carries the messages being forwarded between screens.
 */
public class XZHApplication extends Application {

    /**
     * Messages picked for forwarding in ChattingActivity, read by ChatForwardActivity.
     */
    private List<SGWMessage> forwardMessages;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Manifest receivers (the push receiver) read SGWChat's context as they are created, which
        // may come before onCreate.
        SGWChat.init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The IM SDK may start helper processes; the app itself is set up only in the main one.
        if (!getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
            return;
        }

        // The handler must be set before SGWChat.init, which installs it.
        CrashHandler.getInstance().init(getApplicationContext(), null);
        SGWChat.setUncaughtExceptionHandler(CrashHandler.getInstance());
        SGWChat.init(getApplicationContext());
        SGWChat.setWebUrlProvider(new WebUrlProvider());
        SGWChat.setEncryptProvider(new EncryptProvider());

        RongIMClient.init(this);
        RongIMClient.setOnReceiveMessageListener(SGWChatManager.getInstance());
        RongIMClient.setConnectionStatusListener(SGWChatManager.getInstance());
        RongIMClient.setReadReceiptListener(SGWChatManager.getInstance());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    /**
     * Name of the process this code runs in, or null when the system does not list it.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public List<SGWMessage> getForwardMessages() {
        return forwardMessages;
    }

    public void setForwardMessages(List<SGWMessage> forwardMessages) {
        this.forwardMessages = forwardMessages;
    }

    public void clearForwardMessages() {
        forwardMessages = null;
    }
}
