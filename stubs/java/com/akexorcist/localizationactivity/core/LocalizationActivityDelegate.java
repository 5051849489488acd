/*
 * Stand-in for akexorcist's Localization library (com.akexorcist.localizationactivity.core.
 * LocalizationActivityDelegate): gives the configuration an activity applies in
 * attachBaseContext to show the language LanguageSetting keeps.
 */
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocalizationActivityDelegate {

    public LocalizationActivityDelegate(Activity activity) {
    }

    /**
     * The base context's configuration with the stored language, also made the default locale;
     * for applyOverrideConfiguration before super.attachBaseContext.
     */
    public Configuration updateConfigurationLocale(Context context) {
        Locale locale = LanguageSetting.getLanguage(context);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }
}
