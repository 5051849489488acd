/*
 * Opens the SMS registration flow by showing the terms page in a web view, with an agree label
 * that leads to Step1Activity. While alive, the activity is published in
 * ActivityUtils.registerIndexActivity and is cleared on destroy. The stored setLanguage preference
 * drives the locale: attachBaseContext applies it before the activity uses its resources.
 * getLocaleStringResource looks up one string under that locale without changing this activity's
 * configuration.
 */
package com.soltevan.pspmonitor.acitvity.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.github.calneto.android.common.LocalizationUtils;

import gov.fsm.cpsp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import roboguice.inject.InjectView;

public class RegisterIndexActivity extends BasicSlidingFragmentActivity {

    @InjectView(R.id.agree)
    TextView agree;

    @InjectView(R.id.webView)
    WebView webView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference so that a destroyed activity is not kept reachable through
        // ActivityUtils.
        ActivityUtils.registerIndexActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.registerIndexActivity = this;
        setContentView(R.layout.find_index);
        ActivityUtils.setTitle(this, getString(R.string.title_smsregister));

        initPage();

        // isBack is not declared here; it takes the isBack extra, or false when the intent has
        // none.
        isBack = getIntent().getBooleanExtra("isBack", false);


        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RegisterIndexActivity.this, Step1Activity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads an asset file as UTF-8 line by line and joins the lines with no separators, so a file
     * holding a and b on two lines yields ab. If opening or reading fails, the error is printed
     * and whatever was read so far is returned. That is an empty string when the file cannot be
     * opened.
     */
    public String getFromAssets(String fileName) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        StringBuffer buffer = new StringBuffer();
        try {
            inputReader = new InputStreamReader(getResources().getAssets().open(fileName), "utf-8");
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                buffer.append(line);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each reader is closed in its own try, so a failure closing one still lets the other
            // be closed.
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    @SuppressLint("NewApi")
    public void initPage() {
        try {
            // Starts at 25 percent zoom. Wide viewport with overview mode makes the page load
            // zoomed out to fit the screen width.
            webView.setInitialScale(25);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadUrl(LocalizationUtils.ep("file:///android_asset/sms_terms_c.html", "file:///android_asset/sms_terms_p.html"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreate. The base context's resource configuration is switched to the locale
     * from LanguageUtils.getLanguageByKey only when setLanguage is p and the device is on API 24
     * or later. A missing or other value, or an older device, attaches the context unchanged. Each
     * path calls super.attachBaseContext once.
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

    /**
     * Copies the context's current configuration and sets the locale from the setLanguage
     * preference on the copy. It then reads the resource through a context made from that copy, so
     * the caller's own configuration stays as it was.
     */
    public static String getLocaleStringResource(int resourceId, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String languagePref = sharedPreferences.getString("setLanguage", null);
        Locale locale = LanguageUtils.getLanguageByKey(languagePref);
        Configuration fakeConfig = new Configuration(context.getResources().getConfiguration());
        fakeConfig.setLocale(locale);
        return context.createConfigurationContext(fakeConfig).getText(resourceId).toString();
    }
}
