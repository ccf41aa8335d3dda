/*
 * Builds a horizontally scrolling row of text tabs from a list of titles and highlights one of
 * them. initData must be called before any other method: it inflates one view per title, tags each
 * view with its index, and selects tab 0. setCurrentText restyles every tab and scrolls so the
 * chosen tab sits at the screen's centre. A tap reads the tag, notifies the listener, and then
 * restyles through setCurrentText. The constructors cast the Context to Activity, so the view can
 * only be created with an Activity context.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.ArrayList;

public class TabLayoutProject extends HorizontalScrollView implements View.OnClickListener{
	
	/**
	 * Screen width in pixels, read once when the view is constructed; scrollX uses it to centre a
	 * tab.
	 */
	private int mScrollWidth;
	/**
	 * Titles from the last initData call; setCurrentText reads its size to choose the selected
	 * text size.
	 */
	private ArrayList<String> tabs;
	/**
	 * Inflated tab views in title order, so a list index equals the tag set on the view.
	 */
	private ArrayList<View> tabViews = new ArrayList<>();
	private OnTabClickListener listener;
	/**
	 * When set, the selected tab's text grows and all other tabs return to 18sp.
	 */
	private boolean isZoom = false;
	/**
	 * When set, the selected tab shows its underline view; when unset, every underline stays
	 * invisible.
	 */
	private boolean isHaveLine = false;
	
	public TabLayoutProject(Context context) {
		super(context);
		init((Activity)context);
	}

	public TabLayoutProject(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((Activity)context);
	}

	public TabLayoutProject(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init((Activity)context);
	}
	
	private void init(Activity mActivity) {
		// 得到屏幕的宽度
        @SuppressWarnings("deprecation")
		int w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        mScrollWidth = w;
	}
	
	public void initData(ArrayList<String> tabs, boolean isZoom, boolean isHaveLine, OnTabClickListener listener) {
		this.tabs = tabs;
		this.isZoom = isZoom;
		this.isHaveLine = isHaveLine;
		this.listener = listener;
		setHorizontalScrollBarEnabled(false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 20;
		// A later call, as when the page's view is created again, replaces the tabs shown.
		removeAllViews();
		tabViews.clear();
		// A null or empty list leaves the view empty and selects nothing.
		if (tabs!=null&&tabs.size()>0) {
			LinearLayout linearlayout = new LinearLayout(getContext());
			linearlayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < tabs.size(); i++) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.tabview_project_view, null);
				TextView text = view.findViewById(R.id.tabItemText);
				text.setMinWidth((int) getContext().getResources().getDimension(R.dimen.dp_60));
				text.setGravity(Gravity.CENTER);
				text.setMinHeight((int) getContext().getResources().getDimension(R.dimen.dp_30));
				text.setText(tabs.get(i));
				// The index stored here is what onClick reads back to know which tab was tapped.
				view.setTag(i);
				view.setOnClickListener(this);
				tabViews.add(view);
				linearlayout.addView(view);
			}
			addView(linearlayout);
			setCurrentText(0);
		}
	}
	
	/**
	 * position must be a valid index into tabViews, because the final scroll calls get(position).
	 * Each tab is styled on each call, so no previous selection needs to be tracked.
	 */
	public void setCurrentText(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			TextView text = tabViews.get(i).findViewById(R.id.tabItemText);
			View line = tabViews.get(i).findViewById(R.id.tabItemLine);
			if (i == position) {
				if (isZoom) {
					// A single tab keeps 18sp even when selected, and with two or more tabs the
					// selected one grows to 22sp.
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabs.size()>1?22f:18f);
				}
				if (isHaveLine) {
					line.setVisibility(View.VISIBLE);
				}else {
					line.setVisibility(View.INVISIBLE);
				}
				text.setTextColor(getContext().getResources().getColor(R.color.word_blue));
			}else{
				if (isZoom) {
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				}
				line.setVisibility(View.INVISIBLE);
				text.setTextColor(getContext().getResources().getColor(R.color.word_gray_black));
			}
		}
		scrollX(tabViews.get(position));
	}
	
	/**
	 * Scrolls so the tab's centre lines up with the screen's centre. For example, a tab at x=900
	 * with width 120 on a 1080-pixel screen gives 900+60-540 = 420.
	 */
	private void scrollX(View view) {
		scrollTo((int)view.getX()+view.getWidth()/2-mScrollWidth/2, 0);
	}

	@Override
	public void onClick(View v) {
		// The listener hears the tap before the tab is restyled and scrolled.
		int index = (Integer) v.getTag();
		if (listener!=null) {
			listener.onTabClick(index);
		}
		setCurrentText(index);
	}
	
	/**
	 * Callback that receives the zero-based index of the tapped tab.
	 */
	public interface OnTabClickListener{
		public void onTabClick(int index);
	}

}
