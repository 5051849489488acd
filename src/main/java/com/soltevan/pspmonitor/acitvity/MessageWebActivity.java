/*
 * Opens the "url" intent extra in an embedded WebView, titled by the "title" extra. A left
 * title-bar button finishes the activity. JavaScript, wide viewport and zoom are switched on, and
 * the page is loaded only when the URL passes CodeUtils.isNotEmpty; otherwise the WebView stays
 * blank.
 */
package com.soltevan.pspmonitor.acitvity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;

import gov.fsm.cpsp.R;

import roboguice.inject.InjectView;

public class MessageWebActivity extends BasicActivity {
    @InjectView(R.id.web)
    WebView web;

    @InjectView(R.id.image_title_left1)
    ImageButton image_title_left1;

    /**
     * Despite its name, MyWebViewClient is a WebChromeClient whose onReceivedTitle only calls
     * super, so page titles never replace the activity title.
     */
    public class MyWebViewClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_web);
        String url = getIntent().getStringExtra("url");
        ActivityUtils.setTitle(this, getIntent().getStringExtra("title"));
        ActivityUtils.setBarBack(this);

        // The left title button is made visible, given the back drawable and bound to finish, so
        // it closes only this screen.
        image_title_left1.setVisibility(View.VISIBLE);
        image_title_left1.setImageResource(R.drawable.btn_back);
        image_title_left1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (CodeUtils.isNotEmpty(url)) {
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setBuiltInZoomControls(true);
            web.getSettings().setSupportZoom(true);

            web.setWebChromeClient(new MyWebViewClient());
            // Attaching any WebViewClient keeps link navigation inside this WebView instead of
            // handing it to another app. The overrides add nothing beyond super, and
            // onPageFinished is empty.
            web.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, final String pageUrl, Bitmap
                        favicon) {
                    super.onPageStarted(view, pageUrl, favicon);
                }

                public void onPageFinished(WebView view, String url) {
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            web.loadUrl(url);
        }
    }
}
