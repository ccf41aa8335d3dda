/*
 * SeekBar that, while enabled, asks its parent chain not to intercept touches from finger-down
 * until the gesture ends. This keeps a horizontal drag from being taken by a scrolling or
 * pull-to-refresh parent.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.widget.SeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 可放在滚动/下拉刷新布局里的 SeekBar：拖动期间不让父布局拦截触摸事件。
 */
public class ScrollableSeekBar extends SeekBar {

    public ScrollableSeekBar(Context context) {
        super(context);
    }

    public ScrollableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null && isEnabled()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                parent.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Releasing on both UP and CANCEL hands scrolling back to the parents however the
                // gesture ends.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
