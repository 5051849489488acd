/*
 * Shows one News item passed as the "news" extra. onCreate fills the title, date and body from it
 * and computes the image width. onAttachedToWindow then fetches the item's detail entries on a
 * background thread behind a non-cancelable loading dialog. It posts initView back to the UI
 * thread, and initView appends image rows and link rows. Because onCreate runs first,
 * loadingDialog, news and imageWidth are always set before the thread reads them.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dialog.LoadingDialog;
import com.bj.exception.DownloadException;
import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.Application;
import com.soltevan.pspmonitor.News;
import com.soltevan.pspmonitor.NewsDetail;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.github.calneto.android.common.LocalizationUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gov.fsm.cpsp.R;

import java.util.List;

import roboguice.inject.InjectView;

public class NewsActivity extends BasicActivity {
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.detailed)
    TextView detailed;
    @InjectView(R.id.date)
    TextView date;
    @InjectView(R.id.imageContent)
    LinearLayout imageContent;
    @InjectView(R.id.linkContent)
    LinearLayout linkContent;
    News news = null;
    /**
     * Written by the background thread and read by initView on the UI thread; runOnUiThread orders
     * the write before the read.
     */
    List<NewsDetail> newsDetails = null;
    private LoadingDialog loadingDialog;
    /**
     * Screen width minus twice all_left_right. For example, 1080 px with a 16 px dimension gives
     * 1048 px.
     */
    private float imageWidth;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Thread() {
            @Override
            public void run() {
                // The dialog is touched only through runOnUiThread, because views and dialogs must
                // be used on the main thread while the fetch runs on this worker.
                NewsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
                try {
                    newsDetails = DataUtils.getNewsDetail(news.Id, LocalizationUtils.ep("C", "P"));
                    // initView is posted only when the fetch succeeds; on DownloadException the
                    // stack trace is printed and the views keep what onCreate set.
                    NewsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initView();
                        }
                    });

                } catch (DownloadException e) {
                    e.printStackTrace();
                }
                // Posted after initView from the same thread, so the main looper runs it second;
                // the dialog closes after the rows are built, and it also closes on failure.
                NewsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }.start();
    }

    public void initView() {

        // Returns early when CodeUtils.isEmpty reports no details; the null and size checks below
        // repeat that guard before index 0 is read.
        if (CodeUtils.isEmpty(newsDetails)) {
            return;
        }
        // The first detail's Me replaces the body only when non-empty; otherwise news.Me from
        // onCreate stays.
        if (newsDetails != null && newsDetails.size() > 0 && CodeUtils.isNotEmpty(newsDetails.get(0).Me)) {
            detailed.setText(newsDetails.get(0).Me);
        }
        for (int i = 0; i < newsDetails.size(); i++) {
            NewsDetail detail = newsDetails.get(i);
            // Ty is compared as a string. "1" adds an image row, "2" or "3" adds a link row, and
            // any other value is skipped.
            if ("1".equals(detail.Ty)) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.news_images, null);
                final ImageView image = linearLayout.findViewById(R.id.image);
                TextView name = linearLayout.findViewById(R.id.name);
                name.setText(detail.Tx);
                // The row is added before the image loads, so captions appear in list order even
                // while images are still loading.
                imageContent.addView(linearLayout);
                ImageLoader.getInstance().displayImage(detail.Im, image, Application.options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            view.getLayoutParams().width = (int) (imageWidth);
                            // Keeps the aspect ratio. For example, a 524x300 bitmap at 1048 px
                            // width gives (1048 / 524) * 300 = 600 px high.
                            view.getLayoutParams().height = (int) ((imageWidth / loadedImage.getWidth()) * loadedImage.getHeight());
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Only the image view is hidden on failure; the caption row stays.
                        view.setVisibility(View.GONE);
                    }
                });

            } else if ("2".equals(detail.Ty) || "3".equals(detail.Ty)) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.news_link, null);
                TextView name = linearLayout.findViewById(R.id.name);
                name.setText(detail.Tx);
                name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                name.getPaint().setAntiAlias(true);
                // The detail is stored as the row's tag so the click handler reads it back from
                // the clicked view.
                linearLayout.setTag(detail);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsDetail newsDetail = (NewsDetail) v.getTag();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The link entry's Im is parsed as a URI and opened with ACTION_VIEW;
                        // startActivity throws ActivityNotFoundException if no installed app
                        // handles it.
                        intent.setData(Uri.parse(newsDetail.Im));
                        startActivity(intent);
                    }
                });
                linkContent.addView(linearLayout);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        title.setText("");
        date.setText("");
        detailed.setText("");
        // The caller must pass a serializable News under "news"; the fields read next assume it is
        // present.
        news = (News) getIntent().getSerializableExtra("news");
        title.setText(news.Ti);
        date.setText(news.Pt);
        // The publish date is filled in but kept hidden.
        date.setVisibility(View.GONE);
        detailed.setText(news.Me);
        ActivityUtils.setBarBack(this);
        ActivityUtils.setTitle(this,getString(R.string.latest_news));
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageWidth = metrics.widthPixels - getResources().getDimension(R.dimen.all_left_right) * 2;
    }
}
