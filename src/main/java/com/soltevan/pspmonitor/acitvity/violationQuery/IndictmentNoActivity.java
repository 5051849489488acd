/*
 * Runs a two-step lookup through one input field. The first entry is a first key, sent to
 * DataUtils.getQIndictmentFirst on a worker thread, and the string answer decides how the screen
 * asks for the second key. currentProgress holds the step: "IndictmentNum_request" at start, then
 * "rs_1", "rs_2" or "rs_-1" as set by RefreshHandler. In rs_1 or rs_2, OK sends both keys and the
 * queryType picked by the answer to DetailedResultActivity. In rs_-1, OK does nothing, and the
 * back button returns to FindActivity.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

// 输入检举编号
public class IndictmentNoActivity extends BasicActivity {
    @InjectView(R.id.user_input)
    EditText user_input;
    @InjectView(R.id.hints1)
    TextView hints1;
    SharedPreferences sharedPreferences;
    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;

    /**
     * Set on the first step and reused in the title and the final intent.
     */
    private String firstKey;
    private String secondKey;
    /**
     * Null until answer "1" or "2" sets it.
     */
    private String queryType;
    /**
     * Decides what handleUserInput does; only onCreate and RefreshHandler change it.
     */
    private String currentProgress;


    @InjectView(R.id.indictment_no_title)
    TextView indictment_no_title;
    @InjectView(R.id.input_indictment_title)
    TextView input_indictment_title;
    @InjectView(R.id.btn_back_cartype)
    Button btn_back_cartype;
    @InjectView(R.id.resultText)
    TextView resultText;


    @InjectView(R.id.ok)
    ImageView ok;

    @Inject
    LayoutInflater layoutInflater;

    /**
     * Built with the activity on the main thread, so its messages are handled there.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();
    GetFirstKeyThread getFirstKeyThread = null;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.indictmentNoActivity = null;
        if (getFirstKeyThread != null && getFirstKeyThread.isAlive()) {
            getFirstKeyThread.isRun = false;
            refreshHandler.removeCallbacks(getFirstKeyThread);
            getFirstKeyThread = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indictment_no);
        ActivityUtils.setTitle(this, getString(R.string.findTitle));
        ActivityUtils.indictmentNoActivity = this;
        this.getIntent().getStringExtra("type");
        ActivityUtils.setBarBack(this);
        ActivityUtils.setBarHome(this);
        // Every new instance starts at the first step.
        this.currentProgress = "IndictmentNum_request";
        ok.setOnClickListener(view -> handleUserInput());
        btn_back_cartype.setOnClickListener(view -> backToLastActivity());
    }

    private void backToLastActivity() {
        Intent i = new Intent(this, FindActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing FindActivity in the task, closes the
        // screens above it and reuses that instance instead of creating another.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(i);
    }

    private void handleUserInput() {
        // After a "-1" answer, OK is ignored.
        if (this.currentProgress.equals("rs_-1")) {
            return;
        }
        if (this.currentProgress.equals("IndictmentNum_request")) {
            firstKey = this.user_input.getText().toString();
            // An empty first key shakes the field and sends no request.
            if (CodeUtils.isEmpty(firstKey)) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                user_input.startAnimation(shake);
            } else {
                // Each OK press with non-empty input starts a new lookup thread; the field keeps
                // only the latest one.
                getFirstKeyThread = new GetFirstKeyThread();
                getFirstKeyThread.start();
            }

        } else {
            // Reached in "rs_1" or "rs_2"; the second key is not checked, so an empty one is sent
            // as it is.
            secondKey = this.user_input.getText().toString();
            Intent i = new Intent();
            // type and number are empty on this path because the two keys identify the record.
            i.putExtra("type", "");
            i.putExtra("number", "");
            i.putExtra("firstKey", firstKey);
            i.putExtra("secondKey", secondKey);
            i.putExtra("queryType", queryType);
            i.setClass(this, DetailedResultActivity.class);
            startActivity(i);
        }
    }

    private void showErrorUI() {
        // Hides the back button, clears the input and leaves currentProgress unchanged, so the
        // next OK retries the same step.
        btn_back_cartype.setVisibility(View.GONE);
        user_input.setText("");
        resultText.setVisibility(View.VISIBLE);
    }

    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // What a worker sent arrives after the screen is gone: nothing is shown then.
            if (isDestroyed()) return;
            // The answer string from getQIndictmentFirst, or "999" after an exception.
            String result = (String) msg.obj;
            // "0" keeps the first step and shows an error, so the next OK looks the key up again.
            if (result.equals("0")) {
                resultText.setText(getString(R.string.errmsg_indictment_0));
                showErrorUI();
            } else if (result.equals("1")) {
                // "1" and "2" both move to the second step; they differ in prompt, hint text and
                // queryType.
                currentProgress = "rs_1";
                // firstKey is uppercased only for display; the intent later carries the key as
                // typed.
                indictment_no_title.setText(getString(R.string.indictment_no) + " " + firstKey.toUpperCase());
                indictment_no_title.setVisibility(View.VISIBLE);
                input_indictment_title.setText(getString(R.string.indictment_input_id_no));
                user_input.setText("");
                user_input.setHint(getString(R.string.indictment_input_id_no));
                hints1.setText(getString(R.string.indictment_id_explain));
                resultText.setText("");
                queryType = "key_queryticket_indictment_pedestrian";
            } else if (result.equals("2")) {
                currentProgress = "rs_2";
                indictment_no_title.setText(getString(R.string.indictment_no) + " " + firstKey.toUpperCase());
                indictment_no_title.setVisibility(View.VISIBLE);
                input_indictment_title.setText(getString(R.string.indictment_input_car_no));
                user_input.setText("");
                user_input.setHint(getString(R.string.indictment_input_car_no));
                hints1.setText("");
                resultText.setText("");
                queryType = "key_queryticket_indictment_hkcar";
            } else if (result.equals("-1")) {
                // Locks input until the user goes back.
                currentProgress = "rs_-1";
                btn_back_cartype.setVisibility(View.VISIBLE);
                resultText.setText(getString(R.string.errmsg_indictment_m1));
                hints1.setText("");

            } else {
                // Any other answer, including the "999" set after an exception, shows the general
                // error.
                resultText.setText(getString(R.string.rerrormsg));
                showErrorUI();
            }
        }
    }

    public class GetFirstKeyThread extends Thread {

        public boolean isRun = true;

        public void run() {
            try {
                // firstKey is written on the main thread before start(), and Thread.start makes
                // that write visible to this thread.
                String ret = DataUtils.getQIndictmentFirst(firstKey);
                Message m = new Message();
                m.obj = ret;
                refreshHandler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                // "999" matches none of the handler's specific branches, so it lands in the
                // general error branch.
                m.obj = "999";
                refreshHandler.sendMessage(m);
            }
        }
    }
}
