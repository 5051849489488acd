/*
 * Base activity for screens with a left sliding menu. On creation it installs a LeftFragment in
 * the menu frame, builds a progress indicator for subclasses, reads an optional "url" extra and
 * sets the menu's shadow, offset, fade and touch mode. The locale is applied through
 * LocalizationActivityDelegate as the context attaches. When the window attaches, isBack decides
 * whether ActivityUtils shows a back bar or the menu, so subclasses must set isBack before then.
 */
package com.soltevan.pspmonitor.basic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.acitvity.LeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.fsm.cpsp.R;

public class BasicSlidingFragmentActivity extends SlidingFragmentActivity {
    private static final String TAG = "BasicSlidingFragmentActivity";
    /**
     * Holds the menu fragment, either newly created in onCreate or looked up again after the
     * activity is recreated.
     */
    LeftFragment leftFragment = null;
    public String url = null;
    /**
     * Read only in onAttachedToWindow: true calls ActivityUtils.setBarBack, false calls
     * ActivityUtils.showMenu.
     */
    public boolean isBack = false;

    protected LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);
    protected ACProgressFlower acProgressFlower = null;

    @Override
    protected void attachBaseContext(Context context) {
        applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(context));
        super.attachBaseContext(context);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isBack) {
            ActivityUtils.setBarBack(this);
        } else {
            ActivityUtils.showMenu(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "Activity [  " + this.getClass().getSimpleName() + "  ] ");

        setBehindContentView(R.layout.menu_frame);

        // On first launch a new LeftFragment is committed. After recreation the fragment manager
        // has already restored it, so it is only looked up, which avoids stacking a second copy in
        // the frame.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();

            t.replace(R.id.menu_frame, leftFragment = new LeftFragment());
            t.commit();
        } else {
            leftFragment = (LeftFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // Built here for subclasses to show and dismiss; this class never shows it.
        acProgressFlower = new ACProgressFlower.Builder(this).direction(100).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();

        // Stays null when the starting intent carries no "url" extra.
        url = getIntent().getStringExtra("url");

        getSlidingMenu().setMode(SlidingMenu.LEFT);
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow_left);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);

        getSlidingMenu().setFadeDegree(0.35f);
        // With TOUCHMODE_NONE, swipes on the content do not open the menu, so it opens only from
        // code.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
            }

        });

    }

}
