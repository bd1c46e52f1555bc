/*
 * Installs itself as the default handler for uncaught exceptions on all threads. init stores the
 * context and the CrashInfoProvider and remembers the previous default handler. On a crash,
 * handleException prints the trace, passes it to AppUtils.reportCrash with the provider, waits one
 * second and kills the process. If the process is still running afterwards, uncaughtException ends
 * it with System.exit(16).
 */
package com.meltavex.tcamera.android.utils;

import android.content.Context;

import com.meltavex.tcamera.android.base.TCameraApplication;

/**
 * 通过设置Thread.UncaughtExceptionHandler来自定义应用崩溃时的处理：
 * 记录异常信息后结束进程.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashInfoProvider callback;
    private Context context;
    private static CrashHandler instance;

    // 单例模式 获取对象
    public static CrashHandler getInstance() {
        // Lazy creation without synchronization; it relies on init being called once, early, from
        // a single thread.
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private boolean handleException(Throwable current) {
        if (null != current) {
            current.printStackTrace();
            // Reports through the application context from TCameraApplication, not the context
            // stored by init.
            AppUtils.reportCrash(TCameraApplication.getContext(), current, callback);
            try {
                // 暂停1秒钟
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return true;
    }

    /**
     * 初始化，将当前实例设置为系统默认的异常处理器
     */
    public void init(Context context, CrashInfoProvider callback) {
        this.context = context;
        this.callback = callback;
        // The previous default handler must be read before this instance replaces it, otherwise it
        // would be lost.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 将当前实例设置为系统默认的异常处理器
    }

    /**
     * 当异常发生时，回调此函数处理异常信息
     */
    @Override
    public void uncaughtException(Thread current, Throwable throwable) {
        // handleException returns true in every case, so control reaches System.exit(16) whenever
        // killProcess has not already ended the process.
        if (!handleException(throwable) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(current, throwable);
        } else {
            System.exit(16);
        }
    }

}
