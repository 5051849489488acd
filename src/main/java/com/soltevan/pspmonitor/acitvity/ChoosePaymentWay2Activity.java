/*
 * Lets the user pick a payment method: two rows act as a pair of radio buttons. Confirm forwards
 * the vehicle extras to ChoosePayTicketActivity when the mpay row is checked, and otherwise opens
 * the online payment site in a browser. attachBaseContext applies the stored language before the
 * resources load.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bj.utls.LanguageUtils;
import com.soltevan.pspmonitor.ActivityUtils;

import gov.fsm.cpsp.R;

import java.util.Locale;

import roboguice.activity.RoboActivity;

public class ChoosePaymentWay2Activity extends RoboActivity {
	
	private RelativeLayout rlMPay;
	private RelativeLayout rlPostage;
	private CheckBox cbMpay;
	private CheckBox cbPostage;
	private Button mBtnConfirm;
	
	private String type;
	private String numberString;
	private String bodyNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_payment_way2);
		ActivityUtils.setTitle(this, getString(R.string.findTitle));
		ActivityUtils.setBarBack(this);
		ActivityUtils.setBarHome(this);
		
		initDatas();
		initViews();
	}
	
	private void initDatas() {
		type = getIntent().getStringExtra("type");
		numberString = getIntent().getStringExtra("number");
		bodyNumber = getIntent().getStringExtra("bodyNumber");
	}
	
	private void initViews() {
		mBtnConfirm = findViewById(R.id.btn_sure);
		cbMpay = findViewById(R.id.cb_mpay_check);
		cbPostage = findViewById(R.id.cb_postage_check);
		rlMPay = findViewById(R.id.rl_choose_mpay);
		rlPostage = findViewById(R.id.rl_choose_postage);
		
		// The boxes ignore direct taps, so only the row listeners change them. After the first row
		// tap, exactly one box is checked.
		cbMpay.setClickable(false);
		cbPostage.setClickable(false);
		
		rlMPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbMpay.setChecked(true);
				cbPostage.setChecked(false);
			}
		});
		
		rlPostage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbMpay.setChecked(false);
				cbPostage.setChecked(true);
			}
		});
		
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no row has been tapped, neither box is checked and confirm takes the browser
				// branch.
				if(cbMpay.isChecked()){
					Intent intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra("number", numberString);
					intent.putExtra("bodyNumber", bodyNumber);
					intent.setClass(ChoosePaymentWay2Activity.this, ChoosePayTicketActivity.class);
					startActivity(intent);
				} else {
					// The host comes from a string resource with "/default.aspx" appended.
					// ACTION_VIEW hands the link to whichever app handles it.
					String url = "https://" + getString(R.string.online_payment_web) + "/default.aspx";
					Intent intent = new Intent();    
					intent.setAction("android.intent.action.VIEW");    
					intent.setData(Uri.parse(url));  
					startActivity(intent);
				}
			}
		});
	}
	
	@Override     
	protected void attachBaseContext(Context newBase) {
	    // The "setLanguage" preference is read before the resources are used. The locale is forced
	    // through LanguageUtils only when the value is "p" and the API level is N or higher.
	    // Otherwise the base context is attached as it is.
	    String language=PreferenceManager.getDefaultSharedPreferences(newBase).getString("setLanguage", null);
		if ("p".equals(language)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
		    Resources res = newBase.getResources();
		    Locale locale = LanguageUtils.getLanguageByKey(language);
		    Configuration config = res.getConfiguration();
		    config.setLocale(locale);
		    DisplayMetrics displayMetrics = res.getDisplayMetrics();
		    newBase.getResources().updateConfiguration(config, displayMetrics);
		}
	     super.attachBaseContext(newBase);
	}
}
