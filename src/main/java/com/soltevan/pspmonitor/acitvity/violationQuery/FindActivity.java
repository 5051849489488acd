/*
 * Shows three choices that each open a follow-up query screen, and on every start fetches a
 * payment-status text in the background to show below them. onStart launches a RefreshThread that
 * calls DataUtils.getQePaySys and posts the boolean result to RefreshHandler. RefreshHandler runs
 * on the main thread and reads the text from the GlobalStore singleton rather than from the
 * message. The activity registers itself in ActivityUtils.findActivity while alive and clears
 * that, along with its worker reference, in onDestroy.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.github.calneto.android.common.LocalizationUtils;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;
import roboguice.inject.SharedPreferencesName;

public class FindActivity extends BasicSlidingFragmentActivity {
    @InjectView(R.id.cat)
    ImageView cat;
    @InjectView(R.id.moto)
    ImageView moto;
    @SharedPreferencesName
    SharedPreferences sharedPreferences;
    @InjectView(R.id.indictment)
    ImageView indictment;
    @Inject
    LayoutInflater layoutInflater;
    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;
    @InjectView(R.id.tv_qe_pay_sts_info)
    TextView tvQePaySts;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may change
     * views.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();
    /**
     * Replaced on each onStart; onDestroy clears it only when the thread is still running.
     */
    RefreshThread refreshThread = null;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps ActivityUtils from holding a destroyed activity.
        ActivityUtils.findActivity = null;
        if (refreshThread != null) {
            if (refreshThread.isAlive()) {
                refreshThread.isRun = false;
                refreshHandler.removeCallbacks(refreshThread);
                refreshThread = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);
        ActivityUtils.setTitle(this, getString(R.string.findTitle));
        // A missing extra gives false.
        isBack = this.getIntent().getBooleanExtra("isBack", false);
        ActivityUtils.findActivity = this;
        cat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The "type" extra tells EnterNumbersActivity which button was pressed: "L" here,
                // "M" from the moto button.
                i.putExtra("type", "L");
                i.setClass(FindActivity.this, EnterNumbersActivity.class);
                startActivity(i);
            }
        });
        moto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("type", "M");
                i.setClass(FindActivity.this, EnterNumbersActivity.class);
                startActivity(i);
            }
        });
        indictment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Unlike the other two buttons, this one passes no extras.
                i.setClass(FindActivity.this, IndictmentNoActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new thread starts each time the screen becomes visible, so coming back to it fetches
        // the status again.
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // What a worker sent arrives after the screen is gone: nothing is shown then.
            if (isDestroyed()) return;
            // Only what 0 is handled; the what -1 message from a failed fetch is dropped, and the
            // text keeps its previous value.
            if (msg.what == 0) {
                // msg.obj is the Boolean returned by getQePaySys; false leaves the text as it was.
                if ((Boolean) msg.obj) {
                    // The text is read from the current bean in GlobalStore, not from the message;
                    // a null bean leaves the text unchanged.
                    if (GlobalStore.getInstance().curQePaystsBean != null) {
                        // Two tab characters indent the string that LocalizationUtils.ep builds
                        // from the bean's getCh and getPt values.
                        tvQePaySts.setText("\t\t" + LocalizationUtils.ep(
                                GlobalStore.getInstance().curQePaystsBean.getCh(),
                                GlobalStore.getInstance().curQePaystsBean.getPt()));
                    }
                }
            }
        }
    };

    public class RefreshThread extends Thread {
        public boolean isRun = true;

        public RefreshThread() {
            super();
        }

        public void run() {
            try {
                // Runs on this worker thread, and the result reaches the views only through
                // refreshHandler, since views may be changed only on the main thread.
                boolean ret = DataUtils.getQePaySys();
                Message m = refreshHandler.obtainMessage(0);
                m.obj = ret;
                m.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes a what -1 message.
                Message msg1 = new Message();
                msg1.what = -1;
                msg1.arg1 = -1;
                refreshHandler.sendMessage(msg1);
            }
        }
    }
}
