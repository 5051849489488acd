package com.soltevan.pspmonitor;

import android.provider.Settings;

import com.bj.utls.LanguageUtils;
import com.github.calneto.android.common.ContextUtils;
import com.github.calneto.android.common.LocalizationUtils;
import com.hjq.toast.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.utils.Utils;

import java.util.Locale;

import roboguice.RoboGuice;

public class Application extends android.app.Application {

	public static String logTag = "CPSP";
	public static String deviceId;
	/** How the screens load remote images: kept in memory and on disk. */
	public static DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		RoboGuice.setUseAnnotationDatabases(false);
		ContextUtils.init(this);
		Utils.init(this);
		ToastUtils.init(this);

		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = "0000000000";
		}
		DataUtils.updateAndroidDeviceId(deviceId);
		com.soltevan.pspmonitor.DataUtils.updateAndroidDeviceId(deviceId);

		// Keys of the "setLanguage" preference: "p" Portuguese, "c" Chinese (under Locale.ENGLISH),
		// Chinese by default.
		LanguageUtils.initLanguage(new Object[]{
				new Object[]{"cn", false}, new Object[]{"tc", false},
				new Object[]{"p", true}, new Object[]{"c", true}}, 3);
		if (LanguageUtils.getLanguageKey(this) == null) {
			// stored, so that the screens reading the key or the locale all find the default
			LocalizationUtils.setLanguage(Locale.ENGLISH);
		}
		LanguageUtils.LanguageKey = LocalizationUtils.ep("c", "p");

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
