package com.lanravan.xzh.utils;

import android.util.Log;

/**
 * Debug logging of the enterprise screens.
 */
public class LogUtils {

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Prints to standard output.
     */
    public static void sys(String msg) {
        System.out.println(msg);
    }
}
