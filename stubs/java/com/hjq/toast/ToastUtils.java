/*
 * Stand-in for hjq's Toaster library (com.hjq.toast.ToastUtils): shows a short android.widget.Toast
 * from any thread, on the main thread, with the application given to init (or the running one).
 */
package com.hjq.toast;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void show(int stringId) {
        show(context().getText(stringId));
    }

    public static void show(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(text));
        }
    }

    private static Context context() {
        return application != null ? application : ActivityThread.currentApplication();
    }
}
