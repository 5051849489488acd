/*
 * Shows a page in a WebView, taking the title and the page address from the starting Intent's
 * "title" and "html" extras. SettingActivity opens it with a file URL that points to a bundled
 * asset.
 */
package com.soltevan.pspmonitor.acitvity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class PrivacyActivity extends BasicActivity {	
		
	@InjectView(R.id.web)
	WebView webView;
	String title;
	String html;
	
	
	/**
	 * Loads html as a URL, not as markup. Any exception during setup is printed, and the page
	 * stays blank. The transparent background lets the layout behind the WebView show through.
	 */
	public void initPage(){
		try {
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.loadUrl(html);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		// Both extras must be read before initPage runs, because initPage loads html.
		title=getIntent().getStringExtra("title");
		html=getIntent().getStringExtra("html");
		ActivityUtils.setTitle(this, title);
		ActivityUtils.setBarBack(this);
		
		initPage();
	}
	
	
}
