/*
 * Shows the tickets found for one vehicle, whose type, number and body number arrive as Intent
 * extras, and drives a single bottom button through its states. Once the window is attached,
 * RefreshThread runs the query off the main thread and reports to RefreshHandler: arg1 -2 raises a
 * full-screen popup, -1 marks a failed fetch, and otherwise the server's action code comes with
 * the result map. On the main thread the handler adds one row per ticket to scrollLayout and shows
 * the count and total. For a non-empty list it then starts GetQePayStsThread, whose what=1 reply
 * decides whether payment is offered.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.Application;
import com.soltevan.pspmonitor.DataUtils;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.views.ChoosePaymentDialog;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gov.fsm.cpsp.R;

import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class DetailedResultActivity extends RoboActivity {
    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;
    @Inject
    LayoutInflater layoutInflater;
    @InjectView(R.id.scrollLayout)
    LinearLayout scrollLayout;
    @InjectView(R.id.resultText)
    TextView resultText;
    @InjectView(R.id.count)
    TextView count;
    @InjectView(R.id.sum)
    TextView sum;
    @InjectView(R.id.typeText)
    TextView typeText;
    @InjectView(R.id.numberText)
    TextView numberText;
    @InjectView(R.id.bodyNumberText)
    TextView bodyNumberText;

    @InjectView(R.id.btn_choose_pay_tickets)
    Button btnChoosePayTickets;

    /**
     * Copied from the launching Intent in onCreate and reused for the ticket query, the ticket
     * image URLs and the extras passed to ChoosePaymentWay2Activity.
     */
    private String type, numberString, bodyNumber;

    private boolean hasDatas = false;
    private boolean hasError = false;
    /**
     * Set once every ticket carries a message; from then on the status reply leaves the button as
     * showToDealComeInPersion left it.
     */
    private boolean isComeInPersion = false;

    /**
     * Pixel width that loaded ticket images are stretched to; it is set in onCreate, before any
     * fetch can return.
     */
    float imageWidth;

    ChoosePaymentDialog choosePaymentDialog;

    GetQePayStsThread getQePayStsThread = null;

    private boolean showLastStep = false;
    /**
     * Rows in the current result whose Msg field is non-empty, compared with the row count to
     * choose showToDealComeInPersion.
     */
    private int  msgCount = 0;


    /**
     * Asks DataUtils.getQePaySys for the payment status and posts the boolean as a what=1 message;
     * an exception is only printed, so no message is sent and the button stays as it was.
     */
    public class GetQePayStsThread extends Thread {
        public boolean isRun = true;

        @Override
        public void run() {
            try {
                boolean fetched = DataUtils.getQePaySys();
                Message msg = refreshHandler.obtainMessage(1);
                msg.obj = fetched;
                msg.arg1 = 999;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting the fetch here rather than in onCreate means the window exists when the -2
        // message asks showPop to place the popup on rootView.
        refreshThread = new RefreshThread();
        refreshThread.start();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these references leaves any reply still in flight to the isDestroyed check in
        // handleMessage.
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.isRun = false;
            refreshHandler.removeCallbacks(refreshThread);
            refreshThread = null;
        }

        if (getQePayStsThread != null && getQePayStsThread.isAlive()) {
            getQePayStsThread.isRun = false;
            refreshHandler.removeCallbacks(getQePayStsThread);
            getQePayStsThread = null;
        }
        // The popup goes with the screen.
        dismissPop();
    }

    RefreshThread refreshThread = null;

    /**
     * Posts arg1 -2 first so the loading popup appears, then sends the map's action code as arg1
     * with the map as obj. Any exception, including an action that Integer.valueOf cannot parse,
     * is reported as arg1 -1 instead.
     */
    public class RefreshThread extends Thread {
        public boolean isRun = true;

        @Override
        public void run() {
            try {
                // what stays 0 on these messages, so handleMessage skips its what=1 branch and
                // dispatches on arg1.
                Message msg = new Message();
                msg.arg1 = -2;
                refreshHandler.sendMessage(msg);
                Map<String, Object> map = null;
                // The HZMBTYPE of the car chosen earlier joins the query when GlobalStore holds
                // one; otherwise null is passed.
                if (GlobalStore.getInstance().curChooseCarInfo != null) {
                    map = DataUtils.getQTicketListUrl(numberString, bodyNumber, type, GlobalStore.getInstance().curChooseCarInfo.getHZMBTYPE());
                } else {
                    map = DataUtils.getQTicketListUrl(numberString, bodyNumber, type, null);
                }
                String code = (String) map.get("action");
                Message resultMsg = new Message();
                resultMsg.arg1 = Integer.valueOf(code);
                resultMsg.obj = map;
                refreshHandler.sendMessage(resultMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = -1;
                refreshHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Built once by initPopMenu and reused for every show and dismiss.
     */
    PopupWindow shelfPop = null;


    /**
     * A call while the popup is already up does nothing.
     */
    private void showPop() {
        initPopMenu();

        if (!shelfPop.isShowing()) {
            shelfPop.showAtLocation((View) findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * initPopMenu runs first so shelfPop is non-null even if no -2 message ever arrived.
     */
    private void dismissPop() {
        initPopMenu();
        if (shelfPop.isShowing()) {
            shelfPop.dismiss();
        }
    }

    /**
     * Lazily creates a focusable popup that fills its parent with R.layout.alert. A Back key press
     * on its view dismisses the popup and finishes the activity; returning false leaves the event
     * unconsumed.
     */
    private void initPopMenu() {
        if (shelfPop == null) {
            View v = getLayoutInflater().inflate(R.layout.alert, null);
            shelfPop = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            shelfPop.dismiss();
                            finish();
                        }
                    }
                    return false;
                }
            });
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_result);
        ActivityUtils.setTitle(DetailedResultActivity.this, getString(R.string.findTitle));
        ActivityUtils.setBarBack(this);
        ActivityUtils.setBarHome(this);

        choosePaymentDialog = new ChoosePaymentDialog(this);

        resultText.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
        sum.setVisibility(View.GONE);
        // Both number and bodyNumber must be present, since toUpperCase below throws on a missing
        // extra. Only type "L" gives the car label; any other value, null included, gives the
        // motorcycle label.
        type = getIntent().getStringExtra("type");
        numberString = getIntent().getStringExtra("number");
        bodyNumber = getIntent().getStringExtra("bodyNumber");

        if ("L".equals(type)) {
            typeText.setText(getString(R.string.cat));
        } else {
            typeText.setText(getString(R.string.moto));
        }

        numberText.setText(numberString.toUpperCase());
        bodyNumberText.setText(bodyNumber.toUpperCase());

        DisplayMetrics size = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(size);
        // Screen width less six times the all_left_right margin; for example 1080 px with a 15 px
        // margin gives 990 px.
        imageWidth = size.widthPixels - getResources().getDimension(R.dimen.all_left_right) * 6;


        // While showLastStep is false, a click opens ChoosePaymentWay2Activity with the same three
        // extras. This listener only takes effect once the status reply makes the button
        // clickable.
        btnChoosePayTickets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (showLastStep) {
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("type", type);
                    i.putExtra("number", numberString);
                    i.putExtra("bodyNumber", bodyNumber);
                    i.setClass(DetailedResultActivity.this, ChoosePaymentWay2Activity.class);
                    startActivity(i);

                }
            }
        });
        // setOnClickListener makes a view clickable, so the button must be disabled after it; the
        // status reply or one of the show methods enables it later.
        btnChoosePayTickets.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
        btnChoosePayTickets.setClickable(false);

        System.out.println("on create finish");
    }


    /**
     * Replaces the button with one that opens the car type screen and closes this one; it is used
     * after a failed or rejected query.
     */
    private void showLastStep() {
        showLastStep = true;
        btnChoosePayTickets.setClickable(true);
        btnChoosePayTickets.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
        btnChoosePayTickets.setText(getString(R.string.last_step));
        btnChoosePayTickets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActivityUtils.gotoCarTypeActivity(DetailedResultActivity.this);
                finish();
            }
        });
    }


    /**
     * Shown when the check returned true but curQePaystsBean is absent or its isRs() is false,
     * unless the come-in-person button is up.
     */
    private void showSystemRemain() {
        btnChoosePayTickets.setClickable(true);
        btnChoosePayTickets.setBackgroundResource(R.drawable.btn_come_in_persion);
        btnChoosePayTickets.setText(getString(R.string.system_remain));
        btnChoosePayTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoCarTypeActivity(DetailedResultActivity.this);
                finish();
            }
        });
    }

    /**
     * Used when every ticket carries a message; the button opens query_pay_detail_url in a
     * browser. isComeInPersion stops a later check from restoring the pay background or showing
     * the maintenance button.
     */
    private void showToDealComeInPersion() {
        isComeInPersion = true;
        showLastStep = true;
        btnChoosePayTickets.setClickable(true);
        btnChoosePayTickets.setBackgroundResource(R.drawable.btn_come_in_persion);
        btnChoosePayTickets.setText(getString(R.string.query_pay_detail));
        if (!LanguageUtils.getLanguageKey(this).equals(LanguageUtils.Language.EN)) {
            btnChoosePayTickets.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            btnChoosePayTickets.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        }
        btnChoosePayTickets.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String url = getString(R.string.query_pay_detail_url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views, which the worker threads do not do.
     */
    RefreshHandler refreshHandler = new RefreshHandler();

    public class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // What a worker sent arrives after the screen is gone: nothing is shown then.
            if (isDestroyed()) return;
            // A true result with curQePaystsBean.isRs() enables the pay button, which keeps its
            // onCreate listener. A false result changes nothing.
            if (msg.what == 1) {
                if ((boolean) msg.obj) {
                    if (GlobalStore.getInstance().curQePaystsBean != null && GlobalStore.getInstance().curQePaystsBean.isRs()) {
                        if (!isComeInPersion) {
                            btnChoosePayTickets.setClickable(true);
                            btnChoosePayTickets.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
                        }

                    } else if (!isComeInPersion) {
                        showSystemRemain();
                    }
                }
                return;
            }
            // -2 shows the loading popup, -1 is a failed fetch, 0 is a server error and 1 carries
            // the ticket list.
            if (msg.arg1 == -2) {
                showPop();
            } else if (msg.arg1 == -1) {
                hasError = true;
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(getString(R.string.PleaseOnline));
                dismissPop();
                showLastStep();
            } else if (msg.arg1 == 0) {
                // Codes 7, 8, 9, -1 and 10 each have their own text; any other code, or none,
                // keeps the generic error_msg.
                String errorMsg = (String) ((Map<String, Object>) msg.obj).get("errorMsg");
                String errorShow = getString(R.string.error_msg);
                hasError = true;
                if ("7".equals(errorMsg)) {
                    errorShow = getString(R.string.error_msg_7);
                } else if ("8".equals(errorMsg)) {
                    errorShow = getString(R.string.error_msg_8);
                } else if ("9".equals(errorMsg)) {
                    errorShow = getString(R.string.error_msg_9);
                } else if ("-1".equals(errorMsg)) {
                    errorShow = getString(R.string.error_msg_f1);
                } else if ("10".equals(errorMsg)) {
                    errorShow = getString(R.string.error_msg_10);
                }
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(errorShow);
                dismissPop();
                // Both failure branches end with the last-step button, which returns to the car
                // type screen.
                showLastStep();
            } else if (msg.arg1 == 1) {
                final Map<String, Object> map = (Map<String, Object>) msg.obj;
                // Reset for each result so the comparison below counts only these rows.
                msgCount = 0;
                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
                float total = 0;
                // Each entry is one ticket map whose string fields fill one inflated
                // detailed_result_row appended to scrollLayout; the index shown is i + 1.
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> row = list.get(i);
                    String No = (String) row.get("No");
                    String Id = (String) row.get("Id");
                    String Rc = (String) row.get("Rc");
                    String Lc = (String) row.get("Lc");
                    String Rp = (String) row.get("Rp");
                    String Lp = (String) row.get("Lp");
                    String Li = (String) row.get("Li");
                    String Ta = (String) row.get("Ta");
                    String Tp = (String) row.get("Tp");
                    String Rpk = (String) row.get("Rp");
                    String P1 = (String) row.get("P1");
                    String P2 = (String) row.get("P2");
                    String Ip = (String) row.get("Ip");
                    String Msg = (String) row.get("Msg");
                    String MsgP = (String) row.get("MsgP");

                    // Tp "2" and "3" get a pay type label and Tp "3" also its own title; any other
                    // value gives an empty label and result_row_title3.
                    String paytype = "";
                    if ("2".equals(Tp)) {
                        paytype = getString(R.string.Tp2);
                    } else if ("3".equals(Tp)) {
                        paytype = getString(R.string.Tp1);
                    }

                    String title = getString(R.string.result_row_title3);
                    if ("3".equals(Tp)) {
                        title = getString(R.string.result_row_title6);
                    }

                    // An amount Float.valueOf cannot parse, null included, adds nothing to total,
                    // while the row still shows it as text.
                    try {
                        total = total + Float.valueOf(Ta);
                    } catch (Exception e) {
                    }
                    View view = layoutInflater.inflate(R.layout.detailed_result_row, null);
                    TextView lable = view.findViewById(R.id.lable);
                    TextView content = view.findViewById(R.id.content);
                    TextView tv_title = view.findViewById(R.id.title);
                    TextView date = view.findViewById(R.id.date);
                    TextView no = view.findViewById(R.id.no);
                    TextView index = view.findViewById(R.id.index);
                    TextView rmb = view.findViewById(R.id.rmb);
                    TextView address = view.findViewById(R.id.address);
                    TextView p1 = view.findViewById(R.id.p1);
                    TextView p2 = view.findViewById(R.id.p2);
                    Button btnImg = view.findViewById(R.id.btnIMG);
                    ImageView iv = view.findViewById(R.id.ivIMG);
                    LinearLayout llMsg = view.findViewById(R.id.ll_msg);
                    TextView tvMsg = view.findViewById(R.id.tv_msg);


                    // English uses the "Lc"/"Rc"/"Msg" fields, other languages the "Lp"/"Rp"/"MsgP" ones
                    String languageKey = LanguageUtils.getLanguageKey(DetailedResultActivity.this);
                    if (languageKey.equals(LanguageUtils.Language.EN)) {
                        Lp = Lc;
                    }
                    if (!languageKey.equals(LanguageUtils.Language.EN)) {
                        Rc = Rpk;
                    }
                    String showMsg = languageKey.equals(LanguageUtils.Language.EN) ? Msg : MsgP;

                    if ("1".equals(P1)) {
                        p1.setVisibility(View.VISIBLE);
                    } else {
                        p1.setVisibility(View.GONE);
                    }

                    p2.setVisibility(View.GONE);

                    btnImg.setVisibility(View.GONE);
                    // Only rows flagged Ip "1" load a picture, from the URL DataUtils.getTicketIMG
                    // builds for this ticket and vehicle.
                    if ("1".equals(Ip)) {
                        iv.setVisibility(View.VISIBLE);
                        final String url = DataUtils.getTicketIMG(No, numberString, bodyNumber, type);
                        ImageLoader.getInstance().displayImage(url, iv, Application.options, new SimpleImageLoadingListener() {
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ImageView imageView = (ImageView) view;
                                if (loadedImage != null) {
                                    // Width is fixed to imageWidth and height scaled to keep the
                                    // aspect ratio: for 990 px and a 600×400 bitmap, 990 / 600 ×
                                    // 400 = 660 px.
                                    imageView.getLayoutParams().width = (int) imageWidth;
                                    imageView.getLayoutParams().height = (int) (imageWidth / loadedImage.getWidth() * loadedImage.getHeight());
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });


                    }


                    // The count uses the English Msg field in every language, while the text shown
                    // is the current language's message.
                    if (Msg != null && Msg.length() != 0) {
                        msgCount++;
                        llMsg.setVisibility(View.VISIBLE);
                        tvMsg.setText(showMsg);

                    }


                    address.setText(Rc);
                    lable.setText(title);
                    rmb.setText("MOP $" + Ta);
                    index.setText((i + 1) + "");
                    no.setText(No + "   " + paytype);
                    date.setText(Id);
                    tv_title.setText(Li);
                    content.setText(Lp);
                    scrollLayout.addView(view);
                }

                count.setVisibility(View.VISIBLE);
                count.setText(list.size() + "");
                sum.setVisibility(View.VISIBLE);
                // total prints as a float, so 300 + 150.5 shows MOP $450.5 and a lone 300 shows
                // MOP $300.0.
                sum.setText("MOP $" + total + "");

                // With no tickets the button keeps its disabled look from onCreate and no status
                // check runs.
                if (list.size() == 0) {
                    resultText.setVisibility(View.VISIBLE);
                    resultText.setText(getString(R.string.please_deal_yourself));
                } else {
                	
                	// isComeInPersion is set before the status thread starts, so its reply cannot
                	// change this button.
                	if( list.size() == msgCount ){  	
                      showToDealComeInPersion();
                	}
                    
                    hasDatas = true;
                    getQePayStsThread = new GetQePayStsThread();
                    getQePayStsThread.start();
                }
                dismissPop();
            }

        }
    }


}
