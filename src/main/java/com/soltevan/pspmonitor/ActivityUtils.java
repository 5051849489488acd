/*
 * Keeps static references to the open screens of the violation-query, payment and registration
 * flows, so any screen can finish a whole flow at once. It also sets up the shared title bar: the
 * left button, the right home logo and the title text, on either an activity or a fragment's view.
 * Each home button finishes the current activity and then calls the matching close method, which
 * finishes every stored screen that is not null. Screens must assign themselves to these fields
 * for the close methods to reach them, and nothing here clears the fields. The remaining helpers
 * recycle bitmaps held by an image view, a background or a list.
 */
package com.soltevan.pspmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.acitvity.MenuActivity;
import com.soltevan.pspmonitor.acitvity.register.RegisterIndexActivity;
import com.soltevan.pspmonitor.acitvity.register.Step1Activity;
import com.soltevan.pspmonitor.acitvity.register.Step2Activity;
import com.soltevan.pspmonitor.acitvity.register.Step3Activity;
import com.soltevan.pspmonitor.acitvity.violationQuery.ChoosePayTicketActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.ComfirePayTicketActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.DetailedResultActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.FindActivity;
import com.soltevan.pspmonitor.acitvity.violationQuery.IndictmentNoActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;

import gov.fsm.cpsp.R;

import java.util.List;

public class ActivityUtils {
	/**
	 * Each close method checks its fields for null before calling finish, so a field that was
	 * never set is skipped. A field stays set after its activity finishes.
	 */
	public static MenuActivity menuActivity;
	public static Activity findActivity;
	public static Activity resultActivity;
	public static Activity enterNumbersActivity;
	public static IndictmentNoActivity indictmentNoActivity;
	public static Activity findDetailedActivity;
	public static ChoosePayTicketActivity choosePayTicketActivity;
	public static ComfirePayTicketActivity comfirePayTicketActivity;
	public static DetailedResultActivity detailedResultActivity;
	public static RegisterIndexActivity registerIndexActivity;
	public static Step1Activity step1Activity;
	public static Step2Activity step2Activity;
	public static Step3Activity step3Activity;

	/**
	 * Finishes the payment screens from the confirm step back to the indictment-number screen.
	 * Unlike closeAllActivity, it leaves findActivity and menuActivity open.
	 */
	public static void closePayAllActivity() {
		if (comfirePayTicketActivity != null) {
			comfirePayTicketActivity.finish();
		}
		if (choosePayTicketActivity != null) {
			choosePayTicketActivity.finish();
		}
		if (choosePayTicketActivity != null) {
			choosePayTicketActivity.finish();
		}
		if (detailedResultActivity != null) {
			detailedResultActivity.finish();
		}
		if (findDetailedActivity != null) {
			findDetailedActivity.finish();
		}
		if (resultActivity != null) {
			resultActivity.finish();
		}
		if (enterNumbersActivity != null) {	
			enterNumbersActivity.finish();
		}
		if (indictmentNoActivity != null) {
			indictmentNoActivity.finish();
		}
	}

	/**
	 * Finishes the query screens and also findActivity and menuActivity. It does not touch the
	 * payment or registration screens.
	 */
	public static void closeAllActivity() {
		if (findDetailedActivity != null) {
			findDetailedActivity.finish();
		}
		if (resultActivity != null) {
			resultActivity.finish();
		}
		if (enterNumbersActivity != null) {
			enterNumbersActivity.finish();
		}
		if (indictmentNoActivity != null) {
			indictmentNoActivity.finish();
		}
		if (findActivity != null) {
			findActivity.finish();
		}
		if (menuActivity != null) {
			menuActivity.finish();
		}

	}
	
	/**
	 * Finishes the registration screens from step 3 back to the index, then the menu.
	 */
	public static void closeAllRegisterActivity() {
		if (step3Activity != null) {
			step3Activity.finish();
		}
		
		if (step2Activity != null) {
			step2Activity.finish();
		}
		if (step1Activity != null) {
			step1Activity.finish();
		}
		if (registerIndexActivity != null) {
			registerIndexActivity.finish();
		}
		if (menuActivity != null) {
			menuActivity.finish();
		}

	}

