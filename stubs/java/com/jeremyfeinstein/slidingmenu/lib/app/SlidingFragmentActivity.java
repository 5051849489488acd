/*
 * Stand-in for jfeinstein's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.app.
 * SlidingFragmentActivity): an androidx FragmentActivity whose window holds a SlidingMenu, with
 * the layout given to setContentView as its content and the one given to setBehindContentView as
 * its menu. Like RoboGuice 3's RoboFragmentActivity it is a RoboContext, injects @Inject members
 * in onCreate, @InjectView members each time the content changes, and drops its injector when
 * destroyed.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.inject.Key;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase, RoboContext {
    private final HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onDestroy() {
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    /** Put in the window at once, so the menu's fragment container is there from onCreate on. */
    @Override
    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(slidingMenu,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return slidingMenu;
    }

    /** The window's content becomes the SlidingMenu again, now holding the layout. */
    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().setMenu(layoutResId);
    }

    @Override
    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    @Override
    public void showContent() {
        getSlidingMenu().showContent();
    }
}
