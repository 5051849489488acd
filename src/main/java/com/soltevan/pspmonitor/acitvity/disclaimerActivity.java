/*
 * Shows a disclaimer web page from the app's assets and lets the user switch its language or
 * accept it. The two flag image buttons store a language through LocalizationUtils and restart
 * this same activity, so the button label and the page are picked again. The agree button records
 * acceptance in the default shared preferences, opens IndexActivity and finishes this screen.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.soltevan.pspmonitor.basic.BasicActivity;
import com.github.calneto.android.common.LocalizationUtils;
import com.github.calneto.android.common.net.ThreadUtils;

import gov.fsm.cpsp.R;

import java.util.Locale;

import roboguice.inject.InjectView;

public class disclaimerActivity extends BasicActivity {

    private SharedPreferences sharedPreferences;

    @InjectView(R.id.ivbtnP)
    ImageView ivbtnP;
    @InjectView(R.id.ivbtnC)
    ImageView ivbtnC;
    @InjectView(R.id.webView)
    WebView webView;
    @InjectView(R.id.btnAgree)
    Button btnAgree;

    /**
     * Loads the bundled disclaimer page into the web view. LocalizationUtils.ep gets both the c-
     * and p-suffixed asset URLs, and whichever it returns is loaded. Any failure is only printed,
     * and the screen stays up.
     */
    public void initPage() {
        try {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // Transparent so that the layout's own background shows behind the page.
            webView.setBackgroundColor(Color.TRANSPARENT);

            webView.loadUrl(LocalizationUtils.ep("file:///android_asset/disclaimerc.html", "file:///android_asset/disclaimerp.html"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        btnAgree.setText(LocalizationUtils.ep("同 意", "Concordo"));

        ivbtnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload(Locale.ENGLISH);
            }
        });

        ivbtnP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload(LocalizationUtils.PT_LOCALE);
            }
        });
        btnAgree.setOnClickListener(view -> {
            LocalizationUtils.setLanguage(Locale.ENGLISH);
            ThreadUtils.delayUI(this, 500, () -> {
                LocalizationUtils.makeRestartActivityTask(this, disclaimerActivity.class);
            });
        });
        // The flag key includes the version code, so acceptance is stored per version: version
        // code 12 writes IsDisclaimer_12 as true. The screen then opens IndexActivity and
        // finishes, so back does not return here.
        btnAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IsDisclaimer_" + IndexActivity.getVersionCode(disclaimerActivity.this), true);

                editor.apply();
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(disclaimerActivity.this, IndexActivity.class);
                startActivity(intent);
                finish();
            }
        });

        initPage();


    }

    /**
     * Stores the chosen locale, then starts a fresh instance of this activity and finishes the
     * current one. onCreate therefore runs again, and the label and page are chosen under the new
     * language.
     */
    public void reload(Locale locale) {
        LocalizationUtils.setLanguage(locale);
        Intent intent = new Intent();
        intent.setClass(this, disclaimerActivity.class);
        startActivity(intent);
        finish();
    }

}
