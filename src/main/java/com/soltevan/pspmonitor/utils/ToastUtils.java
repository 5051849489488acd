/*
 * Shows messages through one shared Toast, created lazily from the application context and reused
 * so each new message replaces the text. Calls made off the main thread are posted to it through
 * ThreadUtils.
 */
package com.soltevan.pspmonitor.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Toast sToast;

    private static void init(Context context) {
        if (sToast == null) {
            synchronized (ToastUtils.class) {
                if (sToast == null) {
                    sToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 显示Toast
     *
     * @param msg 需要显示的字符串
     */
    public static void show(final String msg) {
        // Toast must be used on the main looper, so other threads post the work there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast(msg);
        } else {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }
    }

    private static void showToast(String msg) {
        if (sToast != null) {
            sToast.setText(msg);
            sToast.show();
        } else if (Utils.getContext() != null) {
            // On first use this creates the toast and re-enters show, which then reaches the reuse
            // branch above. Utils.getContext throws if Utils.init was never called.
            init(Utils.getContext());
            if (sToast != null) {
                show(msg);
            }
        }
    }

}
