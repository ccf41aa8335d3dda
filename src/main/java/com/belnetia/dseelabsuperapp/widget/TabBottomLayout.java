/*
 * Horizontal bar built from a list of BottomInfo, with each inflated item tagged by its position.
 * A click only reports the position through OnTabClickListener; the highlight changes only when
 * the caller calls setCurrentText, so a tab can be handled without becoming selected.
 * setCurrentText reads mInfos by child position, so the list and the children must stay in step,
 * which initData ensures by rebuilding both.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.ArrayList;

/**
 * 底部导航栏。点击只回调onTabClick(下标)，选中状态由setCurrentText设置
 * （首页的“创作”入口没有页面，点击它不改变选中的标签）。
 */
public class TabBottomLayout extends LinearLayout implements View.OnClickListener {
    private ArrayList<BottomInfo> mInfos = new ArrayList<>();
    private OnTabClickListener mListener;

    public TabBottomLayout(Context context) {
        this(context, null);
    }

    public TabBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initData(ArrayList<BottomInfo> infos, int current, OnTabClickListener listener) {
        // Keeps a reference to the caller's list, since setCurrentText reads the icons from it
        // later.
        mInfos = infos;
        mListener = listener;
        removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.widget_tab_bottom_item, this, false);
            TextView title = item.findViewById(R.id.widget_tab_bottom_text);
            title.setText(infos.get(i).title);
            // A null or empty title hides the text, so the item shows only its icon.
            title.setVisibility(TextUtils.isEmpty(infos.get(i).title) ? GONE : VISIBLE);
            item.setTag(i);
            item.setOnClickListener(this);
            addView(item);
        }
        // Applies the initial selection; a position out of range leaves every tab unselected.
        setCurrentText(current);
    }

    public void setCurrentText(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            boolean selected = i == position;
            item.setSelected(selected);
            ImageView icon = item.findViewById(R.id.widget_tab_bottom_icon);
            icon.setImageResource(selected ? mInfos.get(i).selectedIcon : mInfos.get(i).icon);
            TextView title = item.findViewById(R.id.widget_tab_bottom_text);
            title.setTextColor(getResources().getColor(selected ? R.color.word_blue : R.color.word_gray));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the item's index in infos.
        if (mListener != null) mListener.onTabClick((int) v.getTag());
    }

    public static class BottomInfo {
        public int icon;
        public int selectedIcon;
        public String title;

        public BottomInfo(int icon, int selectedIcon, String title) {
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.title = title;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
