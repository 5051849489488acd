/*
 * Shows the outcome of a payment using values passed in the starting Intent. initDatas copies the
 * extras into fields and parses the JSON payment result into a PayResult. initViews then reads
 * those fields, so it must run after initDatas. A result status of "9000" shows the success panel
 * with number, order, time, count and amount; any other status shows the failure panel with that
 * status. Both confirm buttons lead to gotoCarTypeActivity.
 */
package com.soltevan.pspmonitor.acitvity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.pelsaro.pay.sdk.base.PayResult;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

/**
 * 付款结果
 */
public class PaymentResultActivity extends BasicActivity {

	private String numberString;
	private String bodyNumber;
	// 成功出票数
	private String ticketCount;
	// 收费总额
	private String ticketAmount;
	private String paymentTime;
	private String txId;
	// 单号
	private String orderNumber;
	// 类型
	private String type;
	
	@InjectView(R.id.bodyView)
	RelativeLayout rlSuccessView;
	
	@InjectView(R.id.payment_time)
	TextView tvPaymentTime;

	@InjectView(R.id.btn_success_sure_payment)
	Button btnSuccessSurePayment;
	
	@InjectView(R.id.bodyView_fail)
	RelativeLayout rlFailView;
	
	@InjectView(R.id.tv_payment_fail_reason)
	TextView tvPaymentFailReason;
	
	@InjectView(R.id.btn_fail_sure_payment)
	Button btnFailSurePayment;
	
		@InjectView(R.id.car_number)
	TextView tvCarNumber;

	@InjectView(R.id.order_number)
	TextView tvOrderNumber;

	@InjectView(R.id.tv_ticket_count)
	TextView tvTicketCount;

	@InjectView(R.id.tv_ticket_amount)
	TextView tvTicketAmount;
		
	/**
	 * Parsed by fastjson from the key_payment_result extra. Its status decides which of the two
	 * panels is shown.
	 */
	private PayResult payResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_finish);
		ActivityUtils.setTitle(this, getString(R.string.findTitle));
		ActivityUtils.setBarBackToCarTypeActivity(this);
		ActivityUtils.setBarHome(this);
		initDatas();
		initViews();
	}
	
	/**
	 * Reads plain string extras by key, then parses key_payment_result as JSON into a PayResult.
	 */
	private void initDatas() {
		type = getIntent().getStringExtra("type");
		numberString = getIntent().getStringExtra("number");
		bodyNumber = getIntent().getStringExtra("bodyNumber");
		ticketCount = getIntent().getExtras().getString("key_count");
		ticketAmount = getIntent().getExtras().getString("AMT");
		txId = getIntent().getExtras().getString("TXID");
		orderNumber = getIntent().getExtras().getString("out_trade_no");
		paymentTime = getIntent().getExtras().getString("key_payment_time");
		payResult = JSON.parseObject(getIntent().getExtras().getString("key_payment_result"), PayResult.class);
	}
	
	private void initViews() {
		// Only the exact string "9000" counts as success. Each branch makes exactly one of the two
		// panels visible.
		if(payResult.getResultStatus().equals("9000")){
			rlSuccessView.setVisibility(View.VISIBLE);
			rlFailView.setVisibility(View.GONE);
			
			// The number extra is shown in upper case, so "ab123" becomes "AB123".
			tvCarNumber.setText(numberString.toUpperCase());
			
			tvOrderNumber.setText(orderNumber);

			
			tvPaymentTime.setText(paymentTime);
			tvTicketCount.setText(ticketCount + getString(R.string.article));
			// The amount goes through Float.parseFloat, so "25" is displayed as "MOP 25.0".
			tvTicketAmount.setText("MOP " + Float.parseFloat(ticketAmount));
		}else{
			rlSuccessView.setVisibility(View.GONE);
			rlFailView.setVisibility(View.VISIBLE);
			
			// The fail reason joins the pay_failure_number text, a dash and the raw status, so a
			// status of "1234" reads as that text followed by "-1234".
			tvPaymentFailReason.setText(getString(R.string.pay_failure_number)
					+ "-"
					+ payResult.getResultStatus());
		}
		// One listener serves the buttons on both panels, so either outcome returns to the same
		// screen.
		View.OnClickListener backListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.gotoCarTypeActivity(PaymentResultActivity.this);				
			}
		};
		btnSuccessSurePayment.setOnClickListener(backListener);
		btnFailSurePayment.setOnClickListener(backListener);
	}
}
