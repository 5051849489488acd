/*
 * Builds the settings screen from a preference XML and wires each entry to an action. Changing the
 * language stores the new locale and, after a short delay, restarts the task at IndexActivity.
 * attachBaseContext overrides the configuration with the locale from LocalizationActivityDelegate.
 * The push choice is kept in the PrefsFile preferences under pushenable and is followed by
 * DataUtils.saveClient. The other entries open an email chooser, a contact dialog or
 * PrivacyActivity, and the app's version name appears in a title and in mail subjects.
 */
package com.soltevan.pspmonitor.acitvity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.api.DataUtils;
import com.github.calneto.android.common.LocalizationUtils;
import com.github.calneto.android.common.net.ThreadUtils;

import gov.fsm.cpsp.R;

import java.util.Locale;

import roboguice.activity.RoboPreferenceActivity;
import roboguice.inject.InjectPreference;

/**
 * 设置
 */
@SuppressWarnings("deprecation")
public class SettingActivity extends RoboPreferenceActivity{
	
	SharedPreferences sharedPreferences;
	@InjectPreference("set2_1")
	private Preference set2_1;
	@InjectPreference("set2_2")
	private Preference set2_2;
	@InjectPreference("set2_3")
	private Preference set2_3;
	@InjectPreference("set3_1")
	private Preference set3_1;
	/**
	 * Static, so it outlives the activity restart within the same process; it is set to true
	 * whenever the language changes.
	 */
	static boolean afterchangeLange=false;
	@InjectPreference("set_version")
	private Preference set_version;
	@InjectPreference("setLanguage")
	ListPreference setLanguage;
	@InjectPreference("setPushMsg")
	ListPreference setPushMsg;
	protected LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// applyOverrideConfiguration has to run before resources are first loaded, so it comes
		// ahead of super.attachBaseContext.
		applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(newBase));
		super.attachBaseContext(newBase);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		addPreferencesFromResource(R.xml.set);
		ActivityUtils.setBarBack(this);
		ActivityUtils.setTitle(this,getString(R.string.Right_Setting));

		 // 取得共享首选项设置     
    	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The summary is one of the first two language names, chosen by LocalizationUtils.ep.
		setLanguage.setSummary(LocalizationUtils.ep(getResources().getStringArray(R.array.set_language_name_list_preference)[0],
				getResources().getStringArray(R.array.set_language_name_list_preference)[1]));


		// 语言改变后保存并重启界面
		setLanguage.setOnPreferenceChangeListener((Preference preference, Object newValue)-> {
				afterchangeLange=true;
			// Only the value "p" maps to PT_LOCALE; every other value falls back to English. The
			// restart runs 500 ms later, after the listener has returned true and the new value
			// has been saved, and it starts IndexActivity as a fresh task.
			LocalizationUtils.setLanguage(newValue.toString().equals("p")?LocalizationUtils.PT_LOCALE:Locale.ENGLISH);
			ThreadUtils.delayUI(SettingActivity.this, 500, () -> {
				LocalizationUtils.makeRestartActivityTask(SettingActivity.this,IndexActivity.class);
			});
			return true;
		});

		SharedPreferences sharedPreferencesPushenable = getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		// A missing key counts as "enabled". Any value other than "enabled" shows the second
		// summary.
		String syspushEnable = sharedPreferencesPushenable.getString("pushenable", "enabled");
		if (syspushEnable.equals("enabled")) {
			setPushMsg.setSummary(getResources().getStringArray(R.array.set_pushmsg_list_preference)[0]);
		} else {
			setPushMsg.setSummary(getResources().getStringArray(R.array.set_pushmsg_list_preference)[1]);
		}

		// 为该选项设置属性改变监听器，当该属性被改后会调用这个监听器，
		// 动态改变显示的总结信息。
		setPushMsg.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences pushPrefs = getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pushPrefs.edit();
				editor.putString("pushenable", newValue.toString());
				// commit writes synchronously, so the new value is stored before saveClient is
				// called.
				editor.commit();
				if (newValue.toString().equals("enabled")) {
					setPushMsg.setSummary(getResources().getStringArray(R.array.set_pushmsg_list_preference)[0]);
				} else {
					setPushMsg.setSummary(getResources().getStringArray(R.array.set_pushmsg_list_preference)[1]);
				}
				DataUtils.saveClient();
				return true;
			}
		});
		
		// Used as the fallback when the package lookup fails or versionName is null; lookup
		// failures are swallowed.
		String version = "1.0";

		try {

			PackageManager pm = getPackageManager();

			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);

			if (pi.versionName != null) {

				version = pi.versionName;

			}

		} catch (Exception e) {

		}
		String versiontitle =  getString(R.string.SoftwareVersion)+" " + version;
		set_version.setTitle(versiontitle);
		// With versionName "2.3", this gives the cpsp_email_text string followed by " v2.3", which
		// prefixes all three mail subjects below.
		String name=getString(R.string.cpsp_email_text)+" v" + version;
		
		// Returning false marks the click as not handled, so the preference's default handling
		// still runs. The same applies to the other entries.
		set2_1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {				
				
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				String[] emailReciver_arr = {"contact@support.example"};
				String emailSubject=name+" "+getString(R.string.Set_Report);	
				email.putExtra(Intent.EXTRA_EMAIL, emailReciver_arr);
				email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);				
				startActivity(Intent.createChooser(email, getString(R.string.select_send_email)));
				return false;
			}
		});
		set2_2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				String[] emailReciver_arr = {"contact@support.example"};
				// Unlike the other two subjects, this one joins name and the label with a colon.
				String emailSubject=name+":"+getString(R.string.Set_Suggestion);				
				email.putExtra(Intent.EXTRA_EMAIL, emailReciver_arr);
				email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				startActivity(Intent.createChooser(email, getString(R.string.select_send_email)));
				return false;
			}
		});
		set2_3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				final String[] items = new String[]{getString(R.string.CPSPTel) + ": (853) 0000 0000",getString(R.string.CPSPEmail) + ": contact@support.example"};
				new AlertDialog.Builder(SettingActivity.this).setTitle(getString(R.string.Setgrp_Contact)).setIcon(R.drawable.logo).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The first item opens the dialer with the number filled in; ACTION_DIAL
						// places no call. Any other item opens the email chooser.
						if (which == 0) {							
							Uri uri = Uri.parse("tel:(853) 0000 0000");
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}else{
							Intent email = new Intent(Intent.ACTION_SEND);
							email.setType("plain/text");
							String[] emailReciver_arr = {"contact@support.example"};
							String emailSubject=name+" "+getString(R.string.Set_Contact);	
							email.putExtra(Intent.EXTRA_EMAIL, emailReciver_arr);
							email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
							startActivity(Intent.createChooser(email, getString(R.string.select_send_email)));
						}

					}
				}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
				return false;
			}
		});
		set3_1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent=new Intent();
				intent.setClass(SettingActivity.this, PrivacyActivity.class);	
				intent.putExtra("title", getString(R.string.Set_Term));
				// LocalizationUtils.ep picks one of two bundled asset pages, which PrivacyActivity
				// then loads as a URL.
				intent.putExtra("html",LocalizationUtils.ep("file:///android_asset/c.html","file:///android_asset/p.html"));
				startActivity(intent);		
				
				return false;
			}
		});
	}
	

}
