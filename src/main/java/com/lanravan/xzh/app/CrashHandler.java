/*
 * Logs every uncaught exception through SGWLog as a crash report: the thread's id and name, the
 * thread's own stack frames, and then the throwable's full trace. One shared instance is created
 * lazily by getInstance. init stores a context and a service, but uncaughtException reads neither
 * of them, so logging works whether or not init was called.
 */
package com.lanravan.xzh.app;

import android.app.Service;
import android.content.Context;

import com.lanravan.xzh.chat.log.SGWLog;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 单例模式
    private static CrashHandler crashHandler;

    private Service mService;
    private Context mContext;

    private CrashHandler() {

    }

    /**
     * Synchronized so that two threads calling it at the same moment cannot each create their own
     * instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    /**
     * 初始化
     */
    public void init(Context context, Service service) {
        mContext = context;
        mService = service;
    }

    /**
     * It logs and then returns. Nothing here passes the throwable to another handler or stops the
     * process.
     */
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        SGWLog.e("！！程序崩溃！！");
        SGWLog.e("线程ID:" + t.getId());
        SGWLog.e("线程名称:" + t.getName());
        SGWLog.e("调用栈信息:");
        // These are the frames of the thread as they stand when the handler runs, which can differ
        // from the throwable's trace logged below.
        SGWLog.e("\t" + getStack(t.getStackTrace()));
        SGWLog.e("异常信息:");
        SGWLog.e("\t" + SGWLog.getStackTraceString(ex));
    }

    /**
     * Appends each frame followed by a newline, so the result ends with a newline. An empty array
     * gives an empty string.
     */
    private static String getStack(StackTraceElement[] stacks) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < stacks.length; i++) {
            StackTraceElement element = stacks[i];
            sb.append(element.toString() + "\n");
        }
        return sb.toString();
    }
}
