/*
 * Sets up an activity whose content slides over a left-hand menu, held in a LeftFragment inside
 * menu_frame, and keeps the "url" intent extra for later use. Once the window is attached, the
 * title bar gets either a back button or a menu button, depending on isBack.
 */
package com.soltevan.pspmonitor.acitvity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.soltevan.pspmonitor.ActivityUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.fsm.cpsp.R;

public class BasicSlidingFragmentActivity extends SlidingFragmentActivity {
	private static final String TAG = "BasicSlidingFragmentActivity";

	LeftFragment leftFragment = null;
	public String url = null;
	/**
	 * Read only in onAttachedToWindow, so it must be set before the window attaches. When true the
	 * bar shows a back button; when false it shows the menu button.
	 */
	public boolean isBack=false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isBack)
		{
			ActivityUtils.setBarBack(this);
		}
		else
		{
			ActivityUtils.showMenu(this);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置滑动菜单视图的布局
		setBehindContentView(R.layout.menu_frame);
		url=getIntent().getStringExtra("url");
		// A null bundle means a fresh start, so the menu fragment is added. On recreation the
		// fragment manager has already restored the fragment, so the code looks it up instead of
		// adding a second copy into menu_frame.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			leftFragment = new LeftFragment();
			t.replace(R.id.menu_frame, leftFragment);
			t.commit();
		} else {
			leftFragment = (LeftFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// 设置布局模式：只有左侧菜单可以拖出
		sm.setMode(SlidingMenu.LEFT);
		// 设置触发菜单的阴影宽度
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// 设置阴影图片
		sm.setShadowDrawable(R.drawable.shadow_left);
		// SlidingMenu起始位置
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置退拉效果
		sm.setFadeDegree(0.35f);
		// 设置触摸方式：上层视图不响应滑动
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			public void onClosed() {
			}
		});
	}
}
