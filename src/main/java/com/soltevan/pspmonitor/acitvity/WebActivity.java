/*
 * Shows the page from the "url" extra in a WebView, with back, forward, reload and open-elsewhere
 * buttons. All four buttons start disabled. The WebViewClient disables open and reload when a page
 * starts loading. When the page finishes it enables them and sets back and forward from the
 * WebView's history. With no url extra nothing loads and the buttons stay disabled, while the left
 * title button closes the activity.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

@SuppressWarnings("deprecation")
public class WebActivity extends BasicSlidingFragmentActivity {

	@InjectView(R.id.but_web_refresh)
	ImageButton but_web_refresh;

	@InjectView(R.id.but_web_after)
	ImageButton but_web_after;

	@InjectView(R.id.but_web_before)
	ImageButton but_web_before;

	@InjectView(R.id.but_web_open)
	ImageButton but_web_open;

	@InjectView(R.id.web)
	WebView web;

	@InjectView(R.id.progressBarContent)
	RelativeLayout progressBarContent;

	@InjectView(R.id.image_title_left1)
	ImageButton image_title_left1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);

		String urlString = getIntent().getStringExtra("url");
		isBack = getIntent().getBooleanExtra("isBack", false);
		ActivityUtils.setTitle(this, getIntent().getStringExtra("title"));

		ActivityUtils.setBarBack(this);
		image_title_left1.setVisibility(View.VISIBLE);
		image_title_left1.setImageResource(R.drawable.btn_back);
		image_title_left1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// These stay disabled until the first page finishes, so no button acts on an empty
		// WebView.
		but_web_after.setEnabled(false);
		but_web_before.setEnabled(false);
		but_web_refresh.setEnabled(false);
		but_web_open.setEnabled(false);

		if (CodeUtils.isNotEmpty(urlString)) {

			// Starts at 25 percent zoom; wide viewport and overview mode fit wide pages to the
			// screen.
			web.setInitialScale(25);

			web.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本

			web.getSettings().setUseWideViewPort(true);

			web.getSettings().setBuiltInZoomControls(true); // 能够被缩放

			web.getSettings().setSupportZoom(true);

			web.getSettings().setDomStorageEnabled(true);
			web.getSettings().setLoadWithOverviewMode(true);

			web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			web.setWebChromeClient(new MyWebViewClient());

			web.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					but_web_open.setEnabled(false);
					but_web_refresh.setEnabled(false);

					progressBarContent.setVisibility(RelativeLayout.VISIBLE);
				}

				// On an error only the progress overlay is hidden. Open and refresh stay disabled
				// from onPageStarted until onPageFinished runs.
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					progressBarContent.setVisibility(RelativeLayout.GONE);
				}

				@Override
				public void onPageFinished(WebView webView, String url) {

					// but_web_after goes back and but_web_before goes forward; each is enabled
					// only when the history allows that move.
					but_web_after.setEnabled(web.canGoBack());

					but_web_before.setEnabled(web.canGoForward());

					but_web_open.setEnabled(true);
					but_web_refresh.setEnabled(true);

					progressBarContent.setVisibility(RelativeLayout.GONE);

				}

			});

			web.loadUrl(urlString);
		}

		but_web_open.setOnClickListener((v) -> {
			if (but_web_open.isEnabled()) {
				Intent openWeb = new Intent();
				// Hands the originally requested URL of the current page, before any redirects, to
				// whichever app handles ACTION_VIEW.
				openWeb.setData(Uri.parse(web.getOriginalUrl()));
				openWeb.setAction(Intent.ACTION_VIEW);
				startActivity(openWeb);
			}
		});

		but_web_after.setOnClickListener((v) -> {
			if (but_web_after.isEnabled()) {
				if (web.canGoBack()) {
					web.goBack();
				}
			}
		});

		but_web_before.setOnClickListener((v) -> {
			if (but_web_before.isEnabled()) {
				if (web.canGoForward()) {
					web.goForward();
				}
			}
		});

		but_web_refresh.setOnClickListener((v) -> {

			if (but_web_refresh.isEnabled()) {
				web.reload();
			}
		});
	}

	/**
	 * Only forwards onReceivedTitle to the default handler, so page titles never replace the bar
	 * title set in onCreate.
	 */
	public class MyWebViewClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

}
