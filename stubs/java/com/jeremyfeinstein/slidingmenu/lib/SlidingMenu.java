/*
 * Stand-in for jfeinstein's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
 * a FrameLayout with the screen's content above a menu view. showMenu() moves the content aside to
 * uncover the menu, leaving the behind offset of the content in view with the shadow at its edge;
 * showContent() covers the menu again. There is no drag: the callers turn the content's touch
 * mode off, and a tap on the uncovered part of the content closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** The menu lies on the left of the content. */
    public static final int LEFT = 0;
    /** Swiping on the content does not open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private boolean menuShowing;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return menuShowing;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (!menuShowing) {
                    return false;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                return true;
            }
        };
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(int layoutResId) {
        setContent(LayoutInflater.from(getContext()).inflate(layoutResId, above, false));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        behind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    /** Only the left menu is built. */
    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("only LEFT is supported");
        }
    }

    /** Only TOUCHMODE_NONE is built: the content never opens the menu by touch. */
    public void setTouchModeAbove(int touchModeAbove) {
        if (touchModeAbove != TOUCHMODE_NONE) {
            throw new IllegalArgumentException("only TOUCHMODE_NONE is supported");
        }
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    /** The width of the content that stays in view while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
        update();
    }

    /** The menu fades only while it slides, which this stand-in does not animate. */
    public void setFadeDegree(float fadeDegree) {
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void showMenu() {
        menuShowing = true;
        update();
    }

    public void showContent() {
        boolean wasShowing = menuShowing;
        menuShowing = false;
        update();
        if (wasShowing && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    private void update() {
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && shadow != null && shadowWidth > 0) {
            int right = (int) above.getTranslationX();
            shadow.setBounds(right - shadowWidth, 0, right, getHeight());
            shadow.draw(canvas);
        }
    }
}
