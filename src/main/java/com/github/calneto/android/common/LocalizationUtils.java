package com.github.calneto.android.common;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.bj.utls.LanguageUtils;

import java.util.Locale;

/**
 * The app's language: Portuguese, or Chinese (shown under Locale.ENGLISH), kept as "p" or "c" in
 * the "setLanguage" preference that the settings and LanguageUtils read, and as the locale that
 * the screens' LocalizationActivityDelegate applies.
 */
public class LocalizationUtils {

    public static final Locale PT_LOCALE = LanguageUtils.PT_LOCALE;

    private static final String KEY = "setLanguage";

    public static boolean isPT() {
        return "p".equals(PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext()).getString(KEY, "c"));
    }

    /**
     * chinese, or portuguese when the app is in Portuguese.
     */
    public static <T> T ep(T chinese, T portuguese) {
        return isPT() ? portuguese : chinese;
    }

    public static void setLanguage(Locale locale) {
        String key = "pt".equals(locale.getLanguage()) ? "p" : "c";
        PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext()).edit().putString(KEY, key).commit();
        LanguageUtils.LanguageKey = key;
        LanguageSetting.setLanguage(ContextUtils.getContext(), locale);
    }

    /**
     * Clears the task and starts it again at target.
     */
    public static void makeRestartActivityTask(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
