/*
 * Adds a scroll lock and a scroll listener of its own interface to NestedScrollView. When locked,
 * both touch hooks return false without calling the parent, so the view neither starts a drag nor
 * consumes touches. Every scroll position change, from touch or from code, is forwarded to the
 * listener after the parent has handled it.
 */
package com.garreza.photo.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * The shop's scroll view: it can be locked (an empty list doesn't scroll), and it reports each
 * scroll to its listener so the list can load more at the bottom.
 */
public class NestedScrollViewClickFixed extends NestedScrollView {
    public boolean scrollingEnabled = true;
    public OnScrollListener scrollListener;

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /**
     * This overload takes the view's own OnScrollListener type, so it sits beside
     * NestedScrollView's setter instead of replacing it.
     */
    public void setOnScrollChangeListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the short-circuit skips super entirely, so the scroll view never
        // intercepts and children keep the touch.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The parent handles the change first; with no listener set, nothing more happens.
        if (scrollListener != null)
            scrollListener.onScrollChange(this, l, t, oldl, oldt);
    }

    public interface OnScrollListener {
        void onScrollChange(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
