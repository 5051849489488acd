/*
 * Shows the lookup result for a number and type passed in the intent. When the window attaches,
 * RefreshThread clears GlobalStore's value cache and asks DataUtils.getQTicketUrl for an action
 * code. Every worker first posts -2 to show a full-screen popup, then posts its code to
 * RefreshHandler, which switches between the record layout and the repeat-vehicle grid and closes
 * the popup. Code 3 with Op "Y" chains into GetRepeatCarInfoThread. Tapping a grid item stores its
 * bean in GlobalStore.curChooseCarInfo and runs CheckAgainThread, whose code goes back through the
 * same handler. The popup is one shared, lazily built instance.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.DataUtils;
import com.soltevan.pspmonitor.adapters.RepeatCarInfoAdapter;
import com.soltevan.pspmonitor.beans.responsetBean.RpRepeatCarInfoBean;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.utils.ConstValue;

import gov.fsm.cpsp.R;

import java.util.ArrayList;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ResultActivity extends RoboActivity {

    @InjectView(R.id.numberText)
    TextView numberText;

    @InjectView(R.id.resultText)
    TextView resultText;

    @InjectView(R.id.ok)
    ImageView ok;

    @InjectView(R.id.details)
    Button details;

    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;

    @InjectView(R.id.ll_repeat_layout)
    LinearLayout layoutRepeatInfo;

    @InjectView(R.id.ll_record_layout)
    LinearLayout layoutRecord;

    @InjectView(R.id.gv_repeat_car)
    GridView gvRepeatCarInfo;

    /**
     * Each field holds the latest thread of its kind, and onDestroy flags and drops only these
     * three.
     */
    RefreshThread refreshThread = null;
    GetRepeatCarInfoThread getRepeatInfoThread=null;
    CheckAgainThread checkAgainThread=null;

    private String type;

    private String number;

    /**
     * Built on the main thread with the activity, so messages from the workers are handled on the
     * UI thread.
     */
    RefreshHandler refreshHandler = new RefreshHandler();

    RepeatCarInfoAdapter adapterRepeatCarInfo;

    /**
     * Last list received from the repeat-vehicle request; the grid click reads positions from it.
     */
    ArrayList<RpRepeatCarInfoBean> dataList;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started here rather than in onCreate because the first message shows a popup anchored to
        // rootView, which needs the view attached to a window.
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.resultActivity = null;
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.isRun = false;
            refreshHandler.removeCallbacks(refreshThread);
            refreshThread = null;
        }
        if(getRepeatInfoThread != null && getRepeatInfoThread.isAlive()){
            getRepeatInfoThread.isRun = false;
            refreshHandler.removeCallbacks(getRepeatInfoThread);
            getRepeatInfoThread = null;
        }
        if(checkAgainThread !=null && checkAgainThread.isAlive()){
            checkAgainThread.isRun = false;
            refreshHandler.removeCallbacks(checkAgainThread);
            checkAgainThread = null;
        }
        // The popup goes with the screen.
        dismissPop();
    }

    PopupWindow shelfPop = null;

    /**
     * Builds the popup if needed and shows it at the top-left of rootView; another -2 while it is
     * showing does nothing.
     */
    private void showPop() {
        initPopMenu();
        if (!shelfPop.isShowing()) {
            shelfPop.showAtLocation(
                    (View) this.findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void dismissPop() {
        // Building first keeps shelfPop non-null, so this also works when no request ever showed
        // the popup.
        initPopMenu();
        if (shelfPop.isShowing()) {
            shelfPop.dismiss();
        }
    }

    private void initPopMenu() {
        if (shelfPop == null) {

            View view = getLayoutInflater().inflate(R.layout.alert, null);
            // The last argument makes the popup focusable, so it receives key events ahead of the
            // activity.
            shelfPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            view.setFocusable(true);// 这个很重要
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back pressed while the popup is up closes it and finishes the screen;
                    // returning false leaves the event unconsumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            shelfPop.dismiss();
                            ResultActivity.this.finish();
                        }

                    }
                    return false;
                }
            });
        }
    }

    /**
     * The onCreate process
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Published before super.onCreate, so ActivityUtils already refers to this screen during
        // creation.
        ActivityUtils.resultActivity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result);

        // 设置标题
        ActivityUtils.setTitle(this, this.getString(R.string.findTitle));

        ActivityUtils.setBarBack(this);

        ActivityUtils.setBarHome(this);

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also finishes the number-entry screen held in ActivityUtils, so both close
                // together.
                ResultActivity.this.finish();
                ActivityUtils.enterNumbersActivity.finish();
            }
        });
        details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // The result text and details button stay hidden until a result code shows them.
        resultText.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
        type = this.getIntent().getStringExtra("type");
        number = this.getIntent().getStringExtra("number");
        // Shown upper-cased; the raw value is still what is sent in requests and extras.
        numberText.setText(number.toUpperCase());
        // Replaces the empty listener set above, so a tap opens FindDetailedActivity with the same
        // type and number.
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("number", number);
                intent.setClass(ResultActivity.this, FindDetailedActivity.class);
                startActivity(intent);
            }
        });

        gvRepeatCarInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps that come before any list arrived or that fall beyond its size.
                if (dataList != null && position < dataList.size()) {
                    RpRepeatCarInfoBean bean = dataList.get(position);
                    GlobalStore.getInstance().curChooseCarInfo = bean;
                    // Only the latest check thread is kept in the field for onDestroy.
                    checkAgainThread = new CheckAgainThread(bean.getHZMBTYPE());
                    checkAgainThread.start();
                }
            }
        });
    }

    public class RefreshThread extends Thread {
        public boolean isRun = true;

        @Override
        public void run() {
            // Runs outside the try, so the value cache is cleared on every lookup, even one that
            // later fails.
            GlobalStore.getInstance().clearValueCache();
            try {
                Message showPopMessage = new Message();
                // -2 makes the handler show the popup before the network call starts; what stays 0
                // because the handler routes on arg1.
                showPopMessage.arg1 = -2;
                refreshHandler.sendMessage(showPopMessage);

                Map<String, String> responseMap = DataUtils.getQTicketUrl(number, type);

                String action = responseMap.get("action");

                Message message = new Message();
                // A missing or non-numeric action throws NumberFormatException, which is caught
                // below, so the screen then shows the offline text through code -1.
                message.arg1 = Integer.valueOf(action);
                message.obj = responseMap;

                refreshHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure posts -1, which the handler turns into the PleaseOnline text before
                // closing the popup.
                Message message = new Message();
                message.arg1 = -1;
                refreshHandler.sendMessage(message);
            }
        }

    }

    /**
     * Fetches the vehicles that share this number. The map holds Object values because the list
     * travels under key_repeat_car_info next to the action string.
     */
    public class GetRepeatCarInfoThread extends Thread {
        public boolean isRun = true;
        @Override
        public void run() {
            try {
                Message showPopMessage = new Message();
                showPopMessage.arg1 = -2;
                refreshHandler.sendMessage(showPopMessage);

                Map<String, Object> responseMap = DataUtils.getRepeatCarInfo(number, type);

                String action = (String) responseMap.get("action");

                Message message = new Message();
                message.arg1 = Integer.valueOf(action);
                message.obj = responseMap;

                refreshHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.arg1 = -1;
                refreshHandler.sendMessage(message);
            }
        }
    }

    /**
     * Repeats the lookup with the HZMB type of the chosen vehicle added; its code goes through the
     * same handler as the first lookup.
     */
    public class CheckAgainThread extends Thread{
        public boolean isRun = true;

        private String hzmb;
        public CheckAgainThread(String hzmb){
            this.hzmb=hzmb;
        }
        @Override
        public void run() {
            try {
                Message showPopMessage = new Message();
                showPopMessage.arg1 = -2;
                refreshHandler.sendMessage(showPopMessage);

                // Same request as RefreshThread plus the extra argument; the value cache is not
                // cleared here.
                Map<String, String> responseMap = DataUtils.getQTicketUrl(number, type,this.hzmb);

                String action = responseMap.get("action");

                Message message = new Message();
                message.arg1 = Integer.valueOf(action);
                message.obj = responseMap;

                refreshHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.arg1 = -1;
                refreshHandler.sendMessage(message);
            }
        }
    }

    /**
     * Codes in arg1: -2 shows the popup. -1 means the request failed. 0 is an error described by
     * "errorMsg". 1 and 2 show the record layout. 3 either fetches repeat vehicles or shows
     * result4. 99 carries the repeat-vehicle list. Any other code only closes the popup.
     */
    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // What a worker sent arrives after the screen is gone: nothing is shown then.
            if (isDestroyed()) return;
            // errorMsg is mapped to a message: "7", "8", "9", "10" and "-1" each have their own
            // string, e.g. "8" gives error_msg_8. Anything else, including a missing key, gives
            // error_msg.
            if (message.arg1 == 0) {
                Map<String, String> responseMap = (Map<String, String>) message.obj;
                String errorMsg = responseMap.get("errorMsg");

                String errorText = getString(R.string.error_msg);
                if ("7".equals(errorMsg)) {
                    errorText = getString(R.string.error_msg_7);
                } else if ("8".equals(errorMsg)) {
                    errorText = getString(R.string.error_msg_8);
                } else if ("9".equals(errorMsg)) {
                    errorText = getString(R.string.error_msg_9);
                } else if ("-1".equals(errorMsg)) {
                    errorText = getString(R.string.error_msg_f1);
                } else if ("10".equals(errorMsg)) {
                    errorText = getString(R.string.error_msg_10);
                }
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(errorText);
                dismissPop();
            }else if (message.arg1 == 1) {
                // Code 1 shows the record layout without touching the result text.
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                dismissPop();
            } else if (message.arg1 == 2) {
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(getString(R.string.result1));
                dismissPop();
            } else if (message.arg1 == 3) {
                Map<String, String> responseMap = (Map<String, String>) message
                        .obj;
                String op = responseMap.get("Op");
                // Op "Y" starts the repeat-vehicle fetch. The popup is not closed here; the result
                // of that thread closes it.
                if(op!=null && op.equals("Y")){
                    getRepeatInfoThread = new GetRepeatCarInfoThread();
                    getRepeatInfoThread.start();
                }else{
                    // Otherwise the result4 text is shown and the details button appears, which
                    // leads to FindDetailedActivity.
                    String keyStr = getString(R.string.result4);
                    layoutRecord.setVisibility(View.VISIBLE);
                    layoutRepeatInfo.setVisibility(View.GONE);
                    resultText.setVisibility(View.VISIBLE);
                    resultText.setText(keyStr);
                    details.setVisibility(View.VISIBLE);
                    dismissPop();
                }

            }else if (message.arg1 == -2) {
                showPop();

            } else if (message.arg1 == -1) {
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(getString(R.string.PleaseOnline));
                dismissPop();
            }else if(message.arg1==ConstValue.KEY_GET_REPEAT_SUCCESS){
                // The grid replaces the record layout.
                layoutRecord.setVisibility(View.GONE);
                layoutRepeatInfo.setVisibility(View.VISIBLE);
                Map<String, Object> responseMap = (Map<String, Object>) message.obj;

                dataList = (ArrayList<RpRepeatCarInfoBean>) responseMap.get("key_repeat_car_info");
                // The adapter is created once. Later lists only go through setDatas, and the
                // adapter is set on the grid again each time.
                if (adapterRepeatCarInfo == null) {
                    adapterRepeatCarInfo = new RepeatCarInfoAdapter(ResultActivity.this, dataList,type);
                }
                adapterRepeatCarInfo.setDatas(dataList);
                gvRepeatCarInfo.setAdapter(adapterRepeatCarInfo);
                dismissPop();
            } else {
                // Unknown codes, e.g. 5, only close the popup and leave the layouts as they were.
                dismissPop();
            }
        }
    }
}
