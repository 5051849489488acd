/*
 * Lets the user pay for a set of tickets either in-app through MPaySdk or on a web page, using the
 * count, amount and transaction id passed in as intent extras. For the in-app choice, the confirm
 * button posts the id and amount to a pre-create URL on an OkHttp background thread. The callback
 * parses the reply and hands the outcome to a main-thread Handler, which hides the waiting popup,
 * cancels the timeout and starts the SDK payment. The SDK reports back through MPayInterfaces,
 * which forwards the collected data to PaymentResultActivity. A full-screen popup covers the
 * screen while a request is pending.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.acitvity.PaymentResultActivity;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.soltevan.pspmonitor.stores.GlobalStore;
import com.soltevan.pspmonitor.utils.StringUtils;
import com.soltevan.pspmonitor.views.RepeatRiskDialog;
import com.pelsaro.pay.sdk.MPaySdk;
import com.pelsaro.pay.sdk.base.PayResult;
import com.pelsaro.pay.sdk.interfaces.MPaySdkInterfaces;

import gov.fsm.cpsp.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import roboguice.inject.InjectView;

/**
 * Only the MPay callback of the SDK interface does anything; the other two are empty.
 */
public class ChoosePaymentWayActivity extends BasicActivity implements MPaySdkInterfaces {

	@InjectView(R.id.ticket_counts)
	TextView tvTicketCount;

	@InjectView(R.id.ticket_payment_amount)
	TextView tvAmount;

	@InjectView(R.id.rl_choose_mpay)
	RelativeLayout rlChooseMpay;

	@InjectView(R.id.rl_choose_postage)
	RelativeLayout rlChoosePostage;

	/**
	 * Built lazily by initPopMenu and shared by showPop and dismissPop, so both can run before
	 * anything is shown.
	 */
	PopupWindow shelfPop = null;

	@InjectView(R.id.cb_mpay_check)
	CheckBox cbMpay;

	@InjectView(R.id.cb_postage_check)
	CheckBox cbPostage;

	@InjectView(R.id.btn_sure_payment)
	Button btnSure;

