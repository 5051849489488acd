/*
 * Builds one row per MarkInfo from the "markInfo" intent extra and appends each row to bodyView in
 * list order. Each row gets its text views filled and its image loaded asynchronously through the
 * shared ImageLoader using Application.options. The load listener scales the image to a width
 * derived from the screen width and hides the row's progress bar. Every row after the first gets a
 * top margin, so the spacing appears only between rows.
 */
package com.soltevan.pspmonitor.acitvity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.Application;
import com.soltevan.pspmonitor.MarkInfo;
import com.soltevan.pspmonitor.basic.BasicActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gov.fsm.cpsp.R;

import java.util.List;

import roboguice.inject.InjectView;

public class MapInfoActivity extends BasicActivity {
    @InjectView(R.id.bodyView)
    LinearLayout bodyView;

    /**
     * Set once in onCreate from the intent and read only while the rows are built.
     */
    List<MarkInfo> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_info);
        ActivityUtils.setTitle(this, getString(R.string.title_servicepoint));
        ActivityUtils.setBarBack(this);
        // The caller must put a serializable List of MarkInfo under "markInfo"; the cast is
        // unchecked, so the element type is trusted as given.
        list=(List<MarkInfo>)getIntent().getSerializableExtra("markInfo");
        for (int i = 0; i < list.size(); i++) {
            final MarkInfo info = list.get(i);
            // Inflated without a parent, so the XML layout attributes on the row's root are not
            // applied; addView later gives the row the container's default params unless the
            // margin block below sets explicit ones.
            LinearLayout row = (LinearLayout) LayoutInflater.from(MapInfoActivity.this).inflate(R.layout.map_info_row, null);
            TextView name = row.findViewById(R.id.name);
            final ImageView image = row.findViewById(R.id.image);
            TextView ad = row.findViewById(R.id.ad);
            TextView oh = row.findViewById(R.id.oh);
            TextView fax = row.findViewById(R.id.fax);
            TextView tel = row.findViewById(R.id.tel);
            final ProgressBar progressBar= row.findViewById(R.id.progressBar);

            //set name
            name.setText(info.Na);

            ad.setText(info.Ad);
            oh.setText(info.Oh);
            fax.setText(info.Fx);
            tel.setText(info.Tl);

            DisplayMetrics metrics = new DisplayMetrics();
            MapInfoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Target image width is the screen width minus twelve times all_left_right. For
            // example, 1080 px with a 10 px dimension gives 1080 - 120 = 960 px. The value is the
            // same for every row.
            final float imageWidth = metrics.widthPixels - getResources().getDimension(R.dimen.all_left_right) * 12;

            ImageLoader.getInstance().displayImage(info.Ig, image, Application.options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        image.getLayoutParams().width = (int) (imageWidth);
                        // Float division keeps the bitmap's aspect ratio. For example, a 480x320
                        // bitmap at a 960 px target gives (960 / 480) * 320 = 640 px high.
                        image.getLayoutParams().height = (int) ((imageWidth / loadedImage.getWidth()) * loadedImage.getHeight());
                        image.setVisibility(View.VISIBLE);
                        // The progress bar is hidden only when a bitmap arrives; a completed load
                        // with a null bitmap leaves both views as they were.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the image slot is removed from layout entirely, so the row
                    // collapses to its text.
                    image.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The first row keeps default params and has no top margin; later rows get
            // all_left_right_x2 above them, which spaces the rows apart.
            if (i > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) getResources().getDimension(R.dimen.all_left_right_x2);
                row.setLayoutParams(lp);
            }
            bodyView.addView(row);
        }
    }
}
