/*
 * Activity base for forms that hides the soft keyboard when a touch starts outside the focused
 * EditText. dispatchTouchEvent checks each ACTION_DOWN with isShouldHideInput, which compares the
 * touch point with the field's window bounds, and then lets normal dispatch go on.
 */
package com.soltevan.pspmonitor.basic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 
 *         获取当前焦点控件，并判断是否是EditText，如果是的话
 *         拿到EditText的坐标并和当前触摸的坐标比较，如果位于EditText之外，
 *         需要隐藏输入键盘
 *
 */
public class FormBasicActivity extends BasicActivity
{
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			View view = getCurrentFocus();
			if (this.isShouldHideInput(view, event))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (view != null && imm != null)
				{
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			// The down event is still dispatched after hiding, so the tapped view receives it.
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event))
		{
			return true;
		}
		// Events other than ACTION_DOWN go to the window first and fall back to the activity's
		// onTouchEvent.
		return onTouchEvent(event);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否应该隐藏键盘
	 */
	public Boolean isShouldHideInput(View v, MotionEvent event)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] leftTop =
			{ 0, 0 };
			// 获取输入框当前的location
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside. For a
			// field at left 10 with width 100, a touch at x=10 hides the keyboard but one at x=11
			// does not.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
			{
				// 如果是在EditText区域内，不隐藏键盘
				return false;
			} else
			{
				return true;
			}
		}
		// No focused view, or a focused view that is not an EditText, never triggers hiding.
		return false;
	}

}
