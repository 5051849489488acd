/*
 * Stand-in for jfeinstein's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.app.
 * SlidingActivityBase): what an activity holding a SlidingMenu offers.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {
    void setBehindContentView(int layoutResId);

    SlidingMenu getSlidingMenu();

    void showMenu();

    void showContent();
}
