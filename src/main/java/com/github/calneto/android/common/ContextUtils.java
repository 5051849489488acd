/*
 * Keeps one static Context for the process: init stores the application context of what it is
 * given, so no Activity is held, and getContext throws until init has run.
 */
package com.github.calneto.android.common;

import android.content.Context;

public class ContextUtils {

    private static Context context;

    public static void init(final Context context) {
        if (context == null) {
            throw new NullPointerException("u should onInit first");
        }
        ContextUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context != null) return context;
        throw new NullPointerException("u should onInit first");
    }
}
