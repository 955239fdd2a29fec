/*
 * Catches uncaught exceptions so that they are logged instead of ending the process. Main-thread
 * messages run inside a nested Looper.loop() that restarts after each throw, and other threads
 * report through the default uncaught-exception handler. uninstall() restores the earlier default
 * handler and posts a marker exception that ends the nested loop.
 */
package com.jalnenor.weather.utils;

import android.os.Handler;
import android.os.Looper;

import com.jalnenor.weather.network.util.log.TLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 作用：捕获并记录主线程及其他线程未处理的异常
 * 使用只需要
 *      在APPlication中添加
 *         {@code
 *                CrashUtil.install();
 *         }
 *
 */
public class CrashUtil {
    private static final String TAG="CrashUtil";
    //异常捕获
    private static ExceptionHandler handler = (thread, throwable) -> {
        // A failure during logging is caught so that the crash handler itself never throws.
        try {
            TLog.e(TAG,CrashUtil.getStackTrace(throwable));
        } catch (Throwable e) {
            TLog.e(TAG,e.getMessage());
        }
    };
    //install 之前的默认异常处理，uninstall 时恢复
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * 自定义异常处理
     */
    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable e);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        try {
            // The trace is written into a StringWriter, and the finally block closes the writer
            // even if printing fails.
            throwable.printStackTrace(printWriter);
            return stringWriter.toString();
        } finally {
            printWriter.close();
        }
    }

    /**
     * 禁止外部实例化
     */
    private CrashUtil() {
    }

    public synchronized static void install() {
        // The posted runnable starts a nested loop that dispatches all later main-thread messages.
        // An exception from any message escapes this loop, is passed to handler, and the loop
        // restarts, so the main thread keeps running.
        new Handler(Looper.getMainLooper()).post(() -> {
            while (true) {
                try {
                    Looper.loop();//主线程异常会从这里抛出
                } catch (Throwable e) {
                    // Only the marker posted by uninstall() ends the nested loop; control then
                    // returns to the outer looper.
                    if (e instanceof QuitCockroachException) {
                        return;
                    }
                    if (handler != null) {
                        handler.handlerException(Looper.getMainLooper().getThread(), e);
                    }
                }
            }
        });
        // Saved so that uninstall() can put it back. The new handler does not call it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            //捕获其他线程未处理的异常
            if (handler != null) {
                handler.handlerException(thread, throwable);
            }
        });
    }

    /**
     * handler is cleared first. Any exceptions thrown before the marker is processed are swallowed
     * without logging.
     */
    public synchronized static void uninstall() {
        handler = null;
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new QuitCockroachException("Quit Cockroach.....");
        });
    }

    /**
     * 自定义错误，用来退出主线程的循环捕获
     */
    static class QuitCockroachException extends RuntimeException {
        public QuitCockroachException(String message) {
            super(message);
        }
    }
}
