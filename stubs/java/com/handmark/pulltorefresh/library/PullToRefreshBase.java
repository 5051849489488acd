/*
 * Stand-in for handmark's Android-PullToRefresh library (com.handmark.pulltorefresh.library.
 * PullToRefreshBase): a FrameLayout holding a scrollable view, with a progress bar over its foot.
 * An upward drag released while the view can scroll no further down is a pull from the end: when
 * the mode allows it the listener's onPullUpToRefresh runs and the bar shows until
 * onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    /**
     * The library's Mode also has PULL_FROM_START, BOTH and MANUAL_REFRESH_ONLY; only these two
     * exist here.
     */
    public enum Mode {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final ProgressBar footer;
    private final int touchSlop;
    /**
     * Starts at PULL_FROM_END, whereas the library's default mode is PULL_FROM_START.
     */
    private Mode mode = Mode.PULL_FROM_END;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        footer = new ProgressBar(context);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        footer.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop
                && !refreshableView.canScrollVertically(1)) {
            pullFromEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pullFromEnd() {
        if (mode != Mode.PULL_FROM_END || refreshing || onRefreshListener == null) {
            return;
        }
        refreshing = true;
        footer.setVisibility(VISIBLE);
        onRefreshListener.onPullUpToRefresh(this);
    }
}
