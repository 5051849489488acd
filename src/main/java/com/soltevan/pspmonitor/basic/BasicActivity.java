/*
 * Base RoboGuice activity that applies the locale held by LocalizationActivityDelegate while the
 * base context is attached, and logs each subclass's simple name when it is created.
 */
package com.soltevan.pspmonitor.basic;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;

import roboguice.activity.RoboActivity;

public class BasicActivity extends RoboActivity {
    protected static final String TAG = "BasicActivity";
    protected LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Activity--------" + this.getClass().getSimpleName());
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Runs before super.attachBaseContext so the locale configuration is set before any
        // resources are loaded.
        applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(context));
        super.attachBaseContext(context);
    }

}
