/*
 * Gives background work one lazily created single-thread executor and UI work a Handler on the
 * main looper. shutDownNow discards the executor, so the next getExecutor builds a new one.
 */
package com.soltevan.pspmonitor.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static ExecutorService mExecutor;
    /**
     * Bound to the main looper, so post and postDelayed run their runnables on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static synchronized ExecutorService getExecutor() {
        if (mExecutor == null) {
            synchronized (ThreadUtils.class) {
                if (mExecutor == null) {
                    // One worker thread: queued tasks run one at a time in submission order.
                    mExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return mExecutor;
    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static synchronized void shutDownNow() {
        if (mExecutor != null) {
            // Interrupts the running task and drops queued ones; nulling the field lets
            // getExecutor create a new executor.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postDelayed(Runnable r, int delayMillis) {
        sHandler.postDelayed(r, delayMillis);
    }
}