	RepeatRiskDialog payResultDialog = null;
	private String type;
	private String ticketCount = "";
	private String ticketAmount;
	private String txId = "";
	/**
	 * Set only when the pre-create reply has a timestamp; otherwise it stays null and is forwarded
	 * as null.
	 */
	private String paymentTime;
	/**
	 * Written on the OkHttp thread in onResponse and read later in MPayInterfaces; stays "" if the
	 * reply lacks biz_content or its out_trade_no.
	 */
	private String out_trade_no = "";
	private String numberString;
	private String bodyNumber;
	private Handler mHandler = null;
	private TimeoutRunable timeoutRunable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_payment_way);
		ActivityUtils.setTitle(this, getString(R.string.findTitle));
		ActivityUtils.setBarBack(this);
		ActivityUtils.setBarHome(this);
		initDatas();
		initViews();
	}

	private void initDatas() {
		type= this.getIntent().getStringExtra("type");
		numberString=this.getIntent().getStringExtra("number");
		bodyNumber=this.getIntent().getStringExtra("bodyNumber");
		// Bundle.getInt returns 0 for a missing key, so an absent count shows as "0".
		ticketCount = String.valueOf(this.getIntent().getExtras().getInt("key_count"));
		ticketAmount = this.getIntent().getExtras().getString("AMT");
		txId = this.getIntent().getExtras().getString("TXID");

		// Created on the main thread, so handleMessage runs there; the OkHttp callbacks post here
		// instead of touching views. what 0 carries the raw reply in obj, and -1 means any
		// failure.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				dismissPop();
				mHandler.removeCallbacks(timeoutRunable);
				switch (msg.what) {
					case 0:
                        try {
                            System.out.println("預下單返回：" + msg.obj);
                            // The whole pre-create response string goes to the SDK; an exception
                            // is only printed, so the user sees no message.
                            MPaySdk.mPay(ChoosePaymentWayActivity.this, (String) msg.obj, ChoosePaymentWayActivity.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
						break;
					case -1:
						Toast.makeText(ChoosePaymentWayActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						break;
				}
			};
		};
		timeoutRunable = new TimeoutRunable();
	}



	private void initViews() {
		payResultDialog=new RepeatRiskDialog(this);
		tvTicketCount.setText(ticketCount+ getString(R.string.article));
		// Throws if AMT is missing or not numeric; "10" shows as "MOP $10.0" and "12.5" as "MOP
		// $12.5".
		tvAmount.setText("MOP $"+Float.parseFloat(ticketAmount));
		// The checkboxes change only through the row clicks below. The confirm button takes the
		// web branch whenever cbMpay is unchecked, including when neither row was tapped.
		cbMpay.setClickable(false);
		cbPostage.setClickable(false);
		rlChooseMpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbMpay.setChecked(true);
				cbPostage.setChecked(false);
			}
		});
		rlChoosePostage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbMpay.setChecked(false);
				cbPostage.setChecked(true);
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoosePaymentWayActivity.this.showPop();
				// Only shows a toast when it fires; the popup stays up until a handler message
				// arrives, or the web payment opens.
				mHandler.postDelayed(timeoutRunable, 10000);
				if(cbMpay.isChecked()) {
					MPaySdk.setEnvironmentType(GlobalStore.getInstance().mpay_mode);
					// The amount is sent as the AMT string unchanged, not the parsed float.
					RequestBody formBody = new FormBody.Builder().add("out_trade_no", txId).add("total_amount", String.valueOf(ticketAmount)).build();
					Request request = new Request.Builder().url(GlobalStore.getInstance().pre_create_url).post(formBody).build();
					OkHttpClient client = new OkHttpClient();

					//创建一个请求。
					Call call = client.newCall(request);
					//请求加入调度。加入执行队列
					call.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							mHandler.obtainMessage(-1).sendToTarget();
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							//字符串化输出结果
							String responseBody = response.body().string();
							try {
								JSONObject dataObj = (JSONObject) JSON.parse(responseBody);
								// biz_content holds JSON as a string, so it is parsed a second
								// time to reach out_trade_no.
								if (dataObj.containsKey("biz_content")) {
									JSONObject contentObj = (JSONObject) JSON.parse(dataObj.getString("biz_content"));
									if (contentObj.containsKey("out_trade_no")) {
										out_trade_no = contentObj.getString("out_trade_no");
									}
								}
								// Success depends only on timestamp being present. A reply with
								// out_trade_no but no timestamp still reports -1.
								if (dataObj.containsKey("timestamp")) {
									paymentTime = dataObj.getString("timestamp");
									Message m = mHandler.obtainMessage(0);
									m.obj = responseBody;
									mHandler.sendMessage(m);
								} else {
									mHandler.obtainMessage(-1).sendToTarget();
								}
							} catch (Exception e) {
								System.out.println("request pre create success but json parse fail");
								mHandler.obtainMessage(-1).sendToTarget();
							}
						}
					});
				}else{//电子支付

					String url="https://"+ChoosePaymentWayActivity.this.getString(R.string.online_payment_web)+"/default.aspx";
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					// No request is made on this path, so the popup and timeout are cleared before
					// the browser opens.
					dismissPop();
					mHandler.removeCallbacks(timeoutRunable);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void MPayInterfaces(PayResult payResult) {
		StringUtils.getMpayResultToString(this, payResult);
		// Status "6001" skips the result screen. key_count is forwarded as a String, though it was
		// read as an int.
		if (!payResult.getResultStatus().equals("6001")) {
			Intent mIntent = new Intent();
			mIntent.putExtra("type",type);
			mIntent.putExtra("number",numberString);
			mIntent.putExtra("bodyNumber",bodyNumber);
			mIntent.putExtra("TXID", txId);
			mIntent.putExtra("AMT", ticketAmount);
			mIntent.putExtra("key_count", ticketCount);
			mIntent.putExtra("out_trade_no", out_trade_no);
			mIntent.putExtra("key_payment_time", paymentTime);
			mIntent.putExtra("key_payment_result", JSON.toJSONString(payResult));
			mIntent.setClass(ChoosePaymentWayActivity.this, PaymentResultActivity.class);
			startActivity(mIntent);
		}
	}

	@Override
	public void WeChatPayInterfaces(PayResult wechatpayResult) {

	}

	@Override
	public void AliPayInterfaces(PayResult alipayResult) {

	}

	private void showPop(){
		initPopMenu();

		// Repeated taps do not show the popup twice, but each tap posts the timeout again.
		// removeCallbacks in the handler clears every pending post of it.
		if (!shelfPop.isShowing()) {
			shelfPop.showAtLocation((View) findViewById(R.id.rootView), Gravity.NO_GRAVITY, 0, 0);
		}
	}
	private void dismissPop(){
		initPopMenu();
		if (shelfPop.isShowing()) {
			shelfPop.dismiss();
		}
	}

	/**
	 * The popup is focusable so the back key reaches this listener. Back dismisses it and finishes
	 * the activity, leaving any pending request running. Returning false leaves the event
	 * unconsumed.
	 */
	private void initPopMenu() {
		if (shelfPop == null) {
			View popview = getLayoutInflater().inflate(R.layout.alert, null);
			shelfPop = new PopupWindow(popview,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popview.setFocusable(true);
			popview.setFocusableInTouchMode(true);
			popview.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
						shelfPop.dismiss();
						ChoosePaymentWayActivity.this.finish();
					}
					return false;
				}
			});
		}
	}
	/**
	 * Only shows a toast. It neither dismisses the popup nor cancels the call, so a late reply
	 * still starts the payment.
	 */
	public class TimeoutRunable implements Runnable {
		@Override
		public void run() {
			Toast.makeText(ChoosePaymentWayActivity.this, getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
		}
	}

}
