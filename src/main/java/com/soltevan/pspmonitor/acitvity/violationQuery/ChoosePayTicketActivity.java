/*
 * Shows the payable tickets found for a vehicle or an indictment, lets the user tick some of them,
 * and passes the ticked ones to the confirm screen. onAttachedToWindow starts RefreshThread, which
 * runs the query off the main thread and posts action codes to RefreshHandler. The handler shows
 * or hides a full-screen loading popup, shows error text, or builds one checkbox row per ticket.
 * Once the rows are built, GetRepeatRiskThread sets hasRepeatRisk, and the next-step button reads
 * that flag to decide whether to show RepeatRiskDialog first. Each checkbox's listener keeps the
 * running count and amount up to date.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.views.RepeatRiskDialog;
import com.github.calneto.android.common.LocalizationUtils;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import java.util.ArrayList;
import java.util.Map;

import roboguice.inject.InjectView;

public class ChoosePayTicketActivity extends BasicActivity {
    @InjectView(R.id.resultText) TextView resultText;
    @InjectView(R.id.typeText) TextView typeText;
    @InjectView(R.id.scrollLayout) LinearLayout scrollLayout;
    @InjectView(R.id.numberText) TextView numberText;
    @InjectView(R.id.count) TextView count;
    @InjectView(R.id.sum) TextView sum;
    @InjectView(R.id.btn_check_all) Button btnCheckAll;
    @InjectView(R.id.btn_next_step) Button btnNextStep;
    @InjectView(R.id.btn_check_again) Button btnCheckAgain;
    @InjectView(R.id.lbNumberText) TextView lbNumberText;
    @InjectView(R.id.lbTypeText) TextView lbTypeText;
    @Inject LayoutInflater mLayoutInflater;
    RefreshThread refreshThread = null;
    /**
     * The handler is created along with the activity on the main thread, so messages posted by the
     * worker threads are handled on that thread, where views may be changed.
     */
    RefreshHandler refreshHandler = new RefreshHandler();
    /**
     * Started only after the ticket list has arrived and been shown.
     */
    GetRepeatRiskThread grrThread=null;
    /**
     * Created lazily by initPopMenu and shared by showPop and dismissPop.
     */
    PopupWindow popupWindow = null;

    private String queryType;
    private String type;
    private String numberString;
    private String bodyNumber;
    private String firstKey;
    private String secondKey;
    /**
     * Kept parallel to payTickets: the checkbox at index i belongs to the ticket at index i, and
     * gotoConfirmActivity relies on this pairing.
     */
    private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();
    private ArrayList<RpPayTicketBean> payTickets = new ArrayList<RpPayTicketBean>();
    /**
     * Stays false until GetRepeatRiskThread gets a 101 reply, so a tap on next step before that
     * goes straight to the confirm screen.
     */
    private boolean hasRepeatRisk =false;
    /**
     * Total amount of the ticked tickets; fsum is the total of all parsed amounts, and
     * checkedCount and allCount feed the "n / m" count text.
     */
    private float curPayMoney = 0;
    private float fsum = 0;
    private int checkedCount = 0;
    private int allCount = 0;
    RepeatRiskDialog repeatRiskDialog;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshThread = new RefreshThread();
        refreshThread.start();
    }
    protected void onDestroy()
    {
        super.onDestroy();

        ActivityUtils.choosePayTicketActivity =null;

        // Clears the worker references; any reply that arrives later is dropped by the handler's
        // isDestroyed check.
        if(refreshThread!=null&&refreshThread.isAlive())
        {
            refreshThread.isRun = false;
            refreshHandler.removeCallbacks(refreshThread);
            refreshThread =null;
        }

        if(grrThread!=null&&grrThread.isAlive())
        {
            grrThread.isRun = false;
            refreshHandler.removeCallbacks(grrThread);
            grrThread =null;
        }
        // The popup goes with the screen.
        dismissPop();
    }
    private void showPop(){
        // Called first so that popupWindow is never null at the isShowing check.
        initPopMenu();

        if (!popupWindow.isShowing()){
            // Shown full screen at the origin over rootView, so it covers the screen while the
            // query runs.
            popupWindow.showAtLocation((View) findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void dismissPop(){
        // Builds the popup if it was never shown, then does nothing, because a new popup is not
        // showing.
        initPopMenu();
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    private void initPopMenu(){
        if (popupWindow == null){
            View popMenuView = getLayoutInflater().inflate(R.layout.alert, null);
            // A focusable popup receives key events, so the back key reaches the listener below.
            popupWindow = new PopupWindow(popMenuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            popMenuView.setFocusable(true);
            popMenuView.setFocusableInTouchMode(true);
            // back key while loading closes the popup and leaves the screen
            popMenuView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode){
                            case KeyEvent.KEYCODE_BACK:
                                popupWindow.dismiss();
                                finish();
                                break;
                        }
                    }
                    // Returns false, so the key event is not marked as consumed.
                    return false;
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in a static field so that other code can reach this screen; onDestroy sets it
        // back to null.
        ActivityUtils.choosePayTicketActivity = this;
        setContentView(R.layout.activity_pay_tickets);
        ActivityUtils.setTitle(this,getString(R.string.findTitle));
        ActivityUtils.setBarBack(this);
        ActivityUtils.setBarHome(this);
        resultText.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
        sum.setVisibility(View.GONE);
        btnCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked fires each checkbox's listener only when its state changes, so
                // curPayMoney is already updated by the time it is tested below.
                for (int i = 0; i < checkBoxList.size(); i++) {
                    checkBoxList.get(i).setChecked(true);
                }
                if (curPayMoney > 0) {
                    btnNextStep.setClickable(true);
                    btnNextStep.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
                }


            }
        });
        // Check-all stays disabled until a non-empty ticket list arrives.
        btnCheckAll.setClickable(false);
        btnCheckAll.setBackgroundResource(R.drawable.btn_next_step_disable_bg);

        // queryType must be supplied. A vehicle query reads type, number and bodyNumber; any other
        // value reads firstKey and secondKey as an indictment query.
        queryType = this.getIntent().getStringExtra("queryType");
        if(queryType.equals("key_queryticket_carmoto")){
            type = this.getIntent().getStringExtra("type");
            numberString = this.getIntent().getStringExtra("number");
            bodyNumber = this.getIntent().getStringExtra("bodyNumber");
            // Only "L" shows the cat label; any other type, including null, shows moto.
            if("L".equals(type)){
                typeText.setText(getString(R.string.cat));
            }else{
                typeText.setText(getString(R.string.moto));
            }
            numberText.setText(numberString.toUpperCase());
        }else{
            lbTypeText.setText(getString(R.string.indictment_no));
            firstKey = this.getIntent().getStringExtra("firstKey");
            secondKey = this.getIntent().getStringExtra("secondKey");
            typeText.setText(firstKey.toUpperCase());
            // A pedestrian indictment hides the second-key row; other indictment queries show
            // secondKey there.
            if(queryType.equals("key_queryticket_indictment_pedestrian")) {//行人
                lbNumberText.setVisibility(View.GONE);
                numberText.setVisibility(View.GONE);
            }else {
                numberText.setText(secondKey.toUpperCase());
            }
        }


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        repeatRiskDialog = new RepeatRiskDialog(this);

        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a repeat risk was reported, the dialog lets the user either continue to
                // confirm or go back to FindActivity to change the query.
                if(hasRepeatRisk){
                    repeatRiskDialog.showDialog(ChoosePayTicketActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repeatRiskDialog.dismiss();
                            gotoConfirmActivity();//继续前往
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repeatRiskDialog.dismiss();
                            gotoCarTypeActivity();//返回首页修改
                        }
                    });
                }else{
                    gotoConfirmActivity();//前往
                }
            }
        });
        // Stays unclickable until the ticked amount is above zero.
        btnNextStep.setClickable(false);

        btnCheckAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCarTypeActivity();//返回车型页面
            }
        });
    }

    private void gotoCarTypeActivity(){
        Intent intent = new Intent(this,FindActivity.class);
        // If FindActivity is already in the back stack, these flags finish the screens above it,
        // this one included, and reuse that instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void gotoConfirmActivity(){
        ArrayList<RpPayTicketBean> curDatas = new ArrayList<RpPayTicketBean>();

        // Uses the shared index to turn the ticked checkboxes back into their ticket beans.
        for(int i = 0; i < checkBoxList.size(); i++){
            if(checkBoxList.get(i).isChecked()){
                curDatas.add(payTickets.get(i));
            }
        }

        Intent intent = new Intent();
        // All identifying extras are passed whichever query type was used; those that were not
        // read in onCreate are null.
        intent.putExtra("type",type);
        intent.putExtra("number",numberString);
        intent.putExtra("bodyNumber",bodyNumber);
        intent.putExtra("firstKey",firstKey);
        intent.putExtra("secondKey",secondKey);
        intent.putExtra("queryType",queryType);
        // The selection travels as a fastjson JSON string, not as bean objects.
        intent.putExtra("datas", JSON.toJSONString(curDatas));
        intent.setClass(this,ComfirePayTicketActivity.class);
        startActivity(intent);
    }

    /**
     * Sends -2 first so that the popup appears, then sends the server's action code with the
     * result map as obj. Any exception becomes -1.
     */
    public class RefreshThread extends Thread{
        public boolean isRun = true;
        @Override
        public void run() {
            try {
                Message startMessage =new Message();
                startMessage.arg1=-2;
                refreshHandler.sendMessage(startMessage);
                if(queryType.equals("key_queryticket_carmoto")) {
                    Map data;
                    // The selected car's HZMBTYPE is added when a car is chosen in GlobalStore;
                    // otherwise null is passed.
                    if (GlobalStore.getInstance().curChooseCarInfo != null) {
                        data = DataUtils.getQPayTicketUrl(numberString, bodyNumber, type, GlobalStore.getInstance().curChooseCarInfo.getHZMBTYPE());
                    } else {
                        data = DataUtils.getQPayTicketUrl(numberString, bodyNumber, type, null);
                    }
                    String actionCode = (String) data.get("action");

                    Message message = new Message();
                    // A missing or non-numeric action code throws here, so the catch turns it into
                    // -1.
                    message.arg1 = Integer.valueOf(actionCode);
                    message.obj = data;
                    refreshHandler.sendMessage(message);
                }else{
                    Map data = DataUtils.getQPayTicketUrl(firstKey, secondKey,false);
                    String actionCode = (String) data.get("action");

                    Message message = new Message();
                    message.arg1 = Integer.valueOf(actionCode);
                    message.obj = data;
                    refreshHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message startMessage =new Message();
                startMessage.arg1=-1;
                refreshHandler.sendMessage(startMessage);
            }
        }
    }

    /**
     * Updates hasRepeatRisk only on a 101 reply; on other codes or on failure the flag keeps its
     * value and only the stack trace is printed.
     */
    public class GetRepeatRiskThread extends  Thread{
        public boolean isRun = true;
        @Override
        public void run() {
            try {
                Map data = DataUtils.getRepeatRiskUrl(numberString,type);
                String actionCode = (String) data.get("action");
                if(Integer.valueOf(actionCode) ==101){
                    hasRepeatRisk = (Boolean)data.get("key_dup_ticket_repeat");
                    System.out.println("hasRepeatRisk is "+String.valueOf(hasRepeatRisk));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class RefreshHandler extends Handler{
        @Override
        public void handleMessage(Message message) {
            // What a worker sent arrives after the screen is gone: nothing is shown then.
            if (isDestroyed()) return;
            // -2: query started, -1: request failed, 0: server error, 100: tickets received
            if(message.arg1 ==-2){
                showPop();
            }
            else if(message.arg1==-1){
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(getString(R.string.PleaseOnline));
                dismissPop();
            }
            else if(message.arg1==0){
                // Known errorMsg values each pick their own string resource; a missing or unknown
                // value keeps the generic error_msg.
                String errorMsg = (String) ((Map) message.obj).get("errorMsg");
                String showMsg = getString(R.string.error_msg);
                if("7".equals(errorMsg)){
                    showMsg = getString(R.string.error_msg_7);
                }else if("8".equals(errorMsg)){
                    showMsg = getString(R.string.error_msg_8);
                }else if("9".equals(errorMsg)){
                    showMsg = getString(R.string.error_msg_9);
                }else if("-1".equals(errorMsg)){
                    showMsg = getString(R.string.error_msg_f1);
                }else if("10".equals(errorMsg)){
                    showMsg = getString(R.string.error_msg_10);
                }else if("rs2".equals(errorMsg)){
                    showMsg = getString(R.string.errmsg_indictment_key2_rs_m2);
                }
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(showMsg);
                dismissPop();
            }
            else if(message.arg1==100){
                //add pay ticket to list
                ArrayList<RpPayTicketBean> receivedTickets = (ArrayList<RpPayTicketBean>) ((Map) message.obj).get("key_pay_ticket_info_list");
                // With a null list, payTickets keeps its previous value, initially empty, so no
                // rows are added and the count reads "0 / 0".
                if(receivedTickets!=null) {
                    payTickets = receivedTickets;
                }
                for(int i = 0; i < payTickets.size(); i++){
                    RpPayTicketBean mPayTicketBean = payTickets.get(i);

                    try {
                        // Amounts that do not parse as numbers are left out of the total. For
                        // amounts "100" and "250.5" the total is 350.5.
                        fsum = fsum + Float.valueOf(mPayTicketBean.getTa());
                    }catch (Exception e){

                    }

                    View ticketView = mLayoutInflater.inflate(R.layout.item_pay_ticket,null);
                    TextView tv_ticket_rowId = ticketView.findViewById(R.id.tv_ticket_rowId);
                    TextView tv_ticket_time = ticketView.findViewById(R.id.tv_pay_ticket_time);
                    TextView tv_ticket_number = ticketView.findViewById(R.id.tv_pay_ticket_number);
                    TextView tv_ticket_pay_money = ticketView.findViewById(R.id.tv_pay_ticket_pay_money);
                    TextView tv_ticket_place = ticketView.findViewById(R.id.tv_pay_ticket_place);
                    TextView tv_ticket_pay_money_tip = ticketView.findViewById(R.id.tv_pay_ticket_pay_money_tip);
                    CheckBox cb_choose_ticket = ticketView.findViewById(R.id.cb_choose_pay_ticket);
                    TextView tv_ticket_rule = ticketView.findViewById(R.id.tv_pay_ticket_rule_text);
                    TextView tv_ticket_violation = ticketView.findViewById(R.id.tv_pay_ticket_violatvion_text);

                    String curLawContent = LocalizationUtils.ep(mPayTicketBean.getLc(),mPayTicketBean.getLp());
                    String curRoadContent = LocalizationUtils.ep(mPayTicketBean.getRc(),mPayTicketBean.getRp());

                    tv_ticket_place.setText(curRoadContent);
                    tv_ticket_rowId.setText(String.valueOf(mPayTicketBean.getRowID()));
                    tv_ticket_pay_money.setText("MOP $" + mPayTicketBean.getTa());
                    tv_ticket_time.setText(mPayTicketBean.getId());
                    tv_ticket_number.setText(mPayTicketBean.getNo());
                    // The tag holds the ticket's rowID, and the listener reads payTickets at tag -
                    // 1, so row IDs must run from 1 in list order. For example, rowID 3 maps to
                    // payTickets.get(2).
                    cb_choose_ticket.setTag(Integer.valueOf(mPayTicketBean.getRowID()));
                    tv_ticket_rule.setText(mPayTicketBean.getLi());
                    tv_ticket_violation.setText(curLawContent);
                    // getTa and getTf are compared as floats.
                    if(Float.valueOf(mPayTicketBean.getTa()) < Float.valueOf(mPayTicketBean.getTf())){
                        tv_ticket_pay_money_tip.setVisibility(View.VISIBLE);
                    }else{
                        tv_ticket_pay_money_tip.setVisibility(View.GONE);
                    }
                    // The checkbox and its ticket go into their lists in the same order, which
                    // keeps the lists parallel.
                    checkBoxList.add(cb_choose_ticket);
                    scrollLayout.addView(ticketView);

                    cb_choose_ticket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if(isChecked){
                                // Ticking the tickets of 100 and 250.5 gives curPayMoney 350.5 and
                                // checkedCount 2. Unticking the 100 ticket leaves 250.5 and 1.
                                curPayMoney += Float.valueOf(payTickets.get((int)compoundButton.getTag()-1).getTa());
                                checkedCount ++;
                            }else{
                                curPayMoney -= Float.valueOf(payTickets.get((int)compoundButton.getTag()-1).getTa());
                                checkedCount --;
                            }
                            sum.setText("MOP $" + curPayMoney + " / " + String.valueOf(fsum));
                            count.setText(String.format("%d / %d",checkedCount,allCount));
                            boolean isCanClickNext = false;
                            // The next-step button is enabled only while the ticked total is
                            // positive, so ticking only zero-amount tickets still leaves it
                            // disabled.
                            if(curPayMoney > 0){
                                isCanClickNext = true;
                            }
                            btnNextStep.setClickable(isCanClickNext);
                            if(isCanClickNext){
                                btnNextStep.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
                            }else{
                                btnNextStep.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
                            }
                            // With every ticket ticked, check-all is disabled; unticking any one
                            // re-enables it.
                            if(checkedCount == allCount){
                                btnCheckAll.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
                                btnCheckAll.setClickable(false);
                            }else{
                                btnCheckAll.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
                                btnCheckAll.setClickable(true);
                            }
                        }
                    });
                }
                count.setVisibility(View.VISIBLE);
                // allCount is set after the loop; the listeners read it only when a box changes,
                // so they see the final value.
                allCount = payTickets.size();
                count.setText(String.format("%d / %d",checkedCount,allCount));
                sum.setVisibility(View.VISIBLE);
                sum.setText("MOP $" + curPayMoney + " / " + String.valueOf(fsum));
                dismissPop();
                // The repeat-risk check starts only once the tickets are on screen, and it uses
                // the vehicle number and type.
                grrThread = new GetRepeatRiskThread();
                grrThread.start();
                // An empty list leaves check-all disabled, as it was set in onCreate.
                if(payTickets.size() >0){
                    btnCheckAll.setClickable(true);
                    btnCheckAll.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
                }
            }

        }
    }
}
