/*
 * Feeds a ViewPager with banner pages. Each page inflates index_ad_row, loads the banner image
 * with Universal Image Loader while a progress bar shows, and opens WebActivity with the banner's
 * url when tapped. The image view's tag records the load state ("started", "complete", "Failed",
 * "destroy"). destroyItem reads that tag to recycle the bitmap only after a completed load. The
 * page count follows the size of the banners list.
 */
package com.soltevan.pspmonitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.soltevan.pspmonitor.acitvity.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gov.fsm.cpsp.R;

import java.util.List;

public class AdAdapter extends PagerAdapter {
	Context context;
	public List<Banner> banners;

	public AdAdapter(Context context, List<Banner> banners) {
		this.context = context;
		this.banners = banners;
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewGroup v = (ViewGroup) object;
		ImageView imageView = v.findViewById(R.id.image);
		ImageLoader.getInstance().cancelDisplayTask(imageView);
		if("complete".equals(imageView.getTag())){
			ActivityUtils.recycleImageView(imageView);
		}		
		imageView.setTag("destroy");
		container.removeView(v);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.index_ad_row, container, false);
		try {
			final Banner banner = banners.get(position);
			container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			final ImageView imageView = itemView
					.findViewById(R.id.image);
			final ProgressBar progressBar = itemView
					.findViewById(R.id.progressBar);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, WebActivity.class);
					// WebActivity receives the banner url plus isBack set to true.
					intent.putExtra("url", banner.url);
					intent.putExtra("isBack", true);
					context.startActivity(intent);
				}
			});
			ImageLoader.getInstance().displayImage(banner.image, imageView,
					Application.options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
							imageView.setTag("started");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							imageView.setTag("complete");
							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}

						// Maps the failure type to a toast message and shows ic_error in place of
						// the image. A type not listed in the switch leaves message null.
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							imageView.setImageResource(R.drawable.ic_error);
							imageView.setTag("Failed");
							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
