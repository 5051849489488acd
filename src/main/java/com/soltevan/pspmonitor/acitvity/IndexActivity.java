/*
 * Runs the app's main screen. onCreate may finish at once (brought to front, or disclaimer not yet
 * accepted). Otherwise it wires tile clicks to menus, web pages, a map, SMS, the dialer and a
 * phone popup. Banners load on a worker thread and then rotate through AutomaticPage, which
 * resume, pause and touches start or stop. An index menu request fills up to three buttons whose
 * tags carry the ItemMenu to open. Each window attach starts CheckUpdate, which compares the
 * server version with the installed version code, and also stores the Firebase token.
 */
package com.soltevan.pspmonitor.acitvity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.dialog.LoadingDialog;
import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.AdAdapter;
import com.soltevan.pspmonitor.Banner;
import com.soltevan.pspmonitor.PopupWindowUtils;
import com.soltevan.pspmonitor.Version;
import com.soltevan.pspmonitor.acitvity.complaintORPraise.ComplaintORPraiseMenuActivity;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.soltevan.pspmonitor.beans.praise.ItemMenu;
import com.soltevan.pspmonitor.thread.OpenThread;
import com.github.calneto.android.common.LocalizationUtils;
import com.github.calneto.android.common.SPUtils;
import com.github.calneto.android.common.net.SimpleCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import gov.fsm.cpsp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class IndexActivity extends BasicSlidingFragmentActivity {

    private static final String TAG = "IndexActivity";

    @InjectView(R.id.main_fun0)
    ViewGroup main_fun0;

    @InjectView(R.id.main_fun1)
    ViewGroup main_fun1;

    @InjectView(R.id.main_fun2)
    ViewGroup main_fun2;

    @InjectView(R.id.main_fun3)
    ViewGroup main_fun3;

    @InjectView(R.id.main_fun4)
    ViewGroup main_fun4;

    @InjectView(R.id.main_fun5)
    ViewGroup main_fun5;

    @InjectView(R.id.main_fun6)
    ViewGroup main_fun6;

    @InjectView(R.id.main_fun7_l)
    ViewGroup main_fun7_l;

    @InjectView(R.id.main_fun7_r)
    ViewGroup main_fun7_r;

    @InjectView(R.id.adViewPager)
    ViewPager adViewPager;
    @InjectView(R.id.pageContent)
    LinearLayout pageContent;

    @InjectView(R.id.image_title_right2)
    ImageView image_title_right2;

    @InjectView(R.id.image_title_left1)
    ImageView image_title_left1;


    @InjectView(R.id.ad)
    RelativeLayout ad;

    @InjectView(R.id.question_query)
    LinearLayout question_query;

    @InjectView(R.id.question_query_text)
    TextView question_query_text;

    @InjectView(R.id.feedback)
    LinearLayout feedback;

    @InjectView(R.id.feedback_text)
    TextView feedback_text;

    @InjectView(R.id.report)
    LinearLayout report;

    @InjectView(R.id.report_text)
    TextView report_text;
    /**
     * Stores the disclaimer flag under "IsDisclaimer_" plus the version code.
     */
    private SharedPreferences sharedPreferences;

    LeftFragment leftFragment = null;
    /**
     * Set in onCreate only after the disclaimer check passes. showWebActivity uses it as the
     * Context for its Intents.
     */
    public static IndexActivity indexActivity;
    private PopupWindow mPopupWindow;
    /**
     * The rotation thread now running, or null when stopped. Each open replaces it.
     */
    AutomaticPage automaticPage;

    /**
     * 8:Gone
     * 4:invisible
     * 0:visible
     */
    private int questionVisibility = View.GONE;

    int startRow = 1;
    int limit = 10;

    /**
     * Runs only on API 33 and above. It asks only when the permission is missing and no rationale
     * is due.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                if(!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }
    /**
     * Registered as a field initializer, which meets the rule that launchers are registered before
     * the activity starts. The empty callback means a grant or a denial changes nothing here.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new update check starts on every window attach, not only on the first.
        new CheckUpdate().start();

        // On success the token is saved under "CPSP_TOKEN" and then DataUtils.saveClient runs. A
        // failed task returns without a retry.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        Log.i(TAG, " Firebase Token received");
                        String token = task.getResult().getToken();
                        SPUtils.newInstance().save("CPSP_TOKEN", token);
                        DataUtils.saveClient();
                    }
                });
    }

    /**
     * Fetches banners off the UI thread. Only a non-empty list is posted to setViewPager, so on an
     * empty list or an error the ad area stays hidden as onCreate left it.
     */
    public void loadAd(){
        new Thread(){
            public void run(){
                try {
                    List<Banner> banners = DataUtils.getBanner(IndexActivity.this);
                    if(CodeUtils.isNotEmpty(banners)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setViewPager(banners);
                            }
                        });
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Null until banners arrive. AutomaticPage checks it before paging.
     */
    AdAdapter adAdapter;
    /**
     * Must run on the UI thread. It shows the ad area, installs the adapter, builds the indicator
     * dots and starts rotation.
     */
    public void setViewPager(List<Banner> banners){
        ad.setVisibility(View.VISIBLE);
        adAdapter =new AdAdapter(this,banners);
        adViewPager.setAdapter(adAdapter);
        adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the dots so the selected one matches the page just selected.
                setPageContent(banners.size(),position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setPageContent(banners.size(),0);
        pageContent.setVisibility(View.VISIBLE);
        adViewPager.setVisibility(View.VISIBLE);
        // Touch down stops rotation, and touch up restarts it with a fresh 4-second wait.
        // Returning false leaves the event to the pager, so swipes still work.
        adViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "ACTION_DOWN");
                    closeAutomaticPage();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "ACTION_UP");
                    openAutomaticPage();
                }
                return false;
            }
        });
        openAutomaticPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rotation stops while the screen is paused. onResume starts it again, and before banners
        // exist that thread just skips each tick.
        closeAutomaticPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openAutomaticPage();
    }

    /**
     * With fewer than two banners no dots are drawn. For example, count 3 and selectIndex 1
     * inflate a plain dot, then a selected dot, then a plain dot.
     */
    public void setPageContent(int count,int selectIndex){
        if(count <2){
            return;
        }
        // Clears the old dots first so each call rebuilds them instead of adding more.
        pageContent.removeAllViews();
        for (int count_i =0;count_i<count;count_i++){
            LinearLayout layout = null;
            if(selectIndex == count_i) {
                layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_view_select, null);
            }else{
                layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_view, null);
            }
            pageContent.addView(layout);
        }
    }

    /**
     * Every 4 seconds moves to the next banner of this screen and wraps from the last one to 0.
     */
    public class AutomaticPage extends Thread{
        /**
         * Cleared by closeAutomaticPage. Both the loop and the posted Runnable read it, so a
         * stopped thread moves no page after its current sleep.
         */
        public boolean isRun = true;
        @Override
        public void run() {
            while(isRun) {
                try {
                    Thread.sleep(4 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Skipping to the loop test ends the thread once the flag is cleared during the
                // sleep.
                if (!isRun) {
                    continue;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRun) {
                            if (adAdapter != null && CodeUtils.isNotEmpty(adAdapter.banners)) {
                                // Wraps at the end. With 3 pages, current 2 goes to 0 and current
                                // 0 goes to 1.
                                adViewPager.setCurrentItem(adViewPager.getCurrentItem() == adAdapter.getCount() - 1 ? 0 : adViewPager.getCurrentItem() + 1);
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Flags the previous thread first. It may still be sleeping but will not move the page, and
     * the new thread has its own flag.
     */
    public void openAutomaticPage(){
        closeAutomaticPage();
        automaticPage = new AutomaticPage();
        automaticPage.start();
    }

    public void closeAutomaticPage(){
        if(automaticPage!=null) {
            automaticPage.isRun = false;
            automaticPage = null;
        }
    }
    /**
     * Shows the loading dialog, fetches the version off the UI thread and posts updateUI only for
     * a non-null result. The finally block dismisses the dialog whether the fetch succeeds or
     * throws.
     */
    public class CheckUpdate extends Thread {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            });
            try {
                Version version = DataUtils.getVersion();
                if(version!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI(version);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                });
            }
        }
    }
    /**
     * Returns without a dialog when the installed code is at least the server's. For example,
     * installed 5 and server 6 show the dialog.
     */
    public void updateUI(Version version) {
        if(loadingDialog.isShowing())
            loadingDialog.dismiss();

        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        // Stays 1 if the package lookup throws.
        float versionCode = 1;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(versionCode>=version.getVersion()){
            return;
        }
        int forceStringRef = R.string.update_message_1;
        // A force flag of "1" picks the second message, and both buttons then exit the process.
        if("1".equals(version.getForceUpdate())){
            forceStringRef = R.string.update_message_2;
        }
        // Not cancelable, so the back key cannot dismiss it and the user must pick a button.
        new AlertDialog.Builder(this)
                .setTitle(getString(forceStringRef))
                .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the link in a viewer before any exit for a forced update.
                        Uri uri = Uri.parse(version.getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        if("1".equals(version.getForceUpdate())){
                            System.exit(0);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if("1".equals(version.getForceUpdate())){
                            System.exit(0);
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
    /**
     * Returns a float, so in the disclaimer key version code 12 becomes "IsDisclaimer_12.0". Each
     * new version code therefore asks for the disclaimer again.
     */
    public static float getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        float versionCode = 1;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Opens WebActivity on the notification page. Unlike showWebActivity, it does not add the
     * isBack extra.
     */
    public void openPushView(){
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        intent.putExtra("url",getString(R.string.Messagelink));
        intent.putExtra("title",getString(R.string.title_notification));
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    LoadingDialog loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        askNotificationPermission();
        // An Intent carrying this flag makes the new instance finish before any layout or
        // listeners are set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return ;
        }
        setContentView(R.layout.index);

        //  添加Push用的监听
        if(getIntent().getBundleExtra("EXTRA_BUNDLE")!=null){
            // Opens the notification page on top of this screen.
            openPushView();
        }

        // One request for all three, since only one request may be pending at a time.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE }, 1);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // If this version's disclaimer is not yet accepted, this instance hands off to
        // disclaimerActivity.
        if(!sharedPreferences.getBoolean("IsDisclaimer_"+getVersionCode(this),false)){
            Intent intent = new Intent();
            intent.setClass(this, disclaimerActivity.class);
            // This instance closes; the one that the disclaimer starts sets the screen up.
            finish();
            startActivity(intent);
            return;
        }

        indexActivity = this;
        // Built here and then used by CheckUpdate and updateUI.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        image_title_right2.setOnClickListener((View v)->{
            Intent intent = new Intent();
            intent.setClass(this,SettingActivity.class);
            startActivity(intent);
        });

        // Built once here and shown by the main_fun6 tile.
        mPopupWindow = PopupWindowUtils.getTelPopup(this);
        // Hidden until loadAd posts a non-empty banner list.
        ad.setVisibility(View.GONE);
        loadAd();
        new OpenThread(this).start();
        // Tiles 0, 1 and 3 open MenuActivity with a "menu" index and a "text" title. Tile 2 opens
        // a web page.
        main_fun0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("menu",0);
                intent.putExtra("text",getString(R.string.main_fun0_title));
                intent.setClass(IndexActivity.this,MenuActivity.class);
                startActivity(intent);
            }
        });
        main_fun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("menu",1);
                intent.putExtra("text",getString(R.string.main_fun1_title));
                intent.setClass(IndexActivity.this,MenuActivity.class);
                startActivity(intent);
            }
        });
        main_fun2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebActivity(v, getString(R.string.LoseLink),getString(R.string.main_fun2_title));
            }
        });
        main_fun3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("text",getString(R.string.main_fun3_title));
                intent.putExtra("menu",3);
                intent.setClass(IndexActivity.this,MenuActivity.class);
                startActivity(intent);
            }
        });
        main_fun4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an SMS composer with an empty body addressed to this fixed number.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + "+000 5550 1234"));
                intent.putExtra("sms_body", "");
                startActivity(intent);
            }
        });
        main_fun5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // MapActivity receives isBack set to true.
                intent.putExtra("isBack",true);
                intent.setClass(IndexActivity.this,MapActivity.class);
                startActivity(intent);
            }
        });
        main_fun6.setOnClickListener((view)->{
            // Shows the popup at the bottom of rootView and dims the background to half.
            mPopupWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.BOTTOM, 0, 0);
            PopupWindowUtils.dimBackground(this, mPopupWindow, 0.5f);
        });
        main_fun7_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only prefills the dialer, so no call permission is needed. Both side
                // tiles dial the same number.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "55501234"));
                startActivity(intent);
            }
        });
        main_fun7_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "55501234"));
                startActivity(intent);
            }
        });

        // Reads the ItemMenu that initViewButton stored as the tag. Until the menu arrives the tag
        // is null, so a click does nothing.
        View.OnClickListener onClickListener = (View v)->{
             ItemMenu itemMenu = (ItemMenu)v.getTag();
            if(itemMenu!=null) {
                Intent intent = new Intent();
                intent.setClass(this, ComplaintORPraiseMenuActivity.class);
                intent.putExtra("basicItemMenu",itemMenu);
                startActivity(intent);
            }
        };
        question_query.setOnClickListener(onClickListener);
        feedback.setOnClickListener(onClickListener);
        report.setOnClickListener(onClickListener);

        // Hidden until the menu arrives. initViewButton then applies questionVisibility.
        question_query.setVisibility(View.GONE);
        feedback.setVisibility(View.GONE);
        report.setVisibility(View.GONE);
        // Resets topic subscriptions on every onCreate that gets this far.
        sendRegistrationToServer();
        DataUtils.getIndexMenu("000", new SimpleCallback<List<ItemMenu>>(this) {
            @Override
            public void onSuccess(int code, List<ItemMenu> msg) {

                // The menu list drives which of the three buttons get filled.
                initViewButton(msg);
            }

            @Override
            public void onFinally() {

            }
        });
    }
    /**
     * Fills question_query, feedback and report in that order, using items whose id contains
     * "100", "200" or "300". num<=2 stops after three. For example, ids "100", "150" and "200"
     * fill question_query and feedback. Each filled button gets questionVisibility, which starts
     * as GONE.
     */
    public void initViewButton(List<ItemMenu> list){
        List<ViewGroup> qList = new ArrayList(Arrays.asList(question_query, feedback, report));
        int num = 0;
        for(int i=0;i<list.size()&&num<=2;i++){
            ItemMenu itemMenu = list.get(i);
            if(StringUtils.containsAny(itemMenu.getId(), "100","200","300")){
                ViewGroup view = qList.get(num);
                TextView textView = (TextView)view.getChildAt(0);
                view.setVisibility(questionVisibility);
                textView.setText(itemMenu.getIndexName());
                // Builds the color from the item's code. For example, cc "FF0000" gives "#FF0000".
                // Color.parseColor throws on a value it cannot parse.
                textView.setBackgroundColor(Color.parseColor("#" + itemMenu.getCc()));
                ((View)textView.getParent()).setTag(itemMenu);
                // num counts only matching items, so each match takes the next free button.
                num++;
            }
        }
    }
    /**
     * Unsubscribes from both topics, then subscribes to the one LocalizationUtils.ep returns from
     * the two names. Exceptions are printed and the screen carries on.
     */
    private void sendRegistrationToServer() {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("cpsp_por");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("cpsp_chn");
            FirebaseMessaging.getInstance().subscribeToTopic(LocalizationUtils.ep("cpsp_chn", "cpsp_por"));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Opens WebActivity with isBack set, using the given URL and title.
     */
    public void showWebActivity(View v,String url,String title){
        Intent intent = new Intent();
        intent.setClass(indexActivity,WebActivity.class);
        intent.putExtra("isBack",true);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        startActivity(intent);
    }
    /**
     * The title comes from v's second child, so v must be a ViewGroup with a TextView at index 1,
     * or the casts throw.
     */
    public void showWebActivity(View v,String url){
        Intent intent = new Intent();
        intent.setClass(indexActivity,WebActivity.class);
        intent.putExtra("isBack",true);
        intent.putExtra("url",url);
        intent.putExtra("title",((TextView)((ViewGroup)v).getChildAt(1)).getText());
        startActivity(intent);
    }
}
