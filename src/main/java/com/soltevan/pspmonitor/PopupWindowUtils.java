package com.soltevan.pspmonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import gov.fsm.cpsp.R;

/**
 * The phone-list popup that screens show from the bottom, and the dimming of the screen behind a
 * popup.
 */
public class PopupWindowUtils {

	/**
	 * One row per entry of tel_names/tel_numbers; a tap on a row opens the dialer with its number.
	 * The popup is not shown here: the caller shows it where it wants.
	 */
	public static PopupWindow getTelPopup(final Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.popup_tel, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for a touch outside the popup to dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);

		LinearLayout telList = view.findViewById(R.id.tel_list);
		String[] names = activity.getResources().getStringArray(R.array.tel_names);
		String[] numbers = activity.getResources().getStringArray(R.array.tel_numbers);
		for (int i = 0; i < names.length; i++) {
			final String number = numbers[i];
			TextView row = (TextView) inflater.inflate(R.layout.popup_tel_row, telList, false);
			row.setText(names[i] + "  " + number);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + number));
					activity.startActivity(intent);
				}
			});
			telList.addView(row);
		}
		view.findViewById(R.id.tel_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * Dims the activity's window to alpha (0.5f is half brightness) until the popup is dismissed.
	 */
	public static void dimBackground(final Activity activity, PopupWindow popupWindow, float alpha) {
		setWindowAlpha(activity, alpha);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(activity, 1f);
			}
		});
	}

	private static void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}
}
