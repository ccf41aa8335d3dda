/*
 * Horizontally scrolling tab strip. initData inflates one item per title into an inner
 * LinearLayout and keeps the items in mTabViews, with their index as the tag. setCurrentText
 * restyles every item and scrolls the chosen one toward the center, and a click reports the index
 * and then selects that tab. If setBackgroud has set a nonzero selected background, tabs are drawn
 * as colored blocks with white text; otherwise they use blue text with an underline.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.ArrayList;

/**
 * 横向文字标签栏。点击标签回调onTabClick(下标)并选中它；选中的标签蓝字加下划线，其余灰字。
 * setBackgroud(未选中背景, 选中背景) 后改为背景块样式（选中白字）。
 */
public class TabLayout extends HorizontalScrollView implements View.OnClickListener {
    /**
     * The single child of the scroll view; the tabs go in here because a HorizontalScrollView
     * takes only one direct child.
     */
    private LinearLayout mTabContainer;
    private ArrayList<View> mTabViews = new ArrayList<>();
    private OnTabClickListener mListener;
    private int mUnSelectBg = 0;
    /**
     * 0 means the block style is off. setBackgroud only stores the values, and they show at the
     * next setCurrentText.
     */
    private int mSelectBg = 0;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabContainer);
    }

    public void initData(ArrayList<String> tabs, OnTabClickListener listener) {
        mListener = listener;
        mTabContainer.removeAllViews();
        mTabViews.clear();
        // A null or empty list leaves the strip empty with no selection.
        if (tabs == null || tabs.size() == 0) return;
        for (int i = 0; i < tabs.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_tab_layout_item, mTabContainer, false);
            TextView text = view.findViewById(R.id.widget_tab_text);
            text.setText(tabs.get(i));
            view.setTag(i);
            view.setOnClickListener(this);
            mTabViews.add(view);
            mTabContainer.addView(view);
        }
        // 第一个默认选中，不回调
        setCurrentText(0);
    }

    public void setCurrentText(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            View view = mTabViews.get(i);
            TextView text = view.findViewById(R.id.widget_tab_text);
            View line = view.findViewById(R.id.widget_tab_line);
            boolean selected = i == position;
            view.setSelected(selected);
            // Only mSelectBg decides the style; an unselected background of 0 removes the
            // background from unselected tabs.
            if (mSelectBg != 0) {
                text.setBackgroundResource(selected ? mSelectBg : mUnSelectBg);
                text.setTextColor(getResources().getColor(selected ? R.color.white : R.color.word_gray_black));
                line.setVisibility(INVISIBLE);
            } else {
                text.setTextColor(getResources().getColor(selected ? R.color.word_blue : R.color.word_gray_black));
                line.setVisibility(selected ? VISIBLE : INVISIBLE);
            }
        }
        // -1 or any other out-of-range position deselects every tab and skips the scroll.
        if (position >= 0 && position < mTabViews.size()) {
            View view = mTabViews.get(position);
            // 选中的标签尽量滚到中间
            smoothScrollTo(view.getLeft() + view.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    public void setBackgroud(int unSelectBg, int selectBg) {
        mUnSelectBg = unSelectBg;
        mSelectBg = selectBg;
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        // The listener runs before the highlight moves, and the tab is selected even when there is
        // no listener.
        if (mListener != null) mListener.onTabClick(index);
        setCurrentText(index);
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }
}
