/*
 * Builds a horizontally scrolling strip of text tabs from MaterialTagInfo names and keeps one tab
 * highlighted and centered. initData inflates one view per tag into a single LinearLayout, tags
 * each view with its index and selects tab 0. A tap reports that index to the listener, then
 * restyles all tabs and scrolls the tapped one toward the middle. mStyle is read by
 * setCurrentText, so the three-argument initData sets it before the first selection is drawn.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.MaterialTagInfo;

import java.util.ArrayList;

public class TabLayoutMaterial extends HorizontalScrollView implements View.OnClickListener {

    private int mScrollWidth;
    private OnTabClickListener listener;
    private ArrayList<MaterialTagInfo> tabs;
    private ArrayList<View> tabViews = new ArrayList<>();
    private int mStyle;

    /**
     * Each constructor casts the context to Activity, so the view must be created with an Activity
     * context or a ClassCastException is thrown.
     */
    public TabLayoutMaterial(Context context) {
        super(context);
        init((Activity) context);
    }

    public TabLayoutMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public TabLayoutMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init((Activity) context);
    }

    private void init(Activity activity) {
        // Display width in pixels, which scrollX uses as the visible width when centering a tab.
        mScrollWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public void initData(int style, ArrayList<MaterialTagInfo> tabs, OnTabClickListener listener) {
        mStyle = style;
        initData(tabs, listener);
    }

    /**
     * HorizontalScrollView accepts only one direct child, so tabs can be built once per view; a
     * second call with a non-empty list throws at addView.
     */
    public void initData(ArrayList<MaterialTagInfo> tabs, OnTabClickListener listener) {
        this.tabs = tabs;
        this.listener = listener;
        this.setHorizontalScrollBarEnabled(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 20;

        // A null or empty list adds no views and selects nothing, so tabViews stays empty.
        if (tabs != null && tabs.size() > 0) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < tabs.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.tabview_material_view, null);
                TextView tabText = view.findViewById(R.id.tabItemText);
                tabText.setMinWidth((int) getContext().getResources().getDimension(R.dimen.dp_60));
                tabText.setGravity(Gravity.CENTER);
                tabText.setMinHeight((int) getContext().getResources().getDimension(R.dimen.dp_30));
                tabText.setText(tabs.get(i).getName());
                view.setTag(i);
                view.setOnClickListener(this);
                tabViews.add(view);
                linearLayout.addView(view);
            }
            this.addView(linearLayout);
            setCurrentText(0);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        if (listener != null) {
            listener.onTabClick(index);
        }
        setCurrentText(index);
    }

    /**
     * index must be within tabViews, since scrollX fetches that view after the loop.
     */
    public void setCurrentText(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            View tabView = tabViews.get(i);
            TextView tabText = tabView.findViewById(R.id.tabItemText);
            if (i == index) {
                // Style 0 keeps white text and swaps only backgrounds; any other style also
                // switches the text between blue and gray.
                if (mStyle == 0) {
                    tabText.setTextColor(getContext().getResources().getColor(R.color.white));
                    tabText.setBackgroundResource(R.drawable.btn_black_bg);
                } else {
                    tabText.setTextColor(getContext().getResources().getColor(R.color.word_blue));
                    tabText.setBackgroundResource(R.drawable.circle_blue_unpre_bg);
                }
            } else {
                if (mStyle == 0) {
                    tabText.setTextColor(getContext().getResources().getColor(R.color.white));
                    tabText.setBackgroundResource(R.drawable.circle_black_alph_bg);
                } else {
                    tabText.setTextColor(getContext().getResources().getColor(R.color.word_gray));
                    tabText.setBackgroundResource(R.drawable.circle_gray_unpre_bg);
                }
            }
        }
        scrollX(tabViews.get(index));
    }

    private void scrollX(View view) {
        // Centers the tab: for x=500, width 120 and a 1080-pixel screen the scroll is
        // 500+60-540=20. HorizontalScrollView clamps negative or too-large values, and before
        // layout x and width are 0, so the first call from initData lands at 0.
        this.scrollTo((int) view.getX() + view.getWidth() / 2 - mScrollWidth / 2, 0);
    }

    public interface OnTabClickListener {
        void onTabClick(int postion);
    }
}
