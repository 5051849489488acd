/*
 * Shows the tickets passed in through the Intent as JSON, totals their amounts, and gets a payment
 * link for all of them. onCreate fills the header from the query extras and parses "datas" into
 * payTickets. initDatas then builds one row per ticket, sums the amounts and wires the phone
 * watcher and the next-step button. A click sends the phone, the email and every row ID to
 * DataUtils.getQGetTxIDUrl. An action "102" reply stores TXID and AMT, and getPlayUrl then asks
 * for a link that goPlayLink opens in PlayWebActivity. Once createPlayLink is set, later clicks
 * skip the requests and go straight to goPlayLink.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.FormBasicActivity;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.views.RepeatRiskDialog;
import com.github.calneto.android.common.LocalizationUtils;
import com.github.calneto.android.common.net.SimpleCallback;
import com.github.calneto.android.common.net.ThreadUtils;
import com.google.inject.Inject;
import com.hjq.toast.ToastUtils;
import com.pelsaro.pay.sdk.MPaySdk;

import gov.fsm.cpsp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import roboguice.inject.InjectView;

public class ComfirePayTicketActivity extends FormBasicActivity {
    /**
     * Only touched in onDestroy, which dismisses it if it is still showing.
     */
    RepeatRiskDialog payResultDialog = null;

    /**
     * Created lazily by initPopMenu and shared by showPop and dismissPop; it covers the whole
     * screen while a request is running.
     */
    PopupWindow shelfPop = null;

    @Inject
    LayoutInflater layoutInflater;
    /**
     * Replaced in onCreate by the list parsed from "datas"; initDatas and getRowIds treat a null
     * list as holding no tickets.
     */
    private ArrayList<RpPayTicketBean> payTickets = new ArrayList<RpPayTicketBean>();
    @InjectView(R.id.btn_check_again)
    Button btnCheckAgain;
    @InjectView(R.id.btn_next_step)
    Button btnNextStep;
    @InjectView(R.id.typeText)
    TextView typeText;
    @InjectView(R.id.numberText)
    TextView numberText;
    @InjectView(R.id.lbTypeText)
    TextView lbTypeText;
    @InjectView(R.id.lbNumberText)
    TextView lbNumberText;
    @InjectView(R.id.scrollLayout)
    LinearLayout scrollLayout;
    @InjectView(R.id.sum)
    TextView sum;
    @InjectView(R.id.count)
    TextView count;
    @InjectView(R.id.ed_contact_tel)
    EditText edContactTel;
    @InjectView(R.id.ed_contact_name)
    EditText edContactName;
    @InjectView(R.id.ed_contact_email)
    EditText edContactEmail;
    @InjectView(R.id.resultText)
    TextView resultText;
    /**
     * One inflated row per ticket, in payTickets order, so showTicketViews and hideTicketViews can
     * switch them together.
     */
    private ArrayList<View> ticketViews = new ArrayList<View>();


    private String type;

    private String queryType;

    private String numberString;

    private String firstKey;

    private String secondKey;

    private String bodyNumber;

    /**
     * Set to true in getPlayUrl's onFinally, whatever the reply was.
     */
    private boolean isGettingTxId = false;

    private float fsum = 0;

    /**
     * Ticket count as text; "0" when payTickets is null.
     */
    private String ticketCount = "";

    /**
     * TXID from the latest action "102" reply.
     */
    private String txId = "";

    //pre_create参数
    private String out_trade_no = "";
    /**
     * The "timestamp" of a pre-create response, written on the OkHttp callback thread in callMpay.
     */
    private String paymentTime;
    private Handler mHandler = null;

    /**
     * AMT from the latest action "102" reply, paired with txId.
     */
    private String ticketAmount;

    /**
     * Posted by callMpay with a 10 second delay to show the request_timeout toast.
     */
    private TimeoutRunable timeoutRunable;
    //玩链接
    private String playLink = null;
    //是否已生成玩链接
    private boolean createPlayLink = false;

    /**
     * Only shows the popup if it is not already up, so overlapping requests share one popup, and
     * the first onFinally to run removes it for all of them.
     */
    private void showPop() {
        initPopMenu();
        if (!shelfPop.isShowing()) {
            shelfPop.showAtLocation((View) findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * initPopMenu runs first, so shelfPop is never null here even if showPop was never called.
     */
    private void dismissPop() {
        initPopMenu();
        if (shelfPop.isShowing()) {
            shelfPop.dismiss();
        }
    }

    private void initPopMenu() {
        if (shelfPop == null) {
            View view = this.getLayoutInflater().inflate(R.layout.alert, null);
            // The popup is focusable and MATCH_PARENT both ways, so it blocks touches on the form
            // and receives key events until it is dismissed.
            shelfPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // Back on the popup dismisses it and also finishes the activity, leaving the screen
            // while a request may still be in flight; returning false lets the event continue.
            view.setOnKeyListener(new View.OnKeyListener() {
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


    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payResultDialog != null && payResultDialog.isShowing()) {
            payResultDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // The static reference is cleared only here; onDestroy leaves it as it is.
        super.finish();
        ActivityUtils.comfirePayTicketActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the layout is set, so ActivityUtils can reach this screen from the
        // start of onCreate.
        ActivityUtils.comfirePayTicketActivity = this;
        setContentView(R.layout.activity_comfire_pay_tickets);
        ActivityUtils.setTitle(this, getString(R.string.findTitle));
        ActivityUtils.setBarBack(this);
        ActivityUtils.setBarHome(this);
        resultText.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
        sum.setVisibility(View.GONE);
        // queryType must be present, since equals is called on it. The car/motorcycle path needs
        // "number", and the other path needs "firstKey" and, unless it is the pedestrian query,
        // "secondKey", since toUpperCase is called on them.
        queryType = getIntent().getStringExtra("queryType");
        if (queryType.equals("key_queryticket_carmoto")) {
            type = getIntent().getStringExtra("type");
            numberString = getIntent().getStringExtra("number");
            bodyNumber = getIntent().getStringExtra("bodyNumber");
            // Only "L" selects R.string.cat; any other type, including null, shows R.string.moto.
            if ("L".equals(type)) {
                typeText.setText(getString(R.string.cat));
            } else {
                typeText.setText(getString(R.string.moto));
            }
            numberText.setText(numberString.toUpperCase());
        } else {
            //如果是交通警方违章卡
            lbTypeText.setText(getString(R.string.indictment_no));
            firstKey = getIntent().getStringExtra("firstKey");
            secondKey = getIntent().getStringExtra("secondKey");
            typeText.setText(firstKey.toUpperCase());
            // The pedestrian query has no second key line, so both the label and the value are
            // hidden and secondKey is not shown.
            if (queryType.equals("key_queryticket_indictment_pedestrian")) {
                lbNumberText.setVisibility(View.GONE);
                numberText.setVisibility(View.GONE);
            } else {
                numberText.setText(secondKey.toUpperCase());
            }
        }
        /**
         *解析传过来的json数据 为 List<RpPayTicketBean> 进行相应的展示
         */
        payTickets =
                (ArrayList<RpPayTicketBean>) JSON.parseArray(getIntent().getStringExtra("datas"), RpPayTicketBean.class);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Returns to FindActivity (see gotoCarTypeActivity) instead of starting a new search
        // screen.
        btnCheckAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCarTypeActivity();
            }
        });
        // Needs payTickets to be parsed first, because it builds the rows and the total from it.
        initDatas();
    }

    private void initDatas() {
        if (payTickets != null) {
            for (int i = 0; i < payTickets.size(); i++) {
                final RpPayTicketBean ticket = payTickets.get(i);
                try {
                    // Amounts that do not parse as a number are left out of the total but are
                    // still listed. For example, ta "300" and "200.5" give fsum 500.5, shown as "MOP
                    // $500.5".
                    fsum += Float.valueOf(ticket.getTa());
                } catch (Exception ec) {
                }
                // Each row is inflated without a parent and added to scrollLayout below, in list
                // order.
                View ticketView = layoutInflater.inflate(R.layout.item_pay_ticket, null);
                final TextView tv_ticket_rowId = ticketView.findViewById(R.id.tv_ticket_rowId);
                final TextView tv_pay_ticket_time = ticketView.findViewById(R.id.tv_pay_ticket_time);
                final TextView tv_pay_ticket_number = ticketView.findViewById(R.id.tv_pay_ticket_number);
                final TextView tv_pay_ticket_pay_money = ticketView.findViewById(R.id.tv_pay_ticket_pay_money);
                final TextView tv_pay_ticket_place = ticketView.findViewById(R.id.tv_pay_ticket_place);
                final TextView tv_pay_ticket_pay_money_tip = ticketView.findViewById(R.id.tv_pay_ticket_pay_money_tip);
                CheckBox cb_choose_pay_ticket = ticketView.findViewById(R.id.cb_choose_pay_ticket);
                final TextView tv_pay_ticket_rule_text = ticketView.findViewById(R.id.tv_pay_ticket_rule_text);
                final TextView tv_pay_ticket_violatvion_text = ticketView.findViewById(R.id.tv_pay_ticket_violatvion_text);
                //设置违章描述多语言
                String languageType = LocalizationUtils.ep(ticket.getLc(), ticket.getLp());
                tv_pay_ticket_place.setText(LocalizationUtils.ep(ticket.getRc(), ticket.getRp()));
                tv_ticket_rowId.setText(String.valueOf(ticket.getRowID()));
                tv_pay_ticket_pay_money.setText("MOP $" + ticket.getTa());
                tv_pay_ticket_time.setText(ticket.getId());
                tv_pay_ticket_number.setText(ticket.getNo());
                // The checkbox is tagged and then hidden, so no ticket can be deselected;
                // getRowIds always sends every ticket.
                cb_choose_pay_ticket.setTag(ticket.getRowID());
                cb_choose_pay_ticket.setVisibility(View.GONE);
                tv_pay_ticket_rule_text.setText(ticket.getLi());
                tv_pay_ticket_violatvion_text.setText(languageType);
                scrollLayout.addView(ticketView);
                ticketViews.add(ticketView);
                // The tip appears only when tf is greater than ta. For example, tf 600 with ta 300
                // shows it, and tf 300 with ta 300, or a ta that is no number, hides it.
                try {
                    if (Float.valueOf(ticket.getTf()) > Float.valueOf(ticket.getTa())) {
                        tv_pay_ticket_pay_money_tip.setVisibility(View.VISIBLE);
                    } else {
                        tv_pay_ticket_pay_money_tip.setVisibility(View.GONE);
                    }
                } catch (Exception ec) {
                }
            }
            // Count and sum stay GONE from onCreate when payTickets is null.
            count.setVisibility(View.VISIBLE);
            count.setText("" + payTickets.size());
            sum.setVisibility(View.VISIBLE);
            sum.setText("MOP $" + String.valueOf(fsum));
        }
        ticketCount = String.valueOf(payTickets == null ? 0 : payTickets.size());
        // Next step starts disabled; the watcher below enables it once the phone number is long
        // enough.
        btnNextStep.setClickable(false);
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the phone field is watched, and only its length counts: "1234567" keeps the
                // button disabled and "12345678" enables it. Name and email are not required.
                if (edContactTel.getText().length() >= 8) {
                    btnNextStep.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
                    btnNextStep.setClickable(true);
                } else {
                    btnNextStep.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
                    btnNextStep.setClickable(false);
                }
            }
        };
        edContactTel.addTextChangedListener(watcher);

        btnNextStep.setOnClickListener(v -> {
            // Once a link exists, a click reopens it instead of asking for a new TXID.
            if (createPlayLink) {
                goPlayLink();
                return;
            }
            String email = edContactEmail.getText().toString().trim();
            if (email.length() <= 0 || Pattern.matches("^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$", email)) {
                if (!createPlayLink) {
                    showPop();

                    // Sends an empty first argument, the phone, LocalizationUtils.ep("C", "P"),
                    // the session key from GlobalStore, the row IDs joined by "|" and the email.
                    DataUtils.getQGetTxIDUrl(
                            "",
                            edContactTel.getText().toString().trim(),
                            LocalizationUtils.ep("C", "P"),
                            GlobalStore.getInstance().sessionKey,
                            getRowIds(),
                            edContactEmail.getText().toString().trim(),
                            new SimpleCallback<Map>(this) {
                                @Override
                                public void onSuccess(int code, Map body) {
                                    final String action = (String) body.get("action");
                                    // Only "-1", "0" and "102" are handled; any other action
                                    // changes nothing on screen apart from onFinally removing the
                                    // popup.
                                    if ("-1".equals(action)) {
                                        resultText.setVisibility(View.VISIBLE);
                                        resultText.setText(getString(R.string.PleaseOnline));


                                    } else if ("0".equals(action)) {
                                        // Maps errorMsg "7", "8", "9", "-1" and "10" to their own
                                        // strings; any other value, including null, keeps the
                                        // generic error_msg.
                                        String errorMsg = (String) body.get("errorMsg");
                                        String showString = ComfirePayTicketActivity.this.getString(R.string.error_msg);
                                        if ("7".equals(errorMsg)) {
                                            showString = ComfirePayTicketActivity.this
                                                    .getString(R.string.error_msg_7);
                                        } else if ("8".equals(errorMsg)) {
                                            showString = ComfirePayTicketActivity.this
                                                    .getString(R.string.error_msg_8);
                                        } else if ("9".equals(errorMsg)) {
                                            showString = ComfirePayTicketActivity.this
                                                    .getString(R.string.error_msg_9);
                                        } else if ("-1".equals(errorMsg)) {
                                            showString = ComfirePayTicketActivity.this
                                                    .getString(R.string.error_msg_f1);
                                        } else if ("10".equals(errorMsg)) {
                                            showString = getString(R.string.error_msg_10);
                                        }
                                        resultText.setVisibility(View.VISIBLE);
                                        resultText.setText(showString);
                                    } else if ("102".equals(action)) {
                                        // 102	显示说付款URL所需的TXID，AMT
                                        final String tmpTxId = (String) body.get("TXID");
                                        final String tmpAMT = (String) body.get("AMT");
                                        // TXID and AMT are stored before getPlayUrl runs, so the
                                        // fields hold the values the link was requested for.
                                        txId = tmpTxId;
                                        resultText.setVisibility(View.GONE);
                                        ticketAmount = tmpAMT;
                                        // getPlayUrl runs 200 ms later on the UI thread and shows
                                        // the popup again itself.
                                        ThreadUtils.delayUI(ComfirePayTicketActivity.this, 200, () -> getPlayUrl(tmpTxId, tmpAMT));
                                    }

                                }

                                @Override
                                public void onCatchException(Exception e) {
                                    ToastUtils.show(getString(R.string.system_remain));
                                }

                                @Override
                                public void onFinally() {
                                    // Runs after success or exception, so the popup never stays up
                                    // after the TXID request ends.
                                    dismissPop();
                                }
                            });
                }
            } else {
                Toast.makeText(this, getString(R.string.please_input_email), Toast.LENGTH_SHORT).show();
            }
        });
        // setOnClickListener makes a view clickable again, so the button is disabled once more
        // until the phone watcher enables it.
        btnNextStep.setClickable(false);
    }

    /**
     * The positive button, labelled form_no, only closes the dialog; the negative one, labelled
     * agree_continue, opens PlayWebActivity with playLink as the "url" extra.
     */
    public void goPlayLink() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.play_hint)
                .setPositiveButton(R.string.form_no, null)
                .setNegativeButton(R.string.agree_continue, (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.putExtra("url", playLink);
                    intent.setClass(ComfirePayTicketActivity.this, PlayWebActivity.class);
                    startActivity(intent);
                }).create().show();
    }

    /**
     * Only a non-null body whose "Re" equals "0" counts as success: its "Ms" becomes playLink and
     * createPlayLink is set, so later clicks reuse the link. Any other reply leaves the flag
     * false, so the next click asks for a new TXID.
     */
    public void getPlayUrl(String txId, String amount) {
        showPop();
        DataUtils.createBocCashier(txId, amount, new SimpleCallback<JSONObject>(this) {
            @Override
            public void onSuccess(int code, JSONObject body) {
                if (body != null && "0".equals(body.get("Re"))) {
                    createPlayLink = true;
                    playLink = body.getString("Ms");
                    goPlayLink();
                } else {
                    ToastUtils.show(getString(R.string.system_remain));
                }
            }

            @Override
            public void onCatchException(Exception e) {
                ToastUtils.show(getString(R.string.system_remain));
            }

            @Override
            public void onFinally() {
                dismissPop();
                isGettingTxId = true;
            }
        });
    }


    private void gotoCarTypeActivity() {
        Intent intent =
                new Intent(ComfirePayTicketActivity.this, FindActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing FindActivity to the front and finishes the
        // activities above it instead of stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Passes the vehicle extras with the TXID, the amount and the ticket count; payTickets must
     * not be null here, since its size is read.
     */
    private void gotoChoosePaymentWayActivity(final String txId, final String amount) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("number", numberString);
        intent.putExtra("bodyNumber", bodyNumber);
        intent.putExtra("TXID", txId);
        intent.putExtra("AMT", amount);
        intent.putExtra("key_count", payTickets.size());
        intent.setClass(ComfirePayTicketActivity.this, ChoosePaymentWayActivity.class);
        startActivity(intent);
    }


    /**
     * 提交预下单请求，结果通过 mHandler 通知
     *
     * @param out_trade_no 订单号
     * @param totalAmount  需要支付的金额
     */
    private void callMpay(final String out_trade_no, String totalAmount) {
        // The timeout toast is scheduled before the request goes out and fires 10 seconds later.
        mHandler.postDelayed(timeoutRunable, 10000);
        MPaySdk.setEnvironmentType(GlobalStore.getInstance().mpay_mode);
        // The pre-create request is a form POST of the trade number and total amount to
        // GlobalStore's pre_create_url.
        FormBody formBody = new FormBody.Builder()
                .add("out_trade_no", out_trade_no)
                .add("total_amount", totalAmount)
                .build();
        Request request = new Request.Builder().url(GlobalStore.getInstance().pre_create_url).post(formBody).build();
        Log.d("pre_create request ", out_trade_no + " " + totalAmount);
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks off the UI thread, so results are handed to mHandler: what 0
        // carries the raw response, and what -1 means failure.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("pre_create", e.getMessage());
                mHandler.obtainMessage(-1).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // The body is read once as a string and parsed with fastjson.
                String result = response.body().string();
                try {
                    JSONObject resultJson = (JSONObject) JSON.parse(result);
                    // "biz_content" holds JSON as a string, so it is parsed a second time to read
                    // out_trade_no, which then replaces the field.
                    if (resultJson.containsKey("biz_content")) {
                        JSONObject bizContentJson = (JSONObject) JSON.parse(resultJson.getString("biz_content"));
                        if (bizContentJson.containsKey("out_trade_no")) {
                            ComfirePayTicketActivity.this.out_trade_no = bizContentJson.getString("out_trade_no");
                        }
                    }

                    // Success depends only on "timestamp" being present; a reply without
                    // biz_content still sends message 0.
                    if (resultJson.containsKey("timestamp")) {
                        paymentTime = resultJson.getString("timestamp");
                        Message msg = mHandler.obtainMessage(0);
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.obtainMessage(-1).sendToTarget();
                    }
                } catch (Exception ex) {
                    System.out.println("request pre create success but json parse fail");
                    mHandler.obtainMessage(-1).sendToTarget();
                }
            }
        });

    }

    /**
     * Joins every row ID in list order with "|": rows 12, 15 and 20 give "12|15|20". An empty or
     * null list gives "".
     */
    private String getRowIds() {
        String rowIdsString = "";
        if (payTickets != null) {
            for (int i = 0; i < payTickets.size(); i++) {
                if (i != 0) {
                    rowIdsString += "|";
                }
                rowIdsString += payTickets.get(i).getRowID();
            }
        }
        return rowIdsString;
    }

    /**
     * Reverse of hideTicketViews: the rows appear and resultText is hidden.
     */
    private void showTicketViews() {
        resultText.setVisibility(View.GONE);
        for (int i = 0; i < ticketViews.size(); i++) {
            ticketViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    private void hideTicketViews() {
        resultText.setVisibility(View.VISIBLE);
        for (int i = 0; i < ticketViews.size(); i++) {
            ticketViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the timeout toast; it does not stop the request, whose reply can still arrive
     * afterwards.
     */
    public class TimeoutRunable implements Runnable {
        @Override
        public void run() {
            Toast.makeText(ComfirePayTicketActivity.this, ComfirePayTicketActivity.this.getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
        }
    }
}
