/*
 * Keeps process-wide SDK settings in static fields: database name and version, the auto-login
 * flag, encryption and web URL providers, an uncaught-exception handler, and the Context captured
 * by init. Setters and getters read and write these fields directly, without synchronization. Call
 * order matters only for the exception handler, which has to be set before init because init is
 * where it gets installed.
 */
package com.lanravan.xzh.chat;

import android.content.Context;
import android.os.Build;

import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.provider.SGWEncryptProvider;
import com.lanravan.xzh.provider.SGWWebUrlProvider;

public final class SGWChat {

    /**
     * The SDK level logged by init and returned by getVersion; no setter changes it.
     */
    private static int version = 1;
    private static Context mContext;
    private static SGWEncryptProvider encryptProvider;
    private static Thread.UncaughtExceptionHandler expHandler;
    private static SGWWebUrlProvider webUrlProvider;

    private static String dbName = "SGWChat.sqlite";
    /**
     * Default database version; setDbVersion replaces it.
     */
    private static int dbVersion = 4;

    private static boolean autoLogin = true;

    private SGWChat() {
    }

    /**
     * 初始化
     *
     * @param context application的context，非activity的context
     */
    public static void init(Context context) {
        // Stored as given; getContext returns null until init has run.
        mContext = context;
        // A handler set after init is never installed, since only init calls
        // setDefaultUncaughtExceptionHandler; when none is set, the existing default handler stays
        // in place.
        if (expHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(expHandler);
        }
        SGWLog.i("SGW SDK level is " + version);
        SGWLog.i("Android API level is " + Build.VERSION.SDK_INT);
    }

    public static int getVersion() {
        return version;
    }

    /**
     * 是否启用自动登录，默认启用
     */
    public static void setAutoLogin(boolean auto) {
        autoLogin = auto;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * 设置异常处理器，init 时通过 setDefaultUncaughtExceptionHandler 生效
     */
    public static void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler exp) {
        expHandler = exp;
    }

    /**
     * 加解密接口
     */
    public static void setEncryptProvider(SGWEncryptProvider provider) {
        encryptProvider = provider;
    }

    public static SGWEncryptProvider getEncryptProvider() {
        return encryptProvider;
    }

    /**
     * 获取Android Context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 指定数据库名，默认SGWChat.sqlite
     */
    public static void setDbName(String name) {
        dbName = name;
    }

    public static String getDbName() {
        return dbName;
    }

    /**
     * 数据库版本控制，用于升级更新
     */
    public static void setDbVersion(int dbVer) {
        dbVersion = dbVer;
    }

    public static int getDbVersion() {
        return dbVersion;
    }

    public static SGWWebUrlProvider getWebUrlProvider() {
        return webUrlProvider;
    }

    public static void setWebUrlProvider(SGWWebUrlProvider webUrlProvider) {
        SGWChat.webUrlProvider = webUrlProvider;
    }
}