	/**
	 * Fragment variant: the arrow pops the fragment back stack instead of finishing an activity.
	 * The button is returned so the caller can adjust it further. The parent must contain
	 * image_title_left1; otherwise findViewById gives null and the next line throws a
	 * NullPointerException.
	 */
	public static ImageButton setBarBack(View parent, final Fragment fragment) {
		ImageButton imageButton = parent
				.findViewById(R.id.image_title_left1);
		imageButton.setImageResource(R.drawable.public_bar_left);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.getFragmentManager().popBackStack();
			}
		});
		return imageButton;
	}

	/**
	 * Activity variant where the caller supplies the click behaviour; it uses btn_back rather than
	 * the fragment variant's public_bar_left.
	 */
	public static void setBarBack(final Activity activity,
			View.OnClickListener listener) {
		ImageButton imageButton = activity
				.findViewById(R.id.image_title_left1);

		imageButton.setImageResource(R.drawable.btn_back);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(listener);
	}

	/**
	 * Default back behaviour: the arrow finishes the activity.
	 */
	public static void setBarBack(final Activity activity) {
		setBarBack(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * The arrow does not finish this activity; it calls gotoCarTypeActivity, which brings
	 * FindActivity to the top.
	 */
	public static void setBarBackToCarTypeActivity(final Activity activity) {
		ImageButton imageButton = activity
				.findViewById(R.id.image_title_left1);
		imageButton.setImageResource(R.drawable.btn_back);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCarTypeActivity(activity);
			}
		});
	}

	/**
	 * Turns the left button into a menu button. On click the activity is cast to
	 * SlidingActivityBase, so an activity that does not implement it throws ClassCastException at
	 * that moment.
	 */
	public static void showMenu(final Activity activity) {
		ImageButton imageButton = activity
				.findViewById(R.id.image_title_left1);
		imageButton.setImageResource(R.drawable.btn_menu);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingActivityBase) activity).showMenu();
			}
		});
	}

	/**
	 * The right-side logo acts as home. The current activity is finished explicitly because it
	 * need not be one of the stored fields, then closeAllActivity finishes the stored query
	 * screens and the menu.
	 */
	public static void setBarHome(final Activity activity) {
		ImageButton imageButton = activity
				.findViewById(R.id.image_title_right2);
		imageButton.setImageResource(R.drawable.logo);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				closeAllActivity();
			}
		});
	}
	
	/**
	 * Same as setBarHome but ends the registration flow through closeAllRegisterActivity.
	 */
	public static void setRegisterBarHome(final Activity activity) {
		ImageButton imageButton = activity
				.findViewById(R.id.image_title_right2);
		imageButton.setImageResource(R.drawable.logo);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				closeAllRegisterActivity();
			}
		});
	}

	/**
	 * Sets the text_title view found under a fragment's or a row's root view.
	 */
	public static void setTitle(View parent, String title) {
		TextView textViewTitle = parent
				.findViewById(R.id.text_title);
		textViewTitle.setText(title);
	}

	public static void setTitle(Activity activity, String title) {
		TextView textViewTitle = activity
				.findViewById(R.id.text_title);
		textViewTitle.setText(title);
	}

	public static void setImageButton(ImageButton imageButton, int resourceId) {
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setImageResource(resourceId);
	}

	/**
	 * With CLEAR_TOP and SINGLE_TOP, if FindActivity is already in the task, the activities above
	 * it are finished and that existing instance gets the intent through onNewIntent instead of
	 * being recreated. Otherwise a new instance is started.
	 */
	public static void gotoCarTypeActivity(Context context) {
		Intent intent = new Intent(context, FindActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Returns true only when this call did the recycling; null or an already recycled bitmap gives
	 * false.
	 */
	public static boolean recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			return true;
		}
		return false;
	}

	/**
	 * The cast assumes the drawable is a BitmapDrawable; any other drawable type throws
	 * ClassCastException. The drawable is detached from the view and its callback cleared before
	 * recycling, so the view no longer holds a recycled bitmap. Returns true only when a bitmap
	 * was recycled.
	 */
	public static boolean recycleImageView(ImageView imageView) {
		if (imageView != null) {
			BitmapDrawable lastBg = (BitmapDrawable) imageView.getDrawable();
			if (lastBg != null && lastBg.getBitmap() != null
					&& !lastBg.getBitmap().isRecycled()) {
				imageView.setImageDrawable(null);
				lastBg.setCallback(null);
				if (!lastBg.getBitmap().isRecycled()) {
					lastBg.getBitmap().recycle();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same steps as recycleImageView but for the view's background, with no result returned.
	 */
	public static void recycle(View imageView) {
		if (imageView != null) {
			BitmapDrawable lastBg = (BitmapDrawable) imageView.getBackground();
			if (lastBg != null && lastBg.getBitmap() != null
					&& !lastBg.getBitmap().isRecycled()) {
				imageView.setBackgroundDrawable(null);
				lastBg.setCallback(null);
				if (!lastBg.getBitmap().isRecycled()) {
					lastBg.getBitmap().recycle();
				}
			}
		}
	}

	/**
	 * 释放图片
	 * 
	 * @param bitmaps
	 */
	public static void recycle(List<Bitmap> bitmaps) {
		// Runs only when CodeUtils.isNotEmpty accepts the list. Each bitmap not yet recycled is
		// recycled, and a null element would throw on isRecycled. The list is then emptied.
		if (CodeUtils.isNotEmpty(bitmaps)) {
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmaps.clear();
		}
	}
}
