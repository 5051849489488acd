/*
 * Holds the application Context statically for helpers without their own context. init must run
 * before any getContext call, or getContext throws NullPointerException.
 */
package com.soltevan.pspmonitor.utils;

import android.content.Context;

public class Utils {
    private static Context context;

    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("u should onInit first");
        } 
        // Keeping the application context, not the passed one, means a static reference does not
        // keep an Activity alive.
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context != null) {
            return context;
        } else {
            throw new NullPointerException("u should onInit first");
        }
    }
}
