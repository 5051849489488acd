/*
 * Second registration step: collects the vehicle number and the last-eight-characters field and
 * checks that both are filled. It then forwards them, with the type from Step1Activity, to
 * Step3Activity. While alive, it sits in ActivityUtils.step2Activity, which ResultsActivity uses
 * to finish it at the end of the flow.
 */
package com.soltevan.pspmonitor.acitvity.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.CodeUtils;
import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;

import gov.fsm.cpsp.R;

import java.util.Locale;

import roboguice.inject.InjectView;

public class Step2Activity extends BasicActivity {


    @InjectView(R.id.number)
    EditText number;
    @InjectView(R.id.last8char)
    EditText last8char;
    @InjectView(R.id.agree)
    TextView agree;
    @InjectView(R.id.title)
    TextView title;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.step2Activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step2);
        ActivityUtils.setTitle(this, getString(R.string.title_smsregister));
        ActivityUtils.step2Activity = this;
        ActivityUtils.setBarBack(this);
        ActivityUtils.setRegisterBarHome(this);
        final String type = getIntent().getStringExtra("type");//C：摩托车，L：公车
        // Only type C changes the heading; any other value, including a missing extra, keeps the
        // layout's heading.
        if ("C".equals(type)) {
            title.setText(getString(R.string.motorbodynum));
        }

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each empty field adds its label to the message, separated by newlines. With type
                // L and both fields blank, the toast shows the carbodynum string, a newline, then
                // the bodylast8char string.
                String _number = Step2Activity.this.number.getText().toString();
                String _last8char = last8char.getText().toString();
                StringBuffer msg = new StringBuffer();

                if (CodeUtils.isEmpty(_number)) {
                    msg.append("C".equals(type) ? getString(R.string.motorbodynum) : getString(R.string.carbodynum));
                }
                if (CodeUtils.isEmpty(_last8char)) {
                    msg.append(msg.length() > 0 ? "\n" + Step2Activity.this.getString(R.string.bodylast8char) : Step2Activity.this.getString(R.string.bodylast8char));
                }
                // Any label in the message blocks the step. Otherwise the values are passed on
                // exactly as typed, with no trimming.
                if (msg.length() > 0) {
                    Toast.makeText(Step2Activity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // This screen stays on the stack, so back from Step3Activity returns to it.
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("number", _number);
                    intent.putExtra("last8char", _last8char);
                    intent.setClass(Step2Activity.this, Step3Activity.class);
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Same locale handling as the other register screens: only p on API 24 or later changes the
     * base context's locale before the activity is built.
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
