/*
 * Builds a fixed list of areas and their cameras, inflates one header per area and one row per
 * camera into camContext, and keeps a single selected camera row refreshed with a live image. A
 * RefreshThread polls on a background thread. About every 12 s it fetches status rows through
 * DataUtils.getQPortStatus and updates each Cam's flags, and on each pass it downloads the
 * selected camera's image and an optional statistics chart, then sleeps 3 s. Results reach the UI
 * thread as Messages whose arg1 picks the action in RefreshHandler. The selection lives in
 * camLinearLayout, which the thread, the handler and the click listeners share; a tap stops the
 * running thread, moves the selection and starts a new thread. After three minutes a thread stops
 * and the timeout panel replaces the list, and the static helpers at the end test whether a time
 * lies inside an opening window.
 */
package com.soltevan.pspmonitor.acitvity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.exception.DownloadException;
import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.Application;
import com.soltevan.pspmonitor.api.ApiURL;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.github.calneto.android.common.LocalizationUtils;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;
import roboguice.inject.SharedPreferencesName;

public class CamActivity extends BasicSlidingFragmentActivity {

    /**
     * Pause in milliseconds after each pass of RefreshThread's loop, so the selected image is
     * fetched about every 3000 ms plus the download time.
     */
    static long camSleepTime = 3 * 1000;//每次摄像头刷新时间

    /**
     * Minimum gap between status queries: a pass queries only when strictly more than 12000 ms
     * have passed since dataSleepLastTime.
     */
    static long dataSleepTime = 12 * 1000;//每次刷新数据的时间

    /**
     * Static, so every RefreshThread and every instance of the activity share it. A thread started
     * within 12 s of the last query skips its first query and works with the Cam flags already
     * set. Writing 0 forces a query on the next pass.
     */
    static long dataSleepLastTime = 0L; // 每次刷新数据的最后时间

    /**
     * Panel shown in place of camScroll when a thread reaches its three-minute limit (arg1 4);
     * tapping it restarts refreshing.
     */
    @InjectView(R.id.timeout)
    LinearLayout timeout;

    //统计图的可见性
    private int showStatisticImage = View.VISIBLE;

    @InjectView(R.id.camScroll)
    ScrollView camScroll;

    /**
     * Container that initCamView fills in display order: each area header followed by that area's
     * camera rows.
     */
    @InjectView(R.id.camContext)
    LinearLayout camContext;// 摄像头layout
    //刷新线程
    RefreshThread refreshThread = null;
    /**
     * Built on the main thread with the activity, so it is bound to the main Looper and
     * handleMessage runs on the UI thread even though RefreshThread sends the messages.
     */
    RefreshHandler refreshHandler = new RefreshHandler();
    //摄像实体
    private LinearLayout camLinearLayout = null;//当前选择的视图

    /**
     * Area header layouts; the arg1 6 handler rewrites the date text in each one.
     */
    private List<LinearLayout> areaViews = new ArrayList<LinearLayout>();
    /**
     * Every camera row in display order; the arg1 6 handler walks them to set status icons and
     * texts.
     */
    private List<LinearLayout> camViews = new ArrayList<LinearLayout>();
    /**
     * Areas in display order, filled by initCamData before initCamView runs; getQPortStatus also
     * reads it from the background thread.
     */
    List<CamActivity.Area> areas = new ArrayList<CamActivity.Area>();

