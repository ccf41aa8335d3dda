/*
 * Inflates a fixed layout holding a SwipeRefreshLayout around a RecyclerView plus a bottom
 * progress bar. It turns pull-down and scrolling to the end into calls on one OnRecycleListener.
 * isLoading blocks repeated load-more calls while one is running. The caller must call
 * endRefreshLoading when either request finishes, because that is the only place that stops the
 * spinner, hides the bar and clears the flag.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belnetia.dseelabsuperapp.R;

/**
 * 带下拉刷新和上拉加载更多的列表：SwipeRefreshLayout + RecyclerView。
 * 下拉刷新调用onRefresh；滑到底部调用onLoadMore，直到endRefreshLoading()之前不会再次调用。
 * 刷新默认开启，setRefreshEnable(false) 关闭；加载更多默认关闭，分页的界面用 setOnLoadMore(true) 打开。
 */
public class CustomRecycleView extends FrameLayout {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mLoadMoreBar;
    private OnRecycleListener mListener;
    private boolean isLoadMoreEnable = false;
    private boolean isLoading = false;

    public CustomRecycleView(Context context) {
        this(context, null);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_custom_recycle_view, this, true);
        mRefreshLayout = findViewById(R.id.widget_refresh_layout);
        mRecyclerView = findViewById(R.id.widget_recycler_view);
        mLoadMoreBar = findViewById(R.id.widget_load_more_bar);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.word_blue));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                } else {
                    // With no listener the spinner is stopped at once, since nothing else would
                    // ever end it.
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 向上滑动且已到底部
                if (dy <= 0 || recyclerView.canScrollVertically(1)) return;
                // No load starts during a pull-down refresh or while an earlier load is still
                // unanswered, so only one page is requested at a time.
                if (!isLoadMoreEnable || isLoading || mRefreshLayout.isRefreshing() || mListener == null) return;
                isLoading = true;
                mLoadMoreBar.setVisibility(View.VISIBLE);
                mListener.onLoadMore();
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        super.setNestedScrollingEnabled(enabled);
        // The inner list is still null while the superclass constructor runs, so this check keeps
        // an early call from failing.
        if (mRecyclerView != null) mRecyclerView.setNestedScrollingEnabled(enabled);
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

    /**
     * 开启下拉刷新
     */
    public void setOnRefresh() {
        // Same effect as setRefreshEnable(true).
        mRefreshLayout.setEnabled(true);
    }

    public void setOnLoadMore(boolean enable) {
        isLoadMoreEnable = enable;
    }

    /**
     * 结束刷新/加载更多，之后可以再次加载更多
     */
    public void endRefreshLoading() {
        mRefreshLayout.setRefreshing(false);
        mLoadMoreBar.setVisibility(View.GONE);
        isLoading = false;
    }

    public void setOnRecycleListener(OnRecycleListener listener) {
        mListener = listener;
    }

    public interface OnRecycleListener {
        void onRefresh();

        void onLoadMore();
    }
}
