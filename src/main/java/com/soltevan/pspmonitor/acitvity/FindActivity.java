/*
 * Shows the find screen, where two image buttons open EnterNumbersActivity with a "type" extra:
 * "L" for cat and "M" for moto. Each time the screen starts, a worker thread calls
 * DataUtils.getQePaySys and posts the boolean result to a Handler on the main thread. That Handler
 * fills the status text from GlobalStore's current QePaysts bean in one of two languages. The
 * instance is published in ActivityUtils.findActivity while it lives, and attachBaseContext may
 * switch the locale before any resource is read.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.DataUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import java.util.Locale;

import roboguice.inject.InjectView;
import roboguice.inject.SharedPreferencesName;

public class FindActivity extends BasicSlidingFragmentActivity {

    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;


    @InjectView(R.id.cat)
    ImageView cat;
    @InjectView(R.id.moto)
    ImageView moto;

    @Inject
    LayoutInflater layoutInflater;
    @SharedPreferencesName
    SharedPreferences sharedPreferences;

    @InjectView(R.id.tv_qe_pay_sts_info)
    TextView tvQePaySts;

    /**
     * The Handler is created with the activity on the main thread, so it binds to the main looper
     * and handleMessage may touch views.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();
    /**
     * Holds only the latest fetch thread started by onStart; earlier ones are no longer
     * referenced.
     */
    RefreshThread refreshThread=null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so ActivityUtils does not keep pointing at a destroyed
        // screen.
        ActivityUtils.findActivity = null;
        // Only a thread that is still running gets flagged and dropped; a result it posts later is
        // stopped by the isDestroyed check in the handler.
        if(refreshThread!=null&&refreshThread.isAlive()){
            refreshThread.isRun=false;
            refreshHandler.removeCallbacks(refreshThread);
            refreshThread=null;
        }
    }

    /**
     * The onCreate process
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find);

        // 设置标题
        ActivityUtils.setTitle(this, this.getString(R.string.findTitle));
        // A missing extra reads as false.
        isBack = this.getIntent().getBooleanExtra("isBack", false);
        ActivityUtils.findActivity = this;


        // 设置摩托车或车辆
        cat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "L");
                intent.setClass(FindActivity.this, EnterNumbersActivity.class);
                startActivity(intent);
            }
        });


        // 设置摩托车或车辆
        moto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "M");
                intent.setClass(FindActivity.this, EnterNumbersActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the payment status is fetched again
        // each time the screen becomes visible.
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    // 对语言系统的处理
    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale comes from the default preferences and is applied before
        // super.attachBaseContext, so the base context already carries it. Only the stored key "p"
        // on Android N or newer changes the configuration; a missing key (null) or any other value
        // keeps the system locale.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(newBase);
        final String settingLanguage = sp.getString(
                "setLanguage", null);
        if ("p".equals(settingLanguage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources res = newBase.getResources();
            Locale locale = LanguageUtils.getLanguageByKey(settingLanguage);
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            DisplayMetrics dm = res.getDisplayMetrics();
            newBase.getResources().updateConfiguration(config, dm);
        }
        super.attachBaseContext(newBase);
    }

    public class RefreshThread extends Thread {
        public boolean isRun = true;

        @Override
        public void run() {
            try {
                boolean fetched = DataUtils.getQePaySys();
                // what 0 marks a finished fetch, and obj carries whether the fetch reported data.
                Message message = refreshHandler.obtainMessage(0);
                message.obj = fetched;
                message.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure sends what -1, which handleMessage ignores, so the status text keeps
                // whatever it showed before.
                Message message = new Message();
                message.what = -1;
                message.arg1 = -1;
                refreshHandler.sendMessage(message);
            }
        }
    }

    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // What a worker sent arrives after the screen is gone: nothing is shown then.
            if (isDestroyed()) return;
            if(msg.what==0) {
                boolean fetched = (Boolean) msg.obj;
                // Text is set only when the fetch returned true and a bean is present; otherwise
                // the view is left unchanged. The two tabs indent the status text.
                if(fetched&&GlobalStore.getInstance().curQePaystsBean!=null){
                    // LanguageKey "p" picks getPt; every other key, including null, picks getCh.
                    if ("p".equals(LanguageUtils.LanguageKey)) {
                        tvQePaySts.setText("\t\t"+GlobalStore.getInstance().curQePaystsBean.getPt());
                    }else{
                        tvQePaySts.setText("\t\t"+GlobalStore.getInstance().curQePaystsBean.getCh());
                    }
                }
            }
        }
    }
}
