/*
 * Lists complaint-or-praise categories and opens the right screen for each. onCreate sets the
 * layout and title, wires the case inquiry button to the query screen, and builds the progress
 * indicator. onAttachedToWindow shows that indicator and asks DataUtils for item categories. On
 * success it adds one tappable TextView per matching category to bodyView, and a tap opens the
 * form screen for that category. Every result callback hands its work to runOnUiThread, since
 * views and toasts must be touched on the UI thread.
 */
package com.soltevan.pspmonitor.acitvity.complaintORPraise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.DataUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.soltevan.pspmonitor.beans.ItemCategory;
import com.soltevan.pspmonitor.beans.praise.ItemMenu;
import com.soltevan.pspmonitor.utils.impl.SimpleHandleResultCallback;
import com.google.android.gms.common.util.CollectionUtils;

import gov.fsm.cpsp.R;

import java.util.List;

import roboguice.inject.InjectView;

public class ComplaintORPraiseIndexActivity extends BasicSlidingFragmentActivity {
	@InjectView(R.id.case_inquiry)
	TextView case_inquiry;

	@InjectView(R.id.bodyView)
	LinearLayout bodyView;

	/**
	 * Progress indicator, created in onCreate, shown when the window attaches and dismissed in
	 * onFinally.
	 */
	ACProgressFlower acProgressFlower = null;
	/**
	 * Latest category list from DataUtils, replaced on each successful load.
	 */
	List<ItemCategory> itemCategorys = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Works only because onCreate, which runs before the window attaches, has already built
		// acProgressFlower.
		acProgressFlower.show();

		DataUtils.getItemCategory(new SimpleHandleResultCallback(this) {
			@Override
			public void onSuccess(final String message, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The cast is unchecked, hence the suppression on the method; a null or
						// empty list adds no entries.
						itemCategorys = (List<ItemCategory>) data;
						if(!CollectionUtils.isEmpty(itemCategorys)){
							for (int i = 0; i < itemCategorys.size(); i++) {
								final ItemCategory item = itemCategorys.get(i);
								// only top-level categories get an entry
								if("000".equals(item.getUp())){
									// Passing bodyView with attachToRoot false gives the view
									// bodyView's layout params without attaching it, so the
									// explicit addView below does the attaching.
									TextView tv = (TextView) LayoutInflater.from(ComplaintORPraiseIndexActivity.this).inflate(R.layout.complaint_or_praise_index_textview, bodyView,false);
									tv.setText(item.getName());
									// The tag carries the category so the shared click handler
									// reads it back from the tapped view.
									tv.setTag(item);
									bodyView.addView(tv);
									tv.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ItemCategory tag = (ItemCategory) v.getTag();
											Intent intent = new Intent();
											// The form screen receives the category under the
											// case-sensitive keys "name" and "Id".
											intent.putExtra("name", tag.getName());
											intent.putExtra("Id", tag.getId());
											intent.setClass(ComplaintORPraiseIndexActivity.this, ComplaintORPraiseFormActivity.class);
				                    		startActivity(intent);
										}
									});
								}
							}
						}
					}

				});
			}

			@Override
			public void onFail(String message, Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any entries already added stay on screen; the user only sees a generic
						// long toast.
						Toast.makeText(ComplaintORPraiseIndexActivity.this,
								R.string.system_remain, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			@Override
			public void onFinally() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Closes the indicator opened in onAttachedToWindow.
						acProgressFlower.dismiss();

					}
				});
			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_or_praise_index);
		ActivityUtils.setTitle(this, getString(R.string.complaint_or_praise));

		// A launching intent without the isBack extra gives false.
		isBack = getIntent().getBooleanExtra("isBack", false);
		case_inquiry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ComplaintORPraiseIndexActivity.this,
						ComplaintORPraiseQueryActivity.class);
				// the query screen takes its title from a menu item: the button's own text
				ItemMenu itemMenu = new ItemMenu();
				// Both setCh and setPt get the same button text.
				itemMenu.setCh(case_inquiry.getText().toString());
				itemMenu.setPt(itemMenu.getCh());
				intent.putExtra("itemMenu", itemMenu);
				startActivity(intent);
			}
		});

		// Built here so it exists before onAttachedToWindow calls show.
		acProgressFlower = new ACProgressFlower.Builder(this)
				.direction(100)
				.themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();

	}
}
