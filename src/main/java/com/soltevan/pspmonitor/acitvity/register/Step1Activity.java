/*
 * First registration step: the user picks one of two vehicle pictures, and the choice goes to
 * Step2Activity as the type extra. The activity publishes itself in ActivityUtils.step1Activity
 * for its lifetime. Like the other register screens, it applies the stored setLanguage preference
 * to its base context before it is created.
 */
package com.soltevan.pspmonitor.acitvity.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import java.util.Locale;

import roboguice.inject.InjectView;
import roboguice.inject.SharedPreferencesName;

public class Step1Activity extends BasicActivity {


    @Inject
    LayoutInflater layoutInflater;
    @SharedPreferencesName
    SharedPreferences sharedPreferences;

    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;

    @InjectView(R.id.cat)
    ImageView cat;
    @InjectView(R.id.moto)
    ImageView moto;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared reference once this screen is gone.
        ActivityUtils.step1Activity = null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step1);
        ActivityUtils.setTitle(this, getString(R.string.title_smsregister));
        ActivityUtils.step1Activity = this;
        ActivityUtils.setBarBack(this);
        ActivityUtils.setRegisterBarHome(this);

        // The cat image sends type L and the moto image sends type C. Step2Activity tests only for
        // C, so any other value gets the car wording there.
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("type", "L");
                intent.setClass(Step1Activity.this, Step2Activity.class);
                startActivity(intent);
            }
        });
        moto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("type", "C");
                intent.setClass(Step1Activity.this, Step2Activity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Switches the base context's resource locale only when setLanguage is p and the API level is
     * 24 or higher; otherwise the context is attached as given. This runs before onCreate so that
     * the getString calls there see the chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        final String languagePref = sharedPreferences.getString("setLanguage", null);
        if ("p".equals(languagePref) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            Resources resources = newBase.getResources();
            Locale locale = LanguageUtils.getLanguageByKey(languagePref);
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            DisplayMetrics dm = resources.getDisplayMetrics();
            newBase.getResources().updateConfiguration(config, dm);
            super.attachBaseContext(newBase);
        } else
            super.attachBaseContext(newBase);
    }
}
