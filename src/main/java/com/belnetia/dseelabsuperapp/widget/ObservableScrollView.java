/*
 * ScrollView that reports scroll offsets and two one-shot events to a single listener. onRefresh
 * fires when a downward pull from the top is released past 80dp, and onLoad fires when a downward
 * scroll reaches the end. Both share the isLoading flag, so after either one fires, neither fires
 * again until endRefresh() is called. Touch handling only adds the pull-down effect and always
 * passes events on to ScrollView.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView：滚动位置回调onObservableScrollViewScrollChanged；
 * 在顶部下拉超过一定距离松手回调onRefresh，滚动到底部回调onLoad。
 * 刷新/加载中不会重复回调，直到endRefresh()。
 */
public class ObservableScrollView extends ScrollView {
    private OnObservableScrollViewScrollChanged mListener;
    private boolean isLoading = false;
    /**
     * -1 means no pull is in progress; any other value is the finger Y where the pull started at
     * scroll offset 0.
     */
    private float mDownY = -1;
    private float mPullDistance;

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 80 * getResources().getDisplayMetrics().density;
    }

    public void setOnObservableScrollViewScrollChanged(OnObservableScrollViewScrollChanged listener) {
        mListener = listener;
    }

    public void endRefresh() {
        isLoading = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, onLoad never fires and isLoading is never set here.
        if (mListener == null) return;
        mListener.onObservableScrollViewScrollChanged(l, t, oldl, oldt);
        // 滚动到底部
        if (t > oldt && !canScrollVertically(1) && !isLoading) {
            isLoading = true;
            mListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower down becomes a pull once the content reaches the top,
                // and the pull is measured from that point.
                if (mDownY < 0 && getScrollY() == 0) mDownY = ev.getY();
                // 在顶部下拉时内容跟着下移一半距离
                if (mDownY >= 0 && child != null) {
                    // The content follows at half the finger distance and never moves up, so an
                    // 80dp pull shifts it 40dp. The release check below compares the full finger
                    // distance, not this half.
                    child.setTranslationY(Math.max(0, (ev.getY() - mDownY) / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null) child.setTranslationY(0);
                if (mDownY >= 0 && ev.getY() - mDownY > mPullDistance && !isLoading && mListener != null) {
                    isLoading = true;
                    mListener.onRefresh();
                }
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnObservableScrollViewScrollChanged {
        void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt);

        void onRefresh();

        void onLoad();
    }
}
