/*
 * Shows the tickets passed in as JSON, totals their amounts and collects a contact phone and an
 * optional email before payment. Next step starts GetGetTxIDThread, which fetches a transaction id
 * and reports back through RefreshHandler on the main thread. On success, callMpay posts a
 * pre-create request with OkHttp and hands its reply, through mHandler, to the payment SDK. The
 * SDK answers in MPayInterfaces, which opens PaymentResultActivity. The fields txId, ticketAmount,
 * out_trade_no and paymentTime are filled in by these earlier steps and read at that last step.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.DataUtils;
import com.soltevan.pspmonitor.acitvity.violationQuery.ChoosePaymentWayActivity;
import com.soltevan.pspmonitor.beans.responsetBean.RpPayTicketBean;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.utils.ConstValue;
import com.soltevan.pspmonitor.utils.StringUtils;
import com.soltevan.pspmonitor.views.RepeatRiskDialog;
import com.google.inject.Inject;
import com.pelsaro.pay.sdk.MPaySdk;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;

import gov.fsm.cpsp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Also acts as the payment SDK's callback. onCreate must run before callMpay, because it creates
 * mHandler and timeoutRunable, which callMpay posts to.
 */
public class ComfirePayTicketActivity extends RoboActivity implements
		MPaySdkInterfaces {
	RepeatRiskDialog payResultDialog = null;

	/**
	 * Built lazily by initPopMenu and shown as a full-screen wait overlay while the transaction id
	 * request runs.
	 */
	PopupWindow shelfPop = null;

	/**
	 * Created with the activity, so it is bound to the main looper and can touch views when the
	 * worker thread posts to it.
	 */
	RefreshHandler refreshHandler = new RefreshHandler();
	GetGetTxIDThread getGetTxIDThread = null;

	private String type;
	private String numberString;
	private String bodyNumber;
	/**
	 * Replaced in onCreate by the parsed "datas" extra, and may be null then; initDatas and
	 * getRowIds check for that.
	 */
	private ArrayList<RpPayTicketBean> payTickets = new ArrayList<RpPayTicketBean>();
	/**
	 * Holds the inflated ticket rows in list order so showTicketViews and hideTicketViews can
	 * toggle them together.
	 */
	private ArrayList<View> ticketViews = new ArrayList<View>();
	@InjectView(R.id.typeText)
	TextView typeText;
	@InjectView(R.id.numberText)
	TextView numberText;
	@Inject
	LayoutInflater layoutInflater;
	@InjectView(R.id.scrollLayout)
	LinearLayout scrollLayout;
	@InjectView(R.id.count)
	TextView count;
	@InjectView(R.id.sum)
	TextView sum;
	@InjectView(R.id.resultText)
	TextView resultText;
	@InjectView(R.id.ed_contact_name)
	EditText edContactName;
	@InjectView(R.id.ed_contact_tel)
	EditText edContactTel;
	@InjectView(R.id.ed_contact_email)
	EditText edContactEmail;
	@InjectView(R.id.btn_check_again)
	Button btnCheckAgain;
	@InjectView(R.id.btn_next_step)
	Button btnNextStep;

	/**
	 * Keeps a second click from starting another worker while one is pending; RefreshHandler
	 * clears it on every message, the -2 one included.
	 */
	private boolean isGettingTxId = false;
	/**
	 * Float total filled once in initDatas, so values such as 0.1 can show rounding in the sum
	 * text.
	 */
	private float fsum = 0;
	/**
	 * Ticket count as text, "0" when the list is null; it is sent to the result screen.
	 */
	private String ticketCount = "";

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (getGetTxIDThread != null && getGetTxIDThread.isAlive()) {
			getGetTxIDThread.isRun = false;
			refreshHandler.removeCallbacks(getGetTxIDThread);
			getGetTxIDThread = null;
		}
		// The popup goes with the screen.
		dismissPop();

		if (payResultDialog != null && payResultDialog.isShowing()) {
			payResultDialog.dismiss();
		}

	}

	/**
	 * initPopMenu runs first, so shelfPop is never null when it is checked.
	 */
	private void showPop() {
		initPopMenu();
		if (!shelfPop.isShowing()) {
			shelfPop.showAtLocation((View) findViewById(R.id.rootView),
					Gravity.NO_GRAVITY, 0, 0);
		}
	}

	private void dismissPop() {
		initPopMenu();
		if (shelfPop.isShowing()) {
			shelfPop.dismiss();
		}
	}

	/**
	 * Builds the popup once. Its root takes focus so it can receive the back key, and a back press
	 * both closes the popup and finishes the screen.
	 */
	private void initPopMenu() {

		if (shelfPop == null) {
			View rootView = getLayoutInflater().inflate(R.layout.alert, null);
			shelfPop = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);

			rootView.setFocusable(true);
			rootView.setFocusableInTouchMode(true);
			rootView.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_BACK)) {
						shelfPop.dismiss();
						finish();
					}
					// Returning false leaves the key event unconsumed.
					return false;
				}
			});

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comfire_pay_tickets);
		ActivityUtils.setTitle(this, getString(R.string.findTitle));
		ActivityUtils.setBarBack(this);
		ActivityUtils.setBarHome(this);
		resultText.setVisibility(View.GONE);
		count.setVisibility(View.GONE);
		sum.setVisibility(View.GONE);

		// These extras are read here only; the "number" extra is required, since a missing one
		// throws at toUpperCase below.
		type = getIntent().getStringExtra("type");
		numberString = getIntent().getStringExtra("number");
		bodyNumber = getIntent().getStringExtra("bodyNumber");
		payTickets = (ArrayList<RpPayTicketBean>) JSON.parseArray(
				getIntent().getStringExtra("datas"), RpPayTicketBean.class);
		// "L" selects R.string.cat, and any other value, null included, selects R.string.moto.
		if ("L".equals(type)) {
			typeText.setText(getString(R.string.cat));
		} else {
			typeText.setText(getString(R.string.moto));
		}
		numberText.setText(numberString.toUpperCase());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		btnCheckAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCarTypeActivity();
			}
		});
		initDatas();
	}

	/**
	 * Inflates one row per ticket, adds its amount to fsum, then sets up the contact fields and
	 * the next-step button.
	 */
	private void initDatas() {

		if (payTickets != null) {
			for (int i = 0; i < payTickets.size(); i++) {
				RpPayTicketBean ticket = payTickets.get(i);
				try {
					// The amount must parse as a number; any other text is left out of the
					// total, but the ticket is still listed.
					fsum = fsum + Float.valueOf(ticket.getTa());
				} catch (Exception e) {
				}
				View ticketView = layoutInflater.inflate(
						R.layout.item_pay_ticket, null);
				TextView tv_ticket_rowId = ticketView
						.findViewById(R.id.tv_ticket_rowId);
				TextView tv_pay_ticket_time = ticketView
						.findViewById(R.id.tv_pay_ticket_time);
				TextView tv_pay_ticket_number = ticketView
						.findViewById(R.id.tv_pay_ticket_number);
				TextView tv_pay_ticket_pay_money = ticketView
						.findViewById(R.id.tv_pay_ticket_pay_money);
				TextView tv_pay_ticket_place = ticketView
						.findViewById(R.id.tv_pay_ticket_place);
				TextView tv_pay_ticket_pay_money_tip = ticketView
						.findViewById(R.id.tv_pay_ticket_pay_money_tip);
				CheckBox cb_choose_pay_ticket = ticketView
						.findViewById(R.id.cb_choose_pay_ticket);
				TextView tv_pay_ticket_rule_text = ticketView
						.findViewById(R.id.tv_pay_ticket_rule_text);
				TextView tv_pay_ticket_violatvion_text = ticketView
						.findViewById(R.id.tv_pay_ticket_violatvion_text);
				// The EN key selects getLc and getRc for the violation text and place; any other
				// key selects getLp and getRp.
				String languageKey = LanguageUtils.getLanguageKey(ComfirePayTicketActivity.this);
				String violationText;
				if(languageKey.equals(LanguageUtils.Language.EN))
				{
					violationText = ticket.getLc();
				}else
				{
					violationText=ticket.getLp();
				}
				
				String place;
				if(languageKey.equals(LanguageUtils.Language.EN))
				{
					place = ticket.getRc();
				}else
				{
					place=ticket.getRp();
				}
				tv_pay_ticket_place.setText(place);
				tv_ticket_rowId.setText(String.valueOf(ticket.getRowID()));
				tv_pay_ticket_pay_money.setText("MOP $" + ticket.getTa());
				tv_pay_ticket_time.setText(ticket.getId());
				tv_pay_ticket_number.setText(ticket.getNo());
				// The row id is kept as the tag, but the checkbox is hidden, so getRowIds always
				// sends every listed ticket.
				cb_choose_pay_ticket.setTag(Integer.valueOf(ticket.getRowID()));
				cb_choose_pay_ticket.setVisibility(View.GONE);
				
				tv_pay_ticket_rule_text.setText(ticket.getLi());
				tv_pay_ticket_violatvion_text.setText(violationText);

				scrollLayout.addView(ticketView);
				ticketViews.add(ticketView);
				// The extra money tip shows only when getTf() parses larger than getTa(); equal
				// values hide it, and so does an amount that is no number.
				try {
					if (Float.valueOf(ticket.getTf()) > Float.valueOf(ticket
							.getTa())) {
						tv_pay_ticket_pay_money_tip.setVisibility(View.VISIBLE);
					} else {
						tv_pay_ticket_pay_money_tip.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
			// Count and sum appear only when the list parsed; for tickets "300" and "abc" the sum
			// shows "MOP $300.0".
			count.setVisibility(View.VISIBLE);
			count.setText(payTickets.size() + "");
			sum.setVisibility(View.VISIBLE);
			sum.setText("MOP $" + String.valueOf(fsum));
		}
		ticketCount = String.valueOf(payTickets == null ? 0 : payTickets.size());
		// Stays disabled until the phone field holds at least eight characters.
		btnNextStep.setClickable(false);
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			};

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			};

			// Counts characters, not digits: "1234567" keeps the button disabled, and "12345678"
			// enables it.
			public void afterTextChanged(Editable s) {
				if (edContactTel.getText().length() >= 8) {
					btnNextStep
							.setBackgroundResource(R.drawable.btn_choose_pay_tickets_bg);
					btnNextStep.setClickable(true);
				} else {
					btnNextStep
							.setBackgroundResource(R.drawable.btn_next_step_disable_bg);
					btnNextStep.setClickable(false);
				}
			}
		};
		edContactTel.addTextChangedListener(textWatcher);

		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String email = edContactEmail.getText().toString().trim();
				if (email.length() > 0) {
					Pattern emailPattern = Pattern
							.compile("^[a-zA-Z0-9._\\-]+@[a-zA-Z0-9._\\-]+\\.[a-zA-Z0-9_\\-]+$");

					if (!emailPattern.matcher(email).matches()) {
						Toast.makeText(ComfirePayTicketActivity.this,
								getString(R.string.please_input_email),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (!isGettingTxId) {
					isGettingTxId = true;
					getGetTxIDThread = new GetGetTxIDThread();
					getGetTxIDThread.start();
				}
			}
		});
		// setOnClickListener marks the view clickable again, so it is disabled here once more
		// until the phone watcher enables it.
		btnNextStep.setClickable(false);
		// Created on the main thread so OkHttp callbacks can post pre-create results here. Any
		// result closes the wait popup and cancels the pending timeout toast.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissPop();
				mHandler.removeCallbacks(timeoutRunable);
				switch (msg.what) {
				case -1:
					Toast.makeText(ComfirePayTicketActivity.this,
							getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// 获取到PreCreate的返回结果，直接调出支付SDK进行支付操作
					try {
						System.out.println("預下單返回："+msg.obj);
						// The raw pre-create body goes to the SDK with this activity as callback,
						// so the outcome arrives in MPayInterfaces.
						MPaySdk.mPay(ComfirePayTicketActivity.this,
								(String) msg.obj, ComfirePayTicketActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		// Must exist before callMpay posts it, or postDelayed would receive null.
		timeoutRunable = new TimeoutRunable();

	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a FindActivity already in the back stack and closes the
	 * screens above it.
	 */
	private void gotoCarTypeActivity() {
		Intent intent = new Intent(this, FindActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Passes the vehicle data, the transaction id and amount, and the ticket count as an int.
	 */
	private void gotoChoosePaymentWayActivity(String TXID, String AMT) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("number", numberString);
		intent.putExtra("bodyNumber", bodyNumber);
		intent.putExtra("TXID", TXID);
		intent.putExtra("AMT", AMT);
		intent.putExtra("key_count", payTickets.size());
		intent.setClass(this, ChoosePaymentWayActivity.class);
		startActivity(intent);
	}

	/**
	 * Set on the main thread or the OkHttp thread by the async steps, and read later by
	 * MPayInterfaces.
	 */
	private Handler mHandler = null;
	private String out_trade_no = "";
	private String paymentTime;

	private String txId="";
	private String ticketAmount;
	/**
	 * Applies the stored language before resources load, but only when the preference is "p" and
	 * the API level is N or higher; otherwise the context stays as it is.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(newBase);
		String language = sp.getString("setLanguage", null);
		if ("p".equals(language)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Resources resources = newBase.getResources();
				Locale locale = LanguageUtils.getLanguageByKey(language);
				Configuration conf = resources.getConfiguration();
				conf.setLocale(locale);
				DisplayMetrics dm = resources.getDisplayMetrics();
				newBase.getResources().updateConfiguration(conf, dm);
			}
		}
		super.attachBaseContext(newBase);
	}

	/**
	 * 請求預下單接口
	 */
	private void callMpay(final String out_trade_no, final String total_amount)
	{
		/**
		 * 设置10秒超时，10秒后未收到预下单返回，提醒用户需重新请求一遍
		 */
		mHandler.postDelayed(timeoutRunable, 10000);

		// The SDK environment comes from GlobalStore and is set before each request.
		MPaySdk.setEnvironmentType(GlobalStore.getInstance().mpay_mode);
		// The first argument is the TXID from RefreshHandler, so it becomes the form's
		// out_trade_no.
		RequestBody formBody = new FormBody.Builder()
				.add("out_trade_no", out_trade_no)
				.add("total_amount", total_amount).build();

		final Request request = new Request.Builder()
				.url(GlobalStore.getInstance().pre_create_url).post(formBody)
				.build();
		Log.d("pre_create request ",out_trade_no+" "+total_amount);
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		// enqueue runs the callbacks on an OkHttp thread, so every outcome goes to mHandler
		// instead of touching views.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("pre_create", e.getMessage());
				mHandler.obtainMessage(-1).sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String contentTemp = response.body().string();

				/*
				 * 1.先将返回数据用json格式来解析  2.从json那取出out_trade_no
				 */
				try {
					 JSONObject result = (JSONObject) JSON.parse(contentTemp);

						// biz_content holds a JSON string that is parsed a second time;
						// out_trade_no changes only if that inner object has the key.
						if(result.containsKey("biz_content"))
						{
							JSONObject biz_content = (JSONObject) JSON.parse(result.getString("biz_content"));
							if(biz_content.containsKey("out_trade_no"))
							{
								ComfirePayTicketActivity.this.out_trade_no = biz_content.getString("out_trade_no");
							}
						}
						// A timestamp field alone marks the reply as usable; the whole raw body,
						// not just biz_content, is passed on.
						if(result.containsKey("timestamp")){
							paymentTime = result.getString("timestamp");
							Message message = mHandler.obtainMessage(0);
							message.obj = contentTemp;
							mHandler.sendMessage(message);
						}else {
							mHandler.obtainMessage(-1).sendToTarget();
						}
				} catch (Exception e) {
					System.out.println("request pre create success but json parse fail");
					mHandler.obtainMessage(-1).sendToTarget();
				}
			}
		});
	}

	/**
	 * 计时runnable
	 */
	private TimeoutRunable timeoutRunable;

	/**
	 * Joins the row ids with "|" and no trailing separator: ids 12, 15 and 20 give "12|15|20"; a
	 * null or empty list gives "".
	 */
	private String getRowIds() {
		String rowIds = "";
		if (payTickets != null) {
			for (int i = 0; i < payTickets.size(); i++) {
				if (i != 0) {
					rowIds = rowIds + "|";
				}
				rowIds = rowIds + payTickets.get(i).getRowID();
			}
		}

		return rowIds;
	}

	/**
	 * Runs the blocking DataUtils call off the main thread and reports each stage to
	 * refreshHandler through arg1.
	 */
	public class GetGetTxIDThread extends Thread {
		public boolean isRun = true;

		public void run() {
			try {
				// -2 is sent first so the wait popup shows before the request blocks.
				Message msg = new Message();
				msg.arg1 = -2;
				refreshHandler.sendMessage(msg);
				Map result;
				// Passes the trimmed phone, "P" or "C" from the current language key, the session
				// key, every row id and the trimmed email.
				result = DataUtils.getQGetTxIDUrl(
						ComfirePayTicketActivity.this, "", edContactTel
								.getText().toString().trim(), "p"
								.equals(LanguageUtils.LanguageKey) ? "P" : "C",
						GlobalStore.getInstance().sessionKey, getRowIds(),
						edContactEmail.getText().toString().trim());

				String action = (String) result.get("action");
				msg = new Message();
				// action must be numeric text; a missing or non-numeric value throws and is
				// reported as -1.
				msg.arg1 = Integer.valueOf(action);
				msg.obj = result;
				refreshHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.arg1 = -1;
				refreshHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the worker's arg1 codes into UI: -2 shows the wait popup, -1 the offline text, 0 a
	 * mapped error, and the success constant starts the pre-create request.
	 */
	public class RefreshHandler extends Handler {
		public void handleMessage(Message msg) {
			// What a worker sent arrives after the screen is gone: nothing is shown then.
			if (isDestroyed()) return;
			isGettingTxId = false;
			if (msg.arg1 == -2) {
				showPop();
			} else if (msg.arg1 == -1) {
				resultText.setVisibility(View.VISIBLE);
				resultText.setText(getString(R.string.PleaseOnline));
				dismissPop();
			} else if (msg.arg1 == 0) {
				Map result = (Map) msg.obj;
				String errorMsg = (String) result.get("errorMsg");
				String errorMsgString = getString(R.string.error_msg);
				// Known error codes pick their own string resource; any other value keeps the
				// generic error_msg text.
				if ("7".equals(errorMsg)) {
					errorMsgString = getString(R.string.error_msg_7);
				} else if ("8".equals(errorMsg)) {
					errorMsgString = getString(R.string.error_msg_8);
				} else if ("9".equals(errorMsg)) {
					errorMsgString = getString(R.string.error_msg_9);
				} else if ("-1".equals(errorMsg)) {
					errorMsgString = getString(R.string.error_msg_f1);
				} else if ("10".equals(errorMsg)) {
					errorMsgString = getString(R.string.error_msg_10);
				}
				resultText.setVisibility(View.VISIBLE);
				resultText.setText(errorMsgString);
				dismissPop();
			} else if (msg.arg1 == ConstValue.KEY_GET_QTxId_SUCCESS) {
				Map result = (Map) msg.obj;
				String amt = (String) result.get("AMT");
				txId = (String) result.get("TXID");
				ticketAmount = amt;
				resultText.setVisibility(View.GONE);

				// The transaction id serves as out_trade_no for the pre-create request, and AMT as
				// its total.
				callMpay(txId,amt);

			}
		}
	}

	/**
	 * Status "6001" opens no screen; any other status opens the result screen with every value the
	 * earlier steps collected and the result as JSON.
	 */
	@Override
	public void MPayInterfaces(PayResult payResult) {
		StringUtils.getMpayResultToString(this, payResult);
		if(!payResult.getResultStatus().equals("6001")){
			Intent intent = new Intent();

			intent.putExtra("type", type);
			intent.putExtra("number", numberString);
			intent.putExtra("bodyNumber", bodyNumber);
			intent.putExtra("TXID", txId);
			intent.putExtra("AMT", ticketAmount);
			intent.putExtra("key_count", ticketCount);
			intent.putExtra("out_trade_no", out_trade_no);
			intent.putExtra("key_payment_time", paymentTime);
			intent.putExtra("key_payment_result", JSON.toJSONString(payResult));
			intent.setClass(this, PaymentResultActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only shows a toast after ten seconds; the request goes on, and a later reply is still
	 * handled.
	 */
	public class TimeoutRunable implements Runnable {
		@Override
		public void run() {
			Toast.makeText(ComfirePayTicketActivity.this,
					getString(R.string.request_timeout), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The other two SDK callbacks do nothing on this screen.
	 */
	@Override
	public void WeChatPayInterfaces(PayResult payResult) {
	}

	@Override
	public void AliPayInterfaces(PayResult payResult) {
	}

	/**
	 * Shows every ticket row and hides the result text.
	 */
	private void showTicketViews() {
		resultText.setVisibility(View.GONE);
		for (int i = 0; i < ticketViews.size(); i++) {
			ticketViews.get(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reverse of showTicketViews: hides the rows and shows the result text in their place.
	 */
	private void hideTicketViews() {
		resultText.setVisibility(View.VISIBLE);
		for (int i = 0; i < ticketViews.size(); i++) {
			ticketViews.get(i).setVisibility(View.GONE);
		}
	}

}
