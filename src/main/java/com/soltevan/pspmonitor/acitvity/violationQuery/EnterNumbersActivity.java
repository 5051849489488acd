/*
 * Collects a plate number for the vehicle type named by the "type" extra and starts ResultActivity
 * with it as a plate query. The last number entered for that type is read from and written to
 * default shared preferences, so the field is filled in next time. Empty input only shakes the
 * field.
 */
package com.soltevan.pspmonitor.acitvity.violationQuery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.google.inject.Inject;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class EnterNumbersActivity extends BasicActivity {

	@InjectView(R.id.image_title_left1)
	ImageButton image_title_left1;
	@InjectView(R.id.cat_title)
	TextView cat_title;
	@InjectView(R.id.ok)
	ImageView ok;

	@Inject
	LayoutInflater layoutInflater;
	@InjectView(R.id.number)
	EditText number;

	SharedPreferences sharedPreferences;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtils.enterNumbersActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_numbers);
		ActivityUtils.setTitle(this, getString(R.string.findTitle));
		ActivityUtils.enterNumbersActivity = this;
		String type = this.getIntent().getStringExtra("type");
		// Only "M" changes the title; other types keep the layout's title.
		if ("M".equals(type)) {
			cat_title.setText(getString(R.string.moto_enter_title));
		}
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The key is the type plus "_number", for example "L_number", so each type remembers its
		// own number.
		String num = sharedPreferences.getString(type + "_number", null);
		if (num != null) {
			number.setText(num);
		}
		ActivityUtils.setBarBack(this);
		ActivityUtils.setBarHome(this);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String numberString = number.getText().toString();
				// Nothing is saved or started on empty input; the shake is the only feedback.
				if (CodeUtils.isEmpty(numberString)) {
					Animation shake = AnimationUtils.loadAnimation(
							EnterNumbersActivity.this, R.anim.shake); // 加载动画资源文件
					number.startAnimation(shake); // 给组件播放动画效果
				} else {
					Intent intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra("number", numberString);
					// The empty keys and the fixed query type mark this as a plate query; no body
					// number is passed from here.
					intent.putExtra("firstKey", "");
					intent.putExtra("secondKey", "");
					intent.putExtra("queryType",
							"key_queryticket_carmoto");
					// commit writes the number synchronously before the next screen starts.
					sharedPreferences.edit()
							.putString(type + "_number", numberString)
							.commit();
					intent.setClass(EnterNumbersActivity.this,
							ResultActivity.class);
					startActivity(intent);
				}

			}
		});

	}
}
