/*
 * Shows the result of a lookup for the number and type passed in the Intent. Once the window is
 * attached, a worker thread runs the query and posts integer codes to RefreshHandler, which
 * updates the views on the main thread and shows or hides a full-screen waiting popup. A reply of
 * 3 with Op "Y" starts a second worker that fetches a list for the grid. Tapping a grid row stores
 * the chosen bean in GlobalStore and reruns the query with that row's type. The workers read the
 * shared number and type fields, the handler writes dataList, and the grid click reads it back.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.soltevan.pspmonitor.adapters.RepeatCarInfoAdapter;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.soltevan.pspmonitor.beans.responsetBean.RpRepeatCarInfoBean;
import com.soltevan.pspmonitor.stores.GlobalStore;

import gov.fsm.cpsp.R;

import java.util.ArrayList;
import java.util.Map;

import roboguice.inject.InjectView;

public class ResultActivity
  extends BasicActivity {
    /**
     * Created anew on every window attach, so each attach runs the query again.
     */
    RefreshThread refreshThread = null;
    GetRepeatCarInfoThread getRepeatInfoThread = null;
    CheckAgainThread checkAgainThread = null;
    /**
     * Built during field initialisation, on the thread that constructs the activity, so its
     * messages are handled on that thread's Looper.
     */
    RefreshHandler refreshHandler = new RefreshHandler();
    /**
     * Created lazily by initPopMenu and reused for every show and dismiss.
     */
    PopupWindow shelfPop = null;
    /**
     * Replaced as a whole by each reply of 99. Grid click positions index into whatever list is
     * current.
     */
    ArrayList<RpRepeatCarInfoBean> dataList;
    RepeatCarInfoAdapter adapterRepeatCarInfo;

    @InjectView(R.id.numberText)
    TextView numberText;

    @InjectView(R.id.resultText)
    TextView resultText;

    @InjectView(R.id.ok)
    ImageView ok;

    @InjectView(R.id.details)
    Button details;

    @InjectView(R.id.gv_repeat_car)
    GridView gvRepeatCarInfo;

    @InjectView(R.id.ll_repeat_layout)
    LinearLayout layoutRepeatInfo;

    @InjectView(R.id.ll_record_layout)
    LinearLayout layoutRecord;

    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;

    /**
     * Both this and type are filled from the Intent in onCreate, which runs before
     * onAttachedToWindow starts any worker that reads them.
     */
    private String number;
    private String type;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here rather than in onCreate means the root view already belongs to a window
        // when the popup anchored to it is shown.
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference that onCreate set.
        ActivityUtils.resultActivity = null;
        // The three workers are handled alike. Anything they still post is dropped by the
        // isDestroyed check in the handler.
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.isRun = false;
            refreshHandler.removeCallbacks(refreshThread);
            refreshThread = null;
        }
        if (getRepeatInfoThread != null && getRepeatInfoThread.isAlive()) {
            getRepeatInfoThread.isRun = false;
            refreshHandler.removeCallbacks(getRepeatInfoThread);
            getRepeatInfoThread = null;
        }
        if (checkAgainThread != null && checkAgainThread.isAlive()) {
            checkAgainThread.isRun = false;
            refreshHandler.removeCallbacks(checkAgainThread);
            checkAgainThread = null;
        }
        // The popup goes with the screen.
        dismissPop();
    }


    public class RefreshThread extends Thread {
        public boolean isRun = true;

        @Override
        public void run() {
            // Only this first query clears the shared value cache. The repeat-list and check-again
            // workers leave it alone.
            GlobalStore.getInstance().clearValueCache();
            try {
                Message message = new Message();
                // Sent before the blocking call, so the popup is up while the request runs.
                message.arg1 = -2;
                refreshHandler.sendMessage(message);
                Map map = DataUtils.getQTicketUrl(number, type);
                String action = (String) map.get("action");
                message = new Message();
                // An action of "3" becomes arg1 3. A missing or non-numeric action throws here,
                // the catch then sends -1 after the -2 already sent, and the popup closes with the
                // offline text.
                message.arg1 = Integer.valueOf(action);
                message.obj = map;
                refreshHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.arg1 = -1;
                refreshHandler.sendMessage(message);
            }
        }
    }

    public class GetRepeatCarInfoThread extends Thread {
        public boolean isRun = true;

        @Override
        public void run() {
            try {
                Message message = new Message();
                message.arg1 = -2;
                refreshHandler.sendMessage(message);
                // Same message order as RefreshThread. A reply of 99 is expected to carry the list
                // under key_repeat_car_info.
                Map map = DataUtils.getRepeatCarInfo(number, type);
                String action = (String) map.get("action");
                message = new Message();
                message.arg1 = Integer.valueOf(action);
                message.obj = map;
                refreshHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.arg1 = -1;
                refreshHandler.sendMessage(message);
            }
        }
    }

    public class CheckAgainThread extends Thread {
        public boolean isRun = true;
        /**
         * Row type taken from the tapped bean and passed as the extra query argument.
         */
        private String hzmb;

        public CheckAgainThread(String hzmb) {
            this.hzmb = hzmb;
        }

        @Override
        public void run() {
            try {
                Message message = new Message();
                message.arg1 = -2;
                refreshHandler.sendMessage(message);
                Map map = DataUtils.getQTicketUrl(number, type, hzmb);
                String action = (String) map.get("action");
                message = new Message();
                message.arg1 = Integer.valueOf(action);
                message.obj = map;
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
     * Runs on the main thread because the handler is created with the activity. Its arg1 codes
     * are: -2 shows the wait popup, -1 means the request failed, 0 means an error described by
     * errorMsg, and 2, 3 and 99 are server results. Any other code only closes the popup.
     */
    public class RefreshHandler extends Handler {
        public RefreshHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // What a worker sent arrives after the screen is gone: nothing is shown then.
            if (isDestroyed()) return;
            // A null or unlisted errorMsg keeps the generic error_msg. For example, "8" selects
            // error_msg_8.
            if (msg.arg1 == 0) {
                Map map = (Map) msg.obj;
                String errorMsg = (String) map.get("errorMsg");
                String result = getString(R.string.error_msg);
                if ("7".equals(errorMsg)) {
                    result = getString(R.string.error_msg_7);
                } else if ("8".equals(errorMsg)) {
                    result = getString(R.string.error_msg_8);
                } else if ("9".equals(errorMsg)) {
                    result = getString(R.string.error_msg_9);
                } else if ("-1".equals(errorMsg)) {
                    result = getString(R.string.error_msg_f1);
                } else if ("10".equals(errorMsg)) {
                    result = getString(R.string.error_msg_10);
                }
                // Every branch except 99 and -2 shows the record layout and hides the repeat
                // layout.
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(result);
                dismissPop();
            } else if (msg.arg1 == 1) {
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                dismissPop();
            } else if (msg.arg1 == 2) {
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                String result = getString(R.string.result1);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(result);
                dismissPop();
            } else if (msg.arg1 == 3) {
                Map map = (Map) msg.obj;
                String op = (String) map.get("Op");
                // With Op "Y" the popup is not dismissed here. The new worker sends its own -2,
                // which the isShowing guard ignores, and its final reply closes the popup.
                if (op != null && op.equals("Y")) {
                    getRepeatInfoThread = new GetRepeatCarInfoThread();
                    getRepeatInfoThread.start();
                } else {
                    String result = getString(R.string.result4);
                    layoutRecord.setVisibility(View.VISIBLE);
                    layoutRepeatInfo.setVisibility(View.GONE);
                    resultText.setVisibility(View.VISIBLE);
                    resultText.setText(result);
                    // Only this branch reveals the details button that opens FindDetailedActivity.
                    details.setVisibility(View.VISIBLE);
                    dismissPop();
                }
            } else if (msg.arg1 == -2) {
                showPop();
            } else if (msg.arg1 == -1) {
                layoutRecord.setVisibility(View.VISIBLE);
                layoutRepeatInfo.setVisibility(View.GONE);
                String result = getString(R.string.PleaseOnline);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(result);
                dismissPop();
            } else if (msg.arg1 == 99) {
                layoutRecord.setVisibility(View.GONE);
                layoutRepeatInfo.setVisibility(View.VISIBLE);
                Map map = (Map) msg.obj;
                dataList = (ArrayList<RpRepeatCarInfoBean>) map.get("key_repeat_car_info");
                // The adapter is made once, with the first list and the type. Later replies only
                // swap its data.
                if (null == adapterRepeatCarInfo) {
                    adapterRepeatCarInfo = new RepeatCarInfoAdapter(ResultActivity.this, dataList, type);
                }
                adapterRepeatCarInfo.setDatas(dataList);
                gvRepeatCarInfo.setAdapter(adapterRepeatCarInfo);
                dismissPop();
            } else {
                // Codes with no branch of their own still close the popup, so a wait never stays
                // up.
                dismissPop();
            }
        }
    }

    /**
     * 显示加载等待
     */
    private void showPop() {
        // Both showPop and dismissPop create the popup on first use, so dismissPop is valid even
        // when nothing was ever shown, as in onDestroy.
        initPopMenu();
        if (!shelfPop.isShowing()) {
            // No gravity at offset 0,0, with MATCH_PARENT size, so the popup covers the root view.
            shelfPop.showAtLocation((View) findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 关闭加载等待
     */
    private void dismissPop() {
        initPopMenu();
        if (shelfPop.isShowing()) {
            shelfPop.dismiss();
        }
    }

    private void initPopMenu() {
        if (shelfPop == null) {
            View popView = getLayoutInflater().inflate(R.layout.alert, null);
            // Focusable, so key presses reach the popup content while it is open.
            shelfPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popView.setFocusable(true);
            popView.setFocusableInTouchMode(true);
            popView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back during a wait closes the popup and leaves the screen rather
                            // than only hiding the wait.
                            shelfPop.dismiss();
                            finish();
                        }
                    }
                    // Returning false lets the key event carry on past this listener.
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Published before super.onCreate and cleared again in onDestroy.
        ActivityUtils.resultActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        ActivityUtils.setTitle(this, getString(R.string.findTitle));
        ActivityUtils.setBarBack(this);
        ActivityUtils.setBarHome(this);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Closes this screen and also the number-entry screen held in ActivityUtils.
                ActivityUtils.enterNumbersActivity.finish();
            }
        });
        details.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The handler reveals the result text and the details button once a reply arrives.
        resultText.setVisibility(View.GONE);
        details.setVisibility(View.GONE);

        type = getIntent().getStringExtra("type");
        number = getIntent().getStringExtra("number");
        // Upper-casing is for display only. The workers send the number exactly as it was
        // received.
        numberText.setText(number.toUpperCase());
        details.setOnClickListener(new OnClickListener() {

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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards against a stale position after dataList has been replaced by a shorter
                // list.
                if (dataList != null && position < dataList.size()) {
                    RpRepeatCarInfoBean checkBean = dataList.get(position);
                    // The chosen row is stored globally before its follow-up query starts.
                    GlobalStore.getInstance().curChooseCarInfo = checkBean;
                    checkAgainThread = new CheckAgainThread(checkBean.getHZMBTYPE());
                    checkAgainThread.start();
                }
            }
        });
    }
}