    @InjectView(R.id.image_title_right2)
    ImageButton image_title_right2;

    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;
    @Inject
    LayoutInflater layoutInflater;
    /**
     * Replaced in onCreate with the default shared preferences.
     */
    @SharedPreferencesName
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam);
        ActivityUtils.setTitle(this, getString(R.string.camTitle));
        // Reads the "isBack" extra into the inherited isBack field; it is false when the extra is
        // absent.
        isBack = getIntent().getBooleanExtra("isBack", false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The panel starts hidden; only the arg1 4 handler shows it.
        timeout.setVisibility(View.GONE);
        timeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeout.setVisibility(View.GONE);
                camScroll.setVisibility(View.VISIBLE);
                // Signals any live thread to end before the new one below starts.
                stopRefresh();
                // Zeroing the shared timestamp makes the new thread query statuses on its first
                // pass instead of waiting up to 12 s.
                dataSleepLastTime = 0L;
                // After an image error or a closed camera the selection is null. Falling back to
                // the first row of the first area gives the new thread a camera to fetch.
                if (camLinearLayout == null) {
                    camLinearLayout = firstLinearLayout;
                }
                startRefresh();
            }
        });

        //摄像头初始化
        initCamData();
        // Because dataSleepLastTime is static, a value left by an earlier instance would otherwise
        // delay the first status query of this screen.
        dataSleepLastTime = 0L;
    }

    /**
     * Builds the popup if needed, then shows it over rootView at the origin only when it isn't
     * already showing, so repeated arg1 3 messages don't try to show it twice.
     */
    private void showPop() {
        initPopMenu();
        if (!shelfPop.isShowing()) {
            shelfPop.showAtLocation((View) findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0,
                    0);
        }
    }

    /**
     * Calling initPopMenu first means shelfPop is never null here, even when nothing was shown
     * yet; it is dismissed only if showing.
     */
    private void dismissPop() {
        initPopMenu();
        if (shelfPop.isShowing()) {
            shelfPop.dismiss();
        }
    }

    /**
     * Full-screen popup inflated from R.layout.alert, created once by initPopMenu and reused; it
     * serves as the loading layer while a camera loads.
     */
    PopupWindow shelfPop = null;
    /**
     * Dialog opened by an area's info button, kept in a field so the OK listener can dismiss it.
     */
    Dialog alertDialog = null;
    /**
     * First camera row of the first area, set by initCamView; the timeout panel's listener falls
     * back to it when nothing is selected.
     */
    private LinearLayout firstLinearLayout;

    /**
     * Creates the popup only on the first call. The focusable flag passed to PopupWindow lets it
     * take key events away from the activity while shown.
     */
    private void initPopMenu() {
        if (shelfPop == null) {
            View alertLayout = getLayoutInflater().inflate(R.layout.alert, null);
            shelfPop = new PopupWindow(alertLayout, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, true);
            alertLayout.setFocusable(true);
            alertLayout.setFocusableInTouchMode(true);
            // The popup view holds focus, so it gets the back key. Pressing back closes the popup
            // and also finishes the activity. Returning false leaves the event unconsumed.
            alertLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        shelfPop.dismiss();
                        finish();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the first thread once the window is attached, after onCreate has built the rows
        // and initCamView has picked the first camera as the selection.
        startRefresh();
    }

    /**
     * Always creates a new thread and replaces refreshThread without stopping the previous one.
     * Callers that may have a thread running call stopRefresh first, as the tap listeners and the
     * timeout panel do.
     */
    public void startRefresh() {
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    /**
     * Acts only on a live thread. Clearing isRun ends the loop at its next check, after any sleep
     * or download in progress, and the reference is dropped. A thread that already ended on its
     * own, after a timeout or a closed camera, stays referenced.
     */
    public void stopRefresh() {
        if (refreshThread != null && refreshThread.isAlive()) {
            // The loop checks isRun before sending frame and status messages and before clearing
            // the selection, so a stopped thread that is still mid-download doesn't undo a row
            // tapped meanwhile.
            refreshThread.isRun = false;
            refreshHandler.removeCallbacks(refreshThread);
            refreshThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // With both lists empty, a status message handled after this point updates no rows or
        // headers.
        areaViews.clear();
        camViews.clear();
        firstLinearLayout = null;
        super.onDestroy();
        if (camLinearLayout != null) {

            ImageView image = camLinearLayout
                    .findViewById(R.id.image);
            ImageView imageStat = camLinearLayout
                    .findViewById(R.id.imageStat);
            // Frees the selected row's bitmaps. A collection is requested when
            // ActivityUtils.recycleImageView reports a recycle.
            if (ActivityUtils.recycleImageView(image) || ActivityUtils.recycleImageView(imageStat)) {
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        camLinearLayout = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onPause stopped the thread, so returning from the stopped state starts a fresh one for
        // the selection that is still kept.
        startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is closed and polling stops while the activity isn't in the foreground;
        // onRestart resumes it.
        dismissPop();
        stopRefresh();
    }

    public void initCamData() {
        // Each Cam gets a display name, pn, id and image URL. The seven-argument form adds
        // statCode, statType and departType, which build the chart URL. A status row matches a
        // camera only on both pn and id, so two cameras sharing a pn, such as "2" with "D" and "2"
        // with "E", are told apart by id.
        Area area = new Area(getString(R.string.area1), R.drawable.gateway1, getString(R.string.area1_tong), getString(R.string.area1_target), getString(R.string.area1_start_time), getString(R.string.area1_end_time),
                new Cam(getString(R.string.area1_1), "2", "D", "https://cam.example/psp/pspmonitor/CamCapture/image11.jpg", "2", "T", "S"),
                new Cam(getString(R.string.area1_2), "2", "E", "https://cam.example/psp/pspmonitor/CamCapture/image7.jpg", "2", "T", "E"),
                new Cam(getString(R.string.area1_3_3), "10", "D", "https://cam.example/psp/pspmonitor/CamCapture/image13.jpg", "2", "", ""),
                new Cam(getString(R.string.area1_3), "7", "D", "https://cam.example/psp/pspmonitor/CamCapture/image1.jpg", "2", "V", "S"),
                new Cam(getString(R.string.area1_3_2), "9", "D", "https://cam.example/psp/pspmonitor/CamCapture/image12.jpg", "2", "V", "S"),
                new Cam(getString(R.string.area1_3_4), "11", "D", "https://cam.example/psp/pspmonitor/CamCapture/image14.jpg", "2", "V", "S"),
                new Cam(getString(R.string.area1_4), "7", "E", "https://cam.example/psp/pspmonitor/CamCapture/image5.jpg", "2", "V", "E")
        );

        // This area, like several below, passes null for openTime and closeTime.
        Area area1 = new Area(getString(R.string.area2), R.drawable.gateway2, getString(R.string.area2_tong), getString(R.string.area2_target), null, null,
                new Cam(getString(R.string.area2_1), "5", "D", "https://cam.example/psp/pspmonitor/CamCapture/image16.jpg", "5", "T", "S"),
                new Cam(getString(R.string.area2_15), "265", "D", "https://cam.example/psp/pspmonitor/CamCapture/image265.jpg", "5", "T", "S"),
                new Cam(getString(R.string.area2_2), "5", "E", "https://cam.example/psp/pspmonitor/CamCapture/image15.jpg", "5", "T", "E"),
                new Cam(getString(R.string.area2_13), "263", "D", "https://cam.example/psp/pspmonitor/CamCapture/image263.jpg", "5", "T", "S"),
                new Cam(getString(R.string.area2_14), "264", "E", "https://cam.example/psp/pspmonitor/CamCapture/image264.jpg", "5", "T", "E"),
                new Cam(getString(R.string.area2_10), "67", "D", "https://cam.example/psp/pspmonitor/CamCapture/image67.jpg", "5", "V", "S"),
                new Cam(getString(R.string.area2_11), "66", "D", "https://cam.example/psp/pspmonitor/CamCapture/image66.jpg", "5", "V", "S"),
                new Cam(getString(R.string.area2_8), "69", "E", "https://cam.example/psp/pspmonitor/CamCapture/image69.jpg", "5", "V", "E")
        );

        Area area2 = new Area(getString(R.string.area3), R.drawable.gateway3, getString(R.string.area3_tong), getString(R.string.area3_target), null, null,
                new Cam(getString(R.string.area3_1), "1", "D", "https://cam.example/psp/pspmonitor/CamCapture/image20.jpg", "1", "M", "S"),
                new Cam(getString(R.string.area3_2), "1", "E", "https://cam.example/psp/pspmonitor/CamCapture/image19.jpg", "1", "M", "E")
        );
        Area area3 = new Area(getString(R.string.area4), R.drawable.gateway4, getString(R.string.area4_tong), getString(R.string.area4_target), getString(R.string.area4_start_time), getString(R.string.area4_end_time),
                new Cam(getString(R.string.area4_3), "281", "D", "https://cam.example/psp/pspmonitor/CamCapture/image281.jpg", "6", "V", "S"),
                new Cam(getString(R.string.area4_4), "271", "E", "https://cam.example/psp/pspmonitor/CamCapture/image271.jpg", "6", "V", "E")
        );
        Area area4 = new Area(getString(R.string.area5), R.drawable.gateway5, getString(R.string.area5_tong), getString(R.string.area5_target), getString(R.string.area5_start_time), getString(R.string.area5_end_time),
                new Cam(getString(R.string.area5_1), "3", "D", "https://cam.example/psp/pspmonitor/CamCapture/image26.jpg", "3", "M", "S"),
                new Cam(getString(R.string.area5_2), "3", "E", "https://cam.example/psp/pspmonitor/CamCapture/image25.jpg", "3", "M", "E")
        );
        Area area5 = new Area(getString(R.string.area6), R.drawable.gateway6, getString(R.string.area6_tong), getString(R.string.area6_target), null, null,
                new Cam(getString(R.string.area6_1), "12", "D", "https://cam.example/psp/pspmonitor/CamCapture/image31.jpg", "7", "M", "S"),
                new Cam(getString(R.string.area6_2), "12", "E", "https://cam.example/psp/pspmonitor/CamCapture/image30.jpg", "7", "M", "E")
        );
        Area area6 = new Area(getString(R.string.area7), R.drawable.gateway7, getString(R.string.area7_tong), getString(R.string.area7_target), null, null,
                new Cam(getString(R.string.area7_1), "16", "E", "https://cam.example/psp/pspmonitor/CamCapture/image101.jpg", "8H", "T", "E"),
                new Cam(getString(R.string.area7_2), "17", "E", "https://cam.example/psp/pspmonitor/CamCapture/image102.jpg", "8Z", "T", "E"),
                new Cam(getString(R.string.area7_3), "19", "D", "https://cam.example/psp/pspmonitor/CamCapture/image104.jpg", "8H", "T", "S"),
                new Cam(getString(R.string.area7_4), "18", "D", "https://cam.example/psp/pspmonitor/CamCapture/image103.jpg", "8Z", "T", "S"),
                new Cam(getString(R.string.area7_6), "23", "E", "https://cam.example/psp/pspmonitor/CamCapture/image121.jpg", "8", "V", "E"),
                new Cam(getString(R.string.area7_7), "22", "D", "https://cam.example/psp/pspmonitor/CamCapture/image122.jpg", "8", "V", "S"),
                new Cam(getString(R.string.area7_8), "25", "D", "https://cam.example/psp/pspmonitor/CamCapture/image125.jpg", "8", "V", "S"),
                new Cam(getString(R.string.area7_9), "261", "E", "https://cam.example/psp/pspmonitor/CamCapture/image261.jpg", "8", "V", "E"),
                new Cam(getString(R.string.area7_10), "262", "E", "https://cam.example/psp/pspmonitor/CamCapture/image262.jpg", "8", "V", "E")
        );

        // These cameras use the four-argument constructor, so their statCode, statType and
        // departType stay null.
        Area area7 = new Area(getString(R.string.area8), R.drawable.gateway8, getString(R.string.area8_tong), getString(R.string.area8_target), null, null,
                new Cam(getString(R.string.area8_1), "53", "E", "https://cam.example/psp/pspmonitor/CamCapture/image53.jpg"),
                new Cam(getString(R.string.area8_2), "52", "E", "https://cam.example/psp/pspmonitor/CamCapture/image52.jpg"),
                new Cam(getString(R.string.area8_3), "51", "D", "https://cam.example/psp/pspmonitor/CamCapture/image51.jpg")
        );

        Area area8 = new Area(getString(R.string.area9), R.drawable.gateway9, getString(R.string.area9_tong), getString(R.string.area9_target), null, null,
                new Cam(getString(R.string.area9_1), "55", "D", "https://cam.example/psp/pspmonitor/CamCapture/image56.jpg", "9", "T", "S"),
                new Cam(getString(R.string.area9_2), "55", "E", "https://cam.example/psp/pspmonitor/CamCapture/image55.jpg", "9", "T", "E")
        );

        // Display order follows this list, not the variable names: area, area1, area6, area8,
        // area3, area2, area5, area4, area7. The first camera of the first entry becomes the
        // default selection in initCamView.
        areas.add(area);
        areas.add(area1);
        areas.add(area6);
        areas.add(area8);
        areas.add(area3);
        areas.add(area2);
        areas.add(area5);
        areas.add(area4);
        areas.add(area7);

        // Must run after areas is filled, because initCamView inflates views from it.
        initCamView();
    }


    /**
     * Last status list fetched by any thread. Each query replaces it from the background thread,
     * and it also travels as the obj of the arg1 6 message.
     */
    public static List<Map> QPortStatus;//状态数据
    public static Date serverDate;//服务系统时间


    //刷新线程
    public class RefreshThread extends Thread {
        /**
         * Limit of 180000 ms. When it is passed the loop sends arg1 4 and ends.
         */
        private long updateInfoTime = 3 * 60 * 1000; //3分钟 超时
        /**
         * Set only in the constructor, so the limit counts from thread creation. A tap or a
         * timeout restart creates a new thread and so a fresh three-minute window.
         */
        private long updateInfoLastTime = 0;
        /**
         * Cleared only by stopRefresh; the loop and most of its sends check it.
         */
        public boolean isRun = true;
        public boolean isFirst = true;

        public RefreshThread() {
            updateInfoLastTime = System.currentTimeMillis();
        }


        /**
         * Runs on the background thread. It writes the shared QPortStatus, copies each row's state
         * onto the matching Cam objects, and then hands the list to the UI thread for icons.
         */
        public void getQPortStatus() {
            // 查询数据
            try {
                QPortStatus = DataUtils.getQPortStatus();
                // An empty result sends nothing, so icons keep their last state.
                if (CodeUtils.isNotEmpty(QPortStatus)) {
                    for (int j = 0; j < QPortStatus.size(); j++) {
                        Map each = QPortStatus.get(j);
                        String os = (String) each.get("Os");
                        String pn = (String) each.get("Pn");
                        String id = (String) each.get("Id");
                        String mp = (String) each.get("Mp");
                        String mc = (String) each.get("Mc");
                        String st = (String) each.get("St");
                        // Every row is compared with every Cam of every area; a camera matched by
                        // several rows keeps the state of the last one.
                        for (int a = 0; a < areas.size(); a++) {
                            CamActivity.Area thisArea = areas.get(a);
                            for (Cam cam : thisArea.getCamList()) {
                                // Both pn and id must match. equals is called on the Cam's values,
                                // which every constructed Cam sets.
                                if (cam.getPn().equals(pn) && cam.getId().equals(id)) {
                                    // Os "0" opens the camera. Any other value, including a
                                    // missing key, marks it closed and hidden.
                                    if ("0".equals(os)) {
                                        cam.setDisplay(true);
                                        cam.setClose(false);
                                    } else {
                                        cam.setDisplay(false);
                                        cam.setClose(true);
                                    }
                                    // The display string comes from LocalizationUtils.ep with the
                                    // row's Mc and Mp values.
                                    cam.setDisplayString(LocalizationUtils.ep(mc, mp));
                                }
                                // These checks run after the Os branch so that St "5" or "6"
                                // overrides it. With Os "0" and St "5" the Cam ends with isDisplay
                                // false and isClose false: the run loop treats it as closed (arg1
                                // 7) while arg1 6 still shows the st5 icon.
                                if (cam.getPn().equals(pn) && cam.getId().equals(id)) {
                                    if ("5".equals(st)) {
                                        cam.setDisplay(false);
                                    }
                                }
                                if (cam.getPn().equals(pn) && cam.getId().equals(id)) {
                                    if ("6".equals(st)) {
                                        cam.setDisplay(false);
                                    }
                                }
                            }
                        }
                    }
                    // arg1 6 carries the same list to the UI thread; the Cam flags are already set
                    // before it is sent.
                    Message msg = new Message();
                    msg.arg1 = 6;
                    msg.obj = QPortStatus;
                    if (isRun) {
                        refreshHandler.sendMessage(msg);
                    }
                }
            } catch (DownloadException e) { //网络请求异常
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                refreshHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                refreshHandler.sendMessage(msg);
            }

        }

        @Override
        public void run() {
            // 显示进度层
            Message msg = new Message();
            // arg1 3 shows the popup as a loading layer when a camera is selected. A frame (0), an
            // error (1) or a closed camera (7) dismisses it again.
            msg.arg1 = 3;
            refreshHandler.sendMessage(msg);
            while (isRun) {
                long curTime = System.currentTimeMillis();// 当前时间

                // Checked first on every pass, so a thread past its limit doesn't query or
                // download again.
                if (curTime - updateInfoLastTime > updateInfoTime) {
                    Message timeoutMsg = new Message();
                    timeoutMsg.arg1 = 4;
                    refreshHandler.sendMessage(timeoutMsg);
                    break;
                }
                // 定时查询更新数据
                if (curTime - dataSleepLastTime > dataSleepTime) {
                    // Runs on the first pass when dataSleepLastTime is 0 or older than 12 s. The
                    // query comes before the camera check below, so fresh flags decide whether the
                    // selection is open. With 3 s sleeps plus download time, a query happens about
                    // every fourth or fifth pass.
                    Log.i(Application.logTag, " RefreshThread run" + " getQPortStatus ");
                    getQPortStatus();//查询数据
                    // Stamped after the query returns, so a slow query pushes the next one back by
                    // its own duration.
                    dataSleepLastTime = System.currentTimeMillis();
                    // 显示进度层
                    Message progressMsg = new Message();
                    // Sends arg1 3 again, which reshows the popup after each query while a camera
                    // is selected.
                    progressMsg.arg1 = 3;
                    refreshHandler.sendMessage(progressMsg);
                }

                //#######################  摄像头刷新逻辑   #######################
                // 正在刷新的摄像头
                if (camLinearLayout != null) {
                    // Local copy, because a tap on the UI thread can change the field during the
                    // download; every message of this pass must name the row this pass fetched
                    // for.
                    LinearLayout layout = camLinearLayout;
                    try {
                        Log.d("pspmonitor ", " CamActivity ");
                        // The tag map with "cam" and "area" keys is set on each camera row in
                        // initCamView.
                        Map map = (Map) layout.getTag();
                        CamActivity.Area area = (CamActivity.Area) map.get("area");
                        Cam cam = (Cam) map.get("cam");
                        // isDisplay starts false and becomes true only when a matching row has Os
                        // "0" and an St other than "5" or "6". A camera with no matching row, or
                        // one checked before any query succeeded, counts as closed.
                        if (!cam.isDisplay()) { //服务没有开放
                            Message closedMsg = new Message();
                            closedMsg.arg1 = 7;
                            closedMsg.obj = layout;
                            // A stopped thread leaves the selection alone; it may already
                            // be a newly tapped camera.
                            if (isRun) {
                                refreshHandler.sendMessage(closedMsg);
                                camLinearLayout = null;//当前选择的摄像头
                            }
                            // The thread ends after a closed camera whether or not it sent the
                            // message, so status polling also stops until a new thread starts.
                            break;
                        }
                        // The current millisecond count is appended as a query parameter so each
                        // request URL differs.
                        Bitmap bitmap = DataUtils
                                .getBitmapByUrl(cam.getImageUrl() + "?time=" + System.currentTimeMillis());
                        System.out.println(" RefreshThread run" + " " + cam.name);
                        Map data = new HashMap();
                        data.put("bitmap", bitmap);
                        data.put("linearLayout", layout);

                        // The chart is fetched only when statType isn't "V" and both statType and
                        // departType pass CodeUtils.isNotEmpty. Example: statCode "2", statType
                        // "T", departType "S" gives ApiURL.CAM_STAT_PREFIX_API + "2TS.PNG"; a "V"
                        // camera gets no chart.
                        if (showStatisticImage != View.GONE) {
                            if(!"V".equals(cam.getStatType())
                                    && CodeUtils.isNotEmpty(cam.getStatType())
                                    && CodeUtils.isNotEmpty(cam.getDepartType())
                                    ){
                                Bitmap bitmapStatImage = DataUtils
                                        .getBitmapByUrl(ApiURL.CAM_STAT_PREFIX_API + cam.getStatCode() + cam.getStatType()
                                                + cam.getDepartType() + ".PNG");
                                data.put("bitmapStatImage", bitmapStatImage);
                            }
                        }

                        // arg1 0 hands the image, the optional chart and the row to the handler in
                        // one map.
                        Message frameMsg = new Message();
                        frameMsg.arg1 = 0;
                        frameMsg.obj = data;
                        if (isRun) {
                            refreshHandler.sendMessage(frameMsg);
                        }
                    } catch (Exception e) {
                        // Any failure here, including a chart download or a cast, sends arg1 1 for
                        // this row, even when isRun is false. Unlike the closed case the loop
                        // keeps running; with the selection cleared it only polls statuses until a
                        // tap or the timeout.
                        Map data = new HashMap();
                        data.put("linearLayout", layout);
                        // 网络异常
                        Message errorMsg = new Message();
                        errorMsg.arg1 = 1;
                        errorMsg.obj = data;
                        refreshHandler.sendMessage(errorMsg);
                        if (isRun) {
                            camLinearLayout = null;//当前选择的摄像头
                        }
                    }
                }
                try {
                    // Interruption only cuts this sleep short; the loop continues if isRun is
                    // still true.
                    Thread.sleep(camSleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 更新界面。
    public class RefreshHandler extends Handler {
        /**
         * arg1 picks the action: 0 frame, 1 image error, 2 hide popup, 3 show popup, 4 timeout, 5
         * status error toast, 6 status list, 7 camera closed.
         */
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {//显示摄像机图片
                Map data = ((Map) msg.obj);
                Bitmap bitmap = (Bitmap) data.get("bitmap");
                LinearLayout layout = (LinearLayout) data.get("linearLayout");
                // A null image leaves the previous picture in place, but the chart below is still
                // handled and the popup still closes.
                if (bitmap != null) {
                    LinearLayout imageLayout = layout
                            .findViewById(R.id.imageLayout);
                    imageLayout.setVisibility(View.VISIBLE);
                    ImageView image = layout
                            .findViewById(R.id.image);
                    image.setVisibility(View.VISIBLE);
                    // The old bitmap is recycled before being replaced. A collection is requested
                    // only when ActivityUtils.recycleImageView reports a recycle.
                    boolean result = ActivityUtils.recycleImageView(image);
                    if (result) {
                        System.gc();
                        Runtime.getRuntime().gc();
                    }
                    image.setImageBitmap(bitmap);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
                    lp.width = layout.getWidth();
                    // The height scales the image to the row's width and keeps its aspect ratio.
                    // Example: a 640x480 image in a 1080 px wide row gets height 480 * 1080 / 640
                    // = 810. A row not yet laid out has width 0, which gives 0 by 0.
                    lp.height = (int) ((float) bitmap.getHeight() * (float) layout.getWidth() / (float) bitmap.getWidth());
                    image.requestLayout();
                }
                Bitmap bitmapStatImage = (Bitmap) data.get("bitmapStatImage");


                  if (bitmapStatImage != null) {
                      ImageView imageStat = null;
                    if (layout != null) {
                        imageStat = layout
                                .findViewById(R.id.imageStat);
                    }
                    if (imageStat != null) {
                        // The chart's visibility follows showStatisticImage.
                        imageStat.setVisibility(showStatisticImage);
                        boolean result = ActivityUtils.recycleImageView(imageStat);
                        if (result) {
                            System.gc();
                            Runtime.getRuntime().gc();
                        }
                        imageStat.setImageBitmap(bitmapStatImage);

                        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) imageStat.getLayoutParams();
                        LinearLayout imageLayout = layout.findViewById(R.id.imageLayout);
                        // The chart is 100 px narrower than the row. Example: row 1080 gives width
                        // 980, and a 500x200 chart then gets height 200 * 980 / 500 = 392.
                        lp2.width = layout.getWidth()-100;
                        lp2.height = (int) ((float) bitmapStatImage.getHeight() * (float) lp2.width / (float) bitmapStatImage.getWidth());
                        imageStat.requestLayout();
                    }
                }


                // The loading popup closes after every frame message, even one without an image.
                dismissPop();
            } else if (msg.arg1 == 1) {//刷新错误
                Map data = ((Map) msg.obj);
                LinearLayout layout = (LinearLayout) data.get("linearLayout");
                // Hides the row's image, chart and status text; the row stays in the list but no
                // longer shows a picture.
                if (layout != null) {
                    ImageView image = layout
                            .findViewById(R.id.image);
                    ImageView imageStat = layout
                            .findViewById(R.id.imageStat);
                    TextView statusText = layout
                            .findViewById(R.id.status);
                    boolean result = ActivityUtils.recycleImageView(image);
                    if (result) {
                        System.gc();
                        Runtime.getRuntime().gc();
                    }
                    image.setVisibility(View.GONE);
                    imageStat.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                }
                // The same connection toast is used for status query errors (arg1 5).
                Toast.makeText(getApplicationContext(), getString(R.string.PleaseOnline),
                        Toast.LENGTH_SHORT).show();
                dismissPop();
            } else if (msg.arg1 == 2) {
                dismissPop();
            } else if (msg.arg1 == 3) {
                // Only a selected camera's frame or error closes the popup again.
                if (camLinearLayout != null) {
                    showPop();
                }
            } else if (msg.arg1 == 4) {
                // The thread has already left its loop, so stopRefresh only finds it if it is
                // still finishing. The list is hidden and the tappable timeout panel takes its
                // place.
                dismissPop();
                stopRefresh();
                camScroll.setVisibility(View.GONE);
                timeout.setVisibility(View.VISIBLE);
            } else if (msg.arg1 == 5) {//数据读取错误
                Toast.makeText(getApplicationContext(), getString(R.string.PleaseOnline),
                        Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 6) {
                // Taken once, so every header shows the same time for this update.
                long time = System.currentTimeMillis();
                List<Map> status = (List<Map>) msg.obj;
                for (int i = 0; i < status.size(); i++) {
                    Map each = status.get(i);
                    String pn = (String) each.get("Pn");
                    String id = (String) each.get("Id");
                    String st = (String) each.get("St");

                    for (int b = 0; b < camViews.size(); b++) {
                        LinearLayout layout = camViews.get(b);
                        Map map = (Map) layout.getTag();
                        Cam cam = (Cam) map.get("cam");
                        Area area = (Area) map.get("area");
                        ImageView stIcon = layout
                                .findViewById(R.id.st);
                        TextView statusText = layout
                                .findViewById(R.id.status);
                        // A closed Cam gets the close icon on every row pass, whatever row is
                        // being processed. An open Cam changes only on rows with its own non-empty
                        // pn and id.
                        if (cam.isClose()) {
                            stIcon.setVisibility(View.VISIBLE);
                            stIcon.setImageResource(R.drawable.close);
                        } else if (CodeUtils.isNotEmpty(pn)
                                && cam.getPn().equals(pn)
                                && CodeUtils.isNotEmpty(id)
                                && cam.getId().equals(id)) {

                            // St "1" to "4" each pick an icon (st1 to st4) and show a text:
                            // unblocked, busy, crowded and bypass.
                            if ("1".equals(st)) {
                                stIcon.setVisibility(View.VISIBLE);
                                stIcon.setImageResource(R.drawable.st1);

                                statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.unblocked);

                            } else if ("2".equals(st)) {
                                stIcon.setVisibility(View.VISIBLE);
                                stIcon.setImageResource(R.drawable.st2);
                                statusText.setVisibility(View.VISIBLE);
                                statusText.setText(R.string.busy);

                            } else if ("3".equals(st)) {
                                stIcon.setVisibility(View.VISIBLE);
                                stIcon.setImageResource(R.drawable.st3);
                                statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.crowded);

                            } else if ("4".equals(st)) {
                                stIcon.setVisibility(View.VISIBLE);
                                stIcon.setImageResource(R.drawable.st4);
                                statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.bypass);

                            } else if ("5".equals(st)) {
                                // St "5" and "6" hide the text but still store "5" or "6" in it.
                                // The arg1 7 handler later reads this marker to choose its toast.
                                stIcon.setVisibility(View.VISIBLE);
                                stIcon.setImageResource(R.drawable.st5);
                                statusText.setVisibility(View.GONE);
                                statusText.setText("5");

                            } else if ("6".equals(st)) {
                                stIcon.setVisibility(View.VISIBLE);
                                stIcon.setImageResource(R.drawable.st6);
                                statusText.setVisibility(View.GONE);
                                statusText.setText("6");

                            }else if ("100".equals(st) && cam.isClose ) {
                                stIcon.setVisibility(View.VISIBLE);
                                stIcon.setImageResource(R.drawable.close);
                                statusText.setVisibility(View.GONE);
                            } else {
                                // Any other St on a matching row hides both icon and text.
                                stIcon.setVisibility(View.GONE);
                                statusText.setVisibility(View.GONE);


                            }
                        }

                    }
                }

                for (int c = 0; c < areaViews.size(); c++) {
                    // Each area header shows the time this status update was handled, formatted by
                    // DateHelper.formatDate.
                    TextView dateText = areaViews.get(c).findViewById(R.id.date);
                    dateText.setText(DateHelper.formatDate(new Date(time)));
                }

            } else if (msg.arg1 == 7) {
                // obj is the row the thread found closed. Its pictures and status text are hidden,
                // and a toast explains why.
                LinearLayout oldCam = (LinearLayout) msg.obj;
                if (oldCam != null) {
                    ImageView image = oldCam
                            .findViewById(R.id.image);
                    ImageView imageStat = oldCam
                            .findViewById(R.id.imageStat);
                    boolean result = ActivityUtils.recycleImageView(image);
                    if (result) {
                        System.gc();
                        Runtime.getRuntime().gc();
                    }
                    image.setVisibility(View.GONE);
                    imageStat.setVisibility(View.GONE);

                    TextView statusText = oldCam
                            .findViewById(R.id.status);
                    statusText.setVisibility(View.GONE);
                    Map map = (Map) oldCam.getTag();
                    Area area = (Area) map.get("area");
                    // The marker was left by the last arg1 6 update for this row. "5" and "6"
                    // choose their own resource strings; anything else shows the area's message
                    // rendered as HTML.
                    String statusMarker= statusText.getText().toString();
                    if("5".equals(statusMarker)){
                        String messageBox = getString(R.string.suspenso);
                                Toast.makeText(getApplicationContext(), Html.fromHtml(messageBox), Toast.LENGTH_SHORT).show();
                    }else  if("6".equals(statusMarker)){
                        String messageBox = getString(R.string.semvisualizacao);
                        Toast.makeText(getApplicationContext(), Html.fromHtml(messageBox), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(), Html.fromHtml(area.getMessage()), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // When no row is given, a fixed message is shown.
                    Toast.makeText(getApplicationContext(), "通關時間結束",
                            Toast.LENGTH_SHORT).show();
                }
                dismissPop();
            }
        }
    }


    /**
     * Groups cameras under one header. Each Cam gets a back-reference to its Area, and the
     * header's info button shows message plus dispTarget.
     */
    public static class Area {
        String name;
        int gatewayId;
        List<Cam> camList = new ArrayList<Cam>();
        String message;
        String dispTarget;
        String openTime;
        String closeTime;

        /**
         * id is a drawable resource shown as the header's gateway image. The order of camArray
         * becomes the order of the rows.
         */
        public Area(String name, int id, String message, String dispTarget, String openTime, String closeTime, Cam... camArray) {
            this.name = name;
            this.gatewayId = id;
            this.openTime = openTime;
            this.closeTime = closeTime;
            this.message = message;
            this.dispTarget = dispTarget;

            for (Cam cam : camArray) {
                // Links each Cam to this Area before adding it, so a Cam passed to two Areas ends
                // up pointing at the later one.
                cam.setArea(this);
                camList.add(cam);
            }
        }

        public String getOpenTime() {
            return openTime;
        }

        public String getCloseTime() {
            return closeTime;
        }

        public String getMessage() {
            return message;
        }

        public String getDisplayString() {
            return dispTarget;
        }

        // 本区域所有摄像头的pn
        public List<String> getPns() {
            List<String> pns = new ArrayList<String>();
            for (Cam cam : camList) {
                pns.add(cam.getPn());
            }
            return pns;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getGatewayId() {
            return gatewayId;
        }

        public void setGatewayId(int gatewayId) {
            this.gatewayId = gatewayId;
        }

        public List<Cam> getCamList() {
            return camList;
        }

        public void setCamList(List<Cam> camList) {
            this.camList = camList;
        }

    }

    /**
     * Static data for one camera plus the two status flags. Both flags are false until
     * getQPortStatus finds a matching row.
     */
    public static class Cam {
        String name;
        String pn;
        String id;
        String imageUrl;
        private String statCode;
        private String statType;
        private String departType;
        /**
         * Set true when a matching row's Os isn't "0"; arg1 6 then shows the close icon for this
         * camera.
         */
        private boolean isClose;
        /**
         * Required true by the run loop before it downloads an image; false sends arg1 7 and ends
         * the thread.
         */
        private boolean isDisplay;
        private String displayString;
        private Area area;


        /**
         * Leaves statCode, statType and departType null.
         */
        public Cam(String name, String pn, String id, String imageUrl) {
            this.name = name;
            this.pn = pn;
            this.id = id;
            this.imageUrl = imageUrl;
        }

        public Cam(String name, String pn, String id, String imageUrl, String statCode, String statType, String departType) {
            this.name = name;
            this.pn = pn;
            this.id = id;
            this.imageUrl = imageUrl;
            this.statCode = statCode;
            this.statType = statType;
            this.departType = departType;
        }


        public String getDisplayString() {
            return displayString;
        }

        public void setDisplayString(String displayString) {
            this.displayString = displayString;
        }

        public boolean isDisplay() {
            return isDisplay;
        }

        public void setDisplay(boolean isDisplay) {
            this.isDisplay = isDisplay;
        }

        public boolean isClose() {
            return isClose;
        }

        public void setClose(boolean isClose) {
            this.isClose = isClose;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPn() {
            return pn;
        }

        public void setPn(String pn) {
            this.pn = pn;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Area getArea() {
            return area;
        }

        public void setArea(Area area) {
            this.area = area;
        }

        public String getStatCode() { return statCode; }

        public void setStatCode(String statCode) {
            this.statCode = statCode;
        }

        public String getStatType() {
            return statType;
        }

        public void setStatType(String statType) {
            this.statType = statType;
        }

        public String getDepartType() {
            return departType;
        }

        public void setDepartType(String departType) {
            this.departType = departType;
        }
    }


    public void initCamView() {
        // Builds every view once from areas, adding each header before its cameras. It also picks
        // the first camera as the initial selection and wires the tap listeners that drive
        // refreshing.
        for (int a = 0; a < areas.size(); a++) {
            Area area = areas.get(a);
            String name = area.getName();

            int gateway = area.getGatewayId();

            LayoutInflater mInflater = layoutInflater;
            LinearLayout areaLayout = (LinearLayout) mInflater
                    .inflate(R.layout.pavement_category, null);
            camContext.addView(areaLayout);
            TextView title = areaLayout.findViewById(R.id.title);
            Button tong = areaLayout.findViewById(R.id.tong);
            // The Area is set as a tag on the button so the single listener code reads its own
            // area from the clicked view.
            areaLayout.setTag(area);
            tong.setTag(area);

            tong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Area area = (Area) view.getTag();
                    String messageBox = area.getMessage();
                    // "\r\n" is replaced before "\n" so a Windows line break becomes one "<br>".
                    // Example: "a\r\nb" gives "a<br>b", not "a\r<br>b".
                    messageBox = messageBox.replace("\r\n","<br>").replace("\n","<br>");
                    alertDialog = new AlertDialog.Builder(
                            CamActivity.this)
                            .setTitle(getString(R.string.camTitle2))
                            .setMessage(Html.fromHtml(messageBox + area.dispTarget))
                            .setPositiveButton(getString(R.string.msg_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    }).create();
                    // Not cancelable, so only the OK button closes the dialog.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            });
            ImageView gatewayImage = areaLayout
                    .findViewById(R.id.gateway);
            gatewayImage.setImageResource(gateway);
            title.setText(name);
            areaViews.add(areaLayout);

            List<Cam> camList = area.getCamList();
            for (int b = 0; b < camList.size(); b++) {
                Cam cam = camList.get(b);
                String camName = cam.getName();
                LinearLayout camLayout;
                // The layout depends on position. A lone camera uses pavement_single; with three
                // cameras the rows get pavement_top, pavement_mid and pavement_bot.
                if (camList.size() == 1) {
                    camLayout = (LinearLayout) mInflater
                            .inflate(R.layout.pavement_single, null);
                } else {
                    if (b == 0) {
                        camLayout = (LinearLayout) mInflater.inflate(
                                R.layout.pavement_top, null);
                    } else if (b == camList.size() - 1) {
                        camLayout = (LinearLayout) mInflater.inflate(
                                R.layout.pavement_bot, null);
                    } else {
                        camLayout = (LinearLayout) mInflater.inflate(
                                R.layout.pavement_mid, null);
                    }
                }
                TextView camTitle = camLayout.findViewById(R.id.title);
                camTitle.setText(camName);

                // The "cam" and "area" keys are read back by RefreshThread and by the arg1 6 and 7
                // handlers.
                Map tag = new HashMap();
                tag.put("cam", cam);
                tag.put("area", area);
                camLayout.setTag(tag);

                LinearLayout imageLayout = camLayout.findViewById(R.id.imageLayout);
                // The picture area stays hidden until a row is tapped or the first frame for the
                // default selection arrives.
                imageLayout.setVisibility(View.GONE);

                TextView statusText = camLayout.findViewById(R.id.status);
                statusText.setVisibility(View.GONE);

                // The field is null only before the first row is built, so this selects the first
                // camera of the first area.
                if (camLinearLayout == null) {
                    camLinearLayout = camLayout;
                }
                if (a == 0 && b == 0) {
                    firstLinearLayout = camLayout;
                }
                camLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击停止刷新
                        stopRefresh();
                        // The popup appears at once as a loading layer; the next frame, error or
                        // closed message closes it.
                        showPop();
                        // Clears the previous selection's pictures first. Tapping the selected row
                        // again clears it and then shows it afresh.
                        if (camLinearLayout != null) {
                            ImageView image = camLinearLayout.findViewById(R.id.image);
                            boolean result = ActivityUtils.recycleImageView(image);
                            if (result) {
                                System.gc();
                                Runtime.getRuntime().gc();
                            }
                            image.setImageBitmap(null);
                            image.setVisibility(View.GONE);
                            ImageView imageStat = camLinearLayout.findViewById(R.id.imageStat);
                            result = ActivityUtils.recycleImageView(imageStat);
                            if (result) {
                                System.gc();
                                Runtime.getRuntime().gc();
                            }
                            imageStat.setImageBitmap(null);
                            imageStat.setVisibility(View.GONE);

                            LinearLayout imageLayout = camLinearLayout.findViewById(R.id.imageLayout);
                            imageLayout.setVisibility(View.GONE);
                        }
                        //点击的视图赋给camLinearLayout并显示摄像机
                        camLinearLayout = (LinearLayout) view;
                        ImageView image = camLinearLayout.findViewById(R.id.image);
                        image.setVisibility(View.VISIBLE);
                        //显示本摄像头的统计图
                        ImageView imageStat = camLinearLayout.findViewById(R.id.imageStat);
                        imageStat.setVisibility(View.VISIBLE);

                        LinearLayout imageLayout = camLinearLayout
                                .findViewById(R.id.imageLayout);
                        imageLayout.setVisibility(View.VISIBLE);
                        // dataSleepLastTime isn't reset here, so a query made less than 12 s ago
                        // is skipped and the current flags decide whether this camera is open.
                        startRefresh();
                    }
                });

                camViews.add(camLayout);
                camContext.addView(camLayout);
            }

        }
    }


    //日期

    /**
     * @param inDate 请求时间
     * @param uidate 开始时间 HH:mm:ss
     * @param caDate 结束时间 HH:mm:ss
     * @return
     */
    public static boolean commonCheckInDate(Date inDate, String uidate, String caDate) {
        // Both bounds are built on inDate's own calendar day from "HH:mm:ss" strings, and both
        // ends count. Example: with "08:00:00" and "22:00:00", 22:00:00 is inside. The end must be
        // later in the day than the start for any time to match.
        Date fdate = DateHelper.parseDate(DateHelper.formatDate(new Date(inDate.getTime()), "yyyy/MM/dd ") + uidate, "yyyy/MM/dd HH:mm:ss");
        Date tdate = DateHelper.parseDate(DateHelper.formatDate(new Date(inDate.getTime()), "yyyy/MM/dd ") + caDate, "yyyy/MM/dd HH:mm:ss");
        if (inDate.getTime() >= fdate.getTime() && inDate.getTime() <= tdate.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * @param inDate   请求时间
     * @param caTime   开始时间 HH:mm
     * @param inHouse  开放小时
     * @return
     */
    public static boolean specialCheckInDate(Date inDate, String caTime, int inHouse) {

        // The window starts at caTime ("HH:mm") on inDate's own day.
        Date fdate = DateHelper.parseDate(DateHelper.formatDate(new Date(inDate.getTime()), "yyyy-MM-dd ") + caTime, "yyyy-MM-dd HH:mm");
        Calendar closeCalendar = Calendar.getInstance();
        closeCalendar.setTime(fdate);
        // 加上开放小时
        closeCalendar.set(Calendar.HOUR_OF_DAY, closeCalendar.get(Calendar.HOUR_OF_DAY) + inHouse);
        // A Calendar from getInstance is lenient, so an hour past 23 rolls into the next day.
        // Example: "20:00" plus 6 hours ends at 02:00 the following day.
        Date tdate = closeCalendar.getTime();
        // Half-open: the start counts, the end doesn't. Only times at or after caTime on inDate's
        // own day can match, so 01:00 in a window that began at 20:00 the evening before is false
        // here.
        if (inDate.getTime() >= fdate.getTime() && inDate.getTime() < tdate.getTime()) {
            return true;
        }
        return false;

    }

    /**
     * @param inBrs   请求时间
     * @param inFDate 开始日期 yyyy/MM/dd
     * @param inCDate 结束日期 yyyy/MM/dd
     * @param caTime  开始时间 HH:mm
     * @param inHouse 开放小时
     * @param uidate  开始时间 HH:mm:ss
     * @param caDate  结束时间 HH:mm:ss
     * @return
     */
    public static boolean checkInDate(Date inBrs, String inFDate, String inCDate, String caTime, String inHouse, String uidate,
                                      String caDate) {
        if (inBrs == null) {
            // A null time means now.
            inBrs = new Date(); // 默认当前时间
        }
        // Without opening hours, both special dates and a start time, only the daily window from
        // uidate to caDate applies.
        if (CodeUtils.isEmpty(inHouse) || CodeUtils.isEmpty(inFDate) || CodeUtils.isEmpty(inCDate) || CodeUtils.isEmpty(caTime)) {
            return commonCheckInDate(inBrs, uidate, caDate);
        }
        // Integer.valueOf throws NumberFormatException when inHouse isn't a whole number.
        int openHours = Integer.valueOf(inHouse);
        Date aDate = DateHelper.parseDate(inFDate, "yyyy/MM/dd");
        Date bDate = DateHelper.parseDate(inCDate, "yyyy/MM/dd");

        Calendar inCalendar = Calendar.getInstance();
        inCalendar.setTime(inBrs);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(aDate);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(bDate);
        // The special period runs from midnight of inFDate up to but not including midnight of
        // inCDate, so the end date itself falls to the else branch.
        boolean inSpecialPeriod = inBrs.getTime() >= startCalendar.getTime().getTime()
                && inBrs.getTime() < endCalendar.getTime().getTime();
        if (inSpecialPeriod) {
            return specialCheckInDate(inBrs, caTime, openHours);
        } else {
            // 结束日期的开放时段是否跨到下一天
            Date endDayOpen = DateHelper
                    .parseDate(DateHelper.formatDate(new Date(endCalendar.getTime().getTime()), "yyyy-MM-dd ") + caTime, "yyyy-MM-dd HH:mm");
            Calendar endDayClose = Calendar.getInstance();
            endDayClose.setTime(endDayOpen);
            endDayClose.set(Calendar.HOUR_OF_DAY, endDayClose.get(Calendar.HOUR_OF_DAY) + openHours);
            // Compares only the day of month. Example: caTime "22:00" with 4 hours ends at 02:00
            // the next day, so the window crosses midnight.
            boolean endDayCrossesMidnight = endDayClose.get(Calendar.DAY_OF_MONTH) != endCalendar.get(Calendar.DAY_OF_MONTH);
            if (endDayCrossesMidnight) {
                // Day and month are compared but not the year; this branch handles the morning
                // after the end date, when the last special window may still be open.
                if (endDayClose.get(Calendar.DAY_OF_MONTH) == inCalendar.get(Calendar.DAY_OF_MONTH)
                        && endDayClose.get(Calendar.MONTH) == inCalendar.get(Calendar.MONTH)) {

                    Date fdate = DateHelper
                            .parseDate(DateHelper.formatDate(inBrs, "yyyy/MM/dd ") + uidate, "yyyy/MM/dd HH:mm:ss");
                    Date tdate = DateHelper
                            .parseDate(DateHelper.formatDate(new Date(inBrs.getTime()), "yyyy/MM/dd ") + caDate, "yyyy/MM/dd HH:mm:ss");
                    System.out.println(DateHelper.formatDate(inBrs));
                    System.out.println(DateHelper.formatDate(endDayClose.getTime()));
                    System.out.println(DateHelper.formatDate(aDate));
                    System.out.println(DateHelper.formatDate(bDate));
                    // Closed from the special window's end until uidate, and after caDate.
                    // Example: window ends at 02:00, uidate "08:00:00", caDate "23:00:00". Then
                    // 01:00 is true, 03:00 is false, and 09:00 is true.
                    boolean betweenWindows = inBrs.getTime() > endDayClose.getTime().getTime() && inBrs.getTime() < fdate.getTime();
                    if ((betweenWindows) || (inBrs.getTime()) > tdate.getTime()) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    // On any other day the daily window alone decides.
                    return commonCheckInDate(inBrs, uidate, caDate);
                }
            } else {
                // When the end date's special window stays within its day, the daily window alone
                // decides outside the special period.
                return commonCheckInDate(inBrs, uidate, caDate);
            }
        }
    }


}
