/*
 * Stand-in for akexorcist's Localization library (com.akexorcist.localizationactivity.core.
 * LanguageSetting): keeps the app's language in SharedPreferences ("localization", key
 * "language", a BCP 47 tag; the device's language until one is set).
 */
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageSetting {
    private static final String PREFS = "localization";
    private static final String KEY_LANGUAGE = "language";

    public static Locale getLanguage(Context context) {
        String tag = prefs(context).getString(KEY_LANGUAGE, null);
        return tag == null ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.forLanguageTag(tag);
    }

    public static void setLanguage(Context context, Locale locale) {
        prefs(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
