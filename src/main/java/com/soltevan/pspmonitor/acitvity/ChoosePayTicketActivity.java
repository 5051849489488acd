/*
 * Lists the unpaid tickets for the vehicle given by the type, number and bodyNumber extras, and
 * forwards the tickets the user checks, as JSON, to ComfirePayTicketActivity. When the window
 * attaches, RefreshThread queries off the main thread and reports through RefreshHandler. The
 * handler shows or hides a full-screen wait popup and builds one checkbox row per ticket. On
 * success it also starts GetRepeatRiskThread, which may set hasRepeatRisk; the next-step button
 * reads that flag to decide whether to ask for confirmation first.
 */
package com.soltevan.pspmonitor.acitvity;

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
import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.DataUtils;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.utils.ConstValue;
import com.soltevan.pspmonitor.views.RepeatRiskDialog;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import java.util.ArrayList;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ChoosePayTicketActivity extends RoboActivity {
	
	@InjectView(R.id.btn_check_all)
	Button btnCheckAll;
	@InjectView(R.id.btn_check_again)
	Button btnCheckAgain;
	@Inject
	LayoutInflater layoutInflater;
	@InjectView(R.id.typeText)
	TextView typeText;
	@InjectView(R.id.numberText)
	TextView numberText;
	@InjectView(R.id.resultText)
	TextView resultText;
	@InjectView(R.id.count)
	TextView count;
	@InjectView(R.id.sum)
	TextView sum;
	@InjectView(R.id.scrollLayout)
	LinearLayout scrollLayout;
	@InjectView(R.id.btn_next_step)
	Button btnNextStep;
	
	private String type;
	private String numberString;
	private String bodyNumber;
	RefreshThread refreshThread = null;
	RefreshHandler refreshHandler = new RefreshHandler();
	RepeatRiskDialog repeatRiskDialog;
	GetRepeatRiskThread getRepeatRiskThread = null;
	PopupWindow shelfPop = null;
	/**
	 * Position i here holds the checkbox built for payTickets position i. gotoComfireActivity
	 * depends on that pairing to find the checked tickets.
	 */
	private ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	private ArrayList<RpPayTicketBean> payTickets = new ArrayList<RpPayTicketBean>();
	/**
	 * Stays false until GetRepeatRiskThread gets a success response. A tap on next step before
	 * that goes straight to confirmation.
	 */
	private boolean hasRepeatRisk=false; //是否有重复风险
	/**
	 * A running sum that each checkbox listener adjusts up or down. Next step is enabled only
	 * while it is above zero.
	 */
	private float curPayMoney = 0; //应被勾选罚单的真实金额
	private float fsum = 0;//全部罚单的总金额
	/**
	 * checkedCount and allCount feed the "checked / all" text and decide whether check-all stays
	 * enabled.
	 */
	private int checkedCount =0;
	private int allCount = 0;

    @Override  
    public void onAttachedToWindow() {  
        super.onAttachedToWindow();
        
        // The query starts on window attach rather than in onCreate, so the popup has a window to
        // show over. Every attach starts a new thread.
        refreshThread = new RefreshThread();
		refreshThread.start();
    	
    } 
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.isRun = false;
			refreshHandler.removeCallbacks(refreshThread);
			refreshThread = null;
		}
		if (getRepeatRiskThread != null && getRepeatRiskThread.isAlive()) {
			getRepeatRiskThread.isRun = false;
			refreshHandler.removeCallbacks(getRepeatRiskThread);
			getRepeatRiskThread = null;
		}
		// Closes the wait popup so it is not left showing after the activity is gone.
		dismissPop();
	}
	/**
	 * Builds the popup if needed and shows it over rootView at 0,0. If it is already showing,
	 * nothing happens.
	 */
	private void showPop() {
		initPopMenu();
		if (shelfPop.isShowing()) {
			return;
		} else {
			shelfPop.showAtLocation((View) findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0, 0);
		}
	}
	
	private void dismissPop() {
		initPopMenu();
		if (!shelfPop.isShowing()) {
			return;
		} else {
			shelfPop.dismiss();
		}
	}
	
	/**
	 * Built once, lazily. The popup is full-screen and focusable, so it blocks the screen behind
	 * it. Pressing Back while it shows dismisses it and finishes the activity, abandoning the
	 * query.
	 */
	private void initPopMenu() {
		if (shelfPop == null) {
			View view = getLayoutInflater().inflate(R.layout.alert, null);
			shelfPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							shelfPop.dismiss();
							ChoosePayTicketActivity.this.finish();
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
		setContentView(R.layout.activity_pay_tickets);
		ActivityUtils.setTitle(this, getString(R.string.findTitle));
		ActivityUtils.setBarBack(this);
		ActivityUtils.setBarHome(this);

		// Result, count and sum stay hidden until the handler has an outcome to show.
		resultText.setVisibility(View.GONE);
		count.setVisibility(View.GONE);
		sum.setVisibility(View.GONE);
		
		btnCheckAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking a box fires its listener, which updates the money, the count and the
				// buttons. Boxes that are already checked fire nothing.
				for (int i = 0; i < checkBoxList.size(); i++) {
					checkBoxList.get(i).setChecked(true);
				}
				if (curPayMoney > 0) {
					btnNextStep.setClickable(true);
					btnNextStep.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
				}
			}
		});
		// Check-all and next step both start disabled. The handler enables check-all once at least
		// one ticket is loaded.
		btnCheckAll.setClickable(false);
		btnCheckAll.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
		type = getIntent().getStringExtra("type");
		numberString = getIntent().getStringExtra("number");
		bodyNumber = getIntent().getStringExtra("bodyNumber");
		
		// Type "L" shows the car label; any other value, including null, shows the moto label.
		if ("L".equals(type)) {
			typeText.setText(getString(R.string.cat));
		} else {
			typeText.setText(getString(R.string.moto));
		}
		// Upper-cased for display only; the extra is passed on unchanged.
		numberText.setText(numberString.toUpperCase());
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		repeatRiskDialog = new RepeatRiskDialog(this);
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a repeat risk, the dialog offers two choices: continue to confirmation, or
				// return to the search screen.
				if (hasRepeatRisk) {
					repeatRiskDialog.showDialog(ChoosePayTicketActivity.this ,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							repeatRiskDialog.dismiss();
							gotoComfireActivity();
						}
					},new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							repeatRiskDialog.dismiss();
							gotoCarTypeActivity();
						}
					});
				}
				else{
					gotoComfireActivity();
				}
			}
		});
		btnNextStep.setClickable(false);
		btnCheckAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoCarTypeActivity();
				
			}
		});
	}
	
	private void gotoCarTypeActivity(){
		// CLEAR_TOP together with SINGLE_TOP brings back an existing FindActivity on the back
		// stack and closes the screens above it, this one included.
		Intent intent = new Intent(ChoosePayTicketActivity.this,FindActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	private void gotoComfireActivity(){
		// Walks the boxes in list order and takes the ticket at the same index. The checked
		// tickets go to the next screen as a fastjson string under "datas", together with the same
		// vehicle extras.
		ArrayList<RpPayTicketBean> checkedTickets = new ArrayList<RpPayTicketBean>();
		for (int i = 0; i < checkBoxList.size(); i++) {
			if (checkBoxList.get(i).isChecked()) {
				checkedTickets.add(payTickets.get(i));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("number", numberString);
		intent.putExtra("bodyNumber", bodyNumber);
		intent.putExtra("datas",JSON.toJSONString(checkedTickets));
		intent.setClass(ChoosePayTicketActivity.this, ComfirePayTicketActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Talks to the handler only through messages. It first sends -2 to show the popup, then sends
	 * the numeric action code from the result map. Any exception, including a null map or a
	 * non-numeric action, is reported as -1.
	 */
	public class RefreshThread extends Thread {
		public boolean isRun = true;

		@Override
		public void run() {
			try {
				Message showPopMessage = new Message();
				showPopMessage.arg1 = -2;
				refreshHandler.sendMessage(showPopMessage); //显示弹框
				Map contentMap = null;
				// The HZMB type comes from the globally chosen car when one is set; otherwise null
				// is sent.
				if (GlobalStore.getInstance().curChooseCarInfo!=null) {
					contentMap = DataUtils.getQPayTicketUrl(numberString,bodyNumber, type, GlobalStore.getInstance().curChooseCarInfo.getHZMBTYPE());
				}else {
					contentMap = DataUtils.getQPayTicketUrl(numberString,bodyNumber, type, null);
				}
			
				String action = (String) contentMap.get("action");
				Message message = new Message();
				message.arg1 = Integer.valueOf(action);
				message.obj = contentMap;// 通过obj传递对象
				refreshHandler.sendMessage(message);//发回数据
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.arg1 = -1;
				refreshHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Writes hasRepeatRisk only when the action equals the success constant. Other codes and
	 * exceptions leave the flag unchanged.
	 */
	public class GetRepeatRiskThread extends Thread {
		public boolean isRun = true;

		@Override
		public void run() {
			try {
				Map contentMap = DataUtils.getRepeatRiskUrl(numberString,type); 
				String action = (String) contentMap.get("action");
				if (Integer.valueOf(action) == ConstValue.KEY_GET_DUP_TICKETS_SUCCESS) {
					hasRepeatRisk = (Boolean) contentMap.get("key_dup_ticket_repeat");
					System.out.println("hasRepeatRisk is "+String.valueOf(hasRepeatRisk));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class RefreshHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {
			// What a worker sent arrives after the screen is gone: nothing is shown then.
			if (isDestroyed()) return;
			// Dispatches on arg1: -2 shows the popup, -1 shows the offline text, 0 maps an error
			// code to a message, and the success constant builds the list. Any other code changes
			// nothing and leaves the popup showing.
			if (message.arg1 == -2) {   //显示弹框
				showPop();
				
			} else if (message.arg1 == -1) {  //请检查网络
				resultText.setVisibility(View.VISIBLE);
				resultText.setText(getString(R.string.PleaseOnline));
				dismissPop();
			} else if (message.arg1 == 0) { //查询异常
				String errorMsg = (String) ((Map<String, Object>)message.obj).get("errorMsg");
				String str = getString(R.string.error_msg);
				// The error code is compared as a string. A code that matches none of these
				// branches keeps the generic error_msg text.
				if ("7".equals(errorMsg)) {
					str = getString(R.string.error_msg_7);
				}else if ("8".equals(errorMsg)) {
					str = getString(R.string.error_msg_8);
				}else if ("9".equals(errorMsg)) {
					str = getString(R.string.error_msg_9);
				}else if ("-1".equals(errorMsg)) {
					str = getString(R.string.error_msg_f1);
				}else if ("10".equals(errorMsg)) {
					str = getString(R.string.error_msg_10);
				}
				resultText.setVisibility(View.VISIBLE);
				resultText.setText(str);
				dismissPop();
			} else if (message.arg1 == ConstValue.KEY_GET_QPAY_TICKETS_SUCCESS) { //查询成功
				
				Map<String, Object> contentMap = (Map<String, Object>) message.obj; 
				 ArrayList<RpPayTicketBean> list = (ArrayList<RpPayTicketBean>) contentMap.get("key_pay_ticket_info_list");
				// A null list keeps the current payTickets, which is empty at first. The screen
				// then shows "0 / 0" and "MOP $0.0 / 0.0".
				if (list != null) {
					payTickets = list;
				}
				for (int i = 0; i < payTickets.size(); i++) {
					RpPayTicketBean ticket = payTickets
							.get(i);
					// A ticket whose amount does not parse as a number is left out of the total
					// fsum.
					try {
						fsum += Float.valueOf(ticket.getTa());
					} catch (Exception e) {
					}
					View view = layoutInflater.inflate(R.layout.item_pay_ticket, null);
					TextView tvRowId = view.findViewById(R.id.tv_ticket_rowId);
					TextView tvTime = view.findViewById(R.id.tv_pay_ticket_time);
					TextView tvNumber = view.findViewById(R.id.tv_pay_ticket_number);
					TextView tvPayMoney = view.findViewById(R.id.tv_pay_ticket_pay_money);
					TextView tvPlace = view.findViewById(R.id.tv_pay_ticket_place);
					TextView tvPayMoneyTip = view.findViewById(R.id.tv_pay_ticket_pay_money_tip);
					CheckBox checkBox =view.findViewById(R.id.cb_choose_pay_ticket);
					TextView tvRuleText =view.findViewById(R.id.tv_pay_ticket_rule_text);
					TextView tvViolationText =view.findViewById(R.id.tv_pay_ticket_violatvion_text);
					String languageKey=LanguageUtils.getLanguageKey(ChoosePayTicketActivity.this);
					// The EN language key picks the getLc and getRc texts; any other key picks
					// getLp and getRp.
					String violationText=languageKey.equals(LanguageUtils.Language.EN)?ticket.getLc():ticket.getLp();
					tvPlace.setText(languageKey.equals(LanguageUtils.Language.EN)?ticket.getRc():ticket.getRp());
					tvRowId.setText(String.valueOf(ticket.getRowID()));
					tvPayMoney.setText("MOP $" + ticket.getTa());
					tvTime.setText(ticket.getId());
					tvNumber.setText(ticket.getNo());
					// The listener maps the tag back with tag - 1. This picks the right ticket
					// only when row IDs run 1, 2, 3… in list order; for example, row ID 3 reads
					// payTickets.get(2).
					checkBox.setTag(ticket.getRowID());
					tvRuleText.setText(ticket.getLi());
					tvViolationText.setText(violationText);
					// The tip appears when the amount is below getTf. For example, ta "300" and tf
					// "600" show it; ta "600" and tf "600" hide it.
					if (Float.valueOf(ticket.getTa()) < Float.valueOf(ticket.getTf())) {
						tvPayMoneyTip.setVisibility(View.VISIBLE);
					} else {
						tvPayMoneyTip.setVisibility(View.GONE);
					}
					
					checkBoxList.add(checkBox);
					scrollLayout.addView(view);
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							boolean isEnable=false;
							if (isChecked) {
								// Checking tickets of 300 and 150 gives curPayMoney 450.0 and
								// checkedCount 2. Unchecking the 150 one brings these back to
								// 300.0 and 1.
								curPayMoney += Float.valueOf(payTickets.get((Integer)buttonView.getTag()-1).getTa());
								checkedCount++;
							}else {
								curPayMoney -= Float.valueOf(payTickets.get((Integer)buttonView.getTag()-1).getTa());
								checkedCount--;
							}
							
							sum.setText("MOP $" + curPayMoney+" / "+String.valueOf(fsum));
							count.setText(String.format("%d / %d", checkedCount,allCount));
							if (curPayMoney>0) {
								isEnable=true;
							}
							btnNextStep.setClickable(isEnable);
							if (isEnable) {
								btnNextStep.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
							}
							else
							{
								btnNextStep.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
							}
							// Once every box is checked, check-all has nothing left to do, so it
							// is greyed out and made unclickable.
							if (checkedCount==allCount) {
								btnCheckAll.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
								btnCheckAll.setClickable(false);
							}
							else
							{
								btnCheckAll.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
								btnCheckAll.setClickable(true);
							}
						}
						
					});
				}
				count.setVisibility(View.VISIBLE);
				// Set after the loop. The listeners read it later, only on user taps.
				allCount=payTickets.size();
				count.setText(String.format("%d / %d", checkedCount,allCount));
				sum.setVisibility(View.VISIBLE);
				sum.setText("MOP $" + curPayMoney+" / "+String.valueOf(fsum));
				dismissPop();
				// The repeat-risk lookup starts only after a successful list, and a new thread
				// starts for each success message.
				getRepeatRiskThread = new GetRepeatRiskThread();
				getRepeatRiskThread.start();
				// Check-all is enabled only when there is a ticket. Next step stays disabled until
				// some box is checked.
				if (payTickets.size() > 0) {
					btnCheckAll.setClickable(true);
					btnCheckAll.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
				}
			}
		}
	}
}
