/*
 * Flow layout that inflates one label view per string and wraps the views into rows. setLables
 * rebuilds every child from mLables and tags each one with its list index, so clicks and
 * setCurrentSelector match on that tag rather than on child position. onMeasure and onLayout run
 * the same row-wrapping pass, so the measured height fits what onLayout places. setOrder and the
 * style take effect only at the next setLables call.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的标签布局（搜索历史、筛选项）。点击标签时它成为当前选中项，并回调标签文字。
 * setOrder(true)（默认）时后加的标签排在前面，setOrder(false)按列表顺序排；
 * getCurrentSelector()/setCurrentSelector()用的都是标签在列表中的下标，-1为未选中。
 */
public class LineBreakLayout extends ViewGroup {
    /**
     * Labels are kept across calls so that add=true can append to them and then rebuild all the
     * views.
     */
    private final List<String> mLables = new ArrayList<>();
    private OnItemClickListener mListener;
    private int mCurrentSelector = -1;
    private boolean isOrder = true;
    private int mStyle = 1;
    /**
     * A 10dp gap, used both between labels in a row and between rows.
     */
    private int mSpace;

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = (int) (10 * getResources().getDisplayMetrics().density);
    }

    public void setLables(List<String> lables, boolean add) {
        setLables(mStyle, lables, add);
    }

    /**
     * style 0 深色标签，其他值浅色标签；add为true时追加在已有标签后，否则替换
     */
    public void setLables(int style, List<String> lables, boolean add) {
        mStyle = style;
        if (!add) mLables.clear();
        if (lables != null) mLables.addAll(lables);
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mLables.size(); i++) {
            // With isOrder true the list is walked backwards: labels [a, b, c] become children c,
            // b, a, and child 0 carries tag 2.
            final int index = isOrder ? mLables.size() - 1 - i : i;
            TextView item = (TextView) inflater.inflate(mStyle == 0 ? R.layout.widget_lable_item_dark : R.layout.widget_lable_item, this, false);
            item.setText(mLables.get(index));
            item.setTag(index);
            // mCurrentSelector survives the rebuild, so a selected index stays highlighted after
            // labels are appended.
            item.setSelected(index == mCurrentSelector);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the listener runs, so the listener can
                    // already read the clicked label through getCurrentSelector().
                    setCurrentSelector(index);
                    if (mListener != null) mListener.onListener(mLables.get(index));
                }
            });
            addView(item);
        }
    }

    public void removeAllView() {
        mLables.clear();
        removeAllViews();
    }

    public int getCurrentSelector() {
        return mCurrentSelector;
    }

    public void setCurrentSelector(int selector) {
        mCurrentSelector = selector;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Tags hold list indices, so this works whatever order the children were added in; -1
            // matches no tag and clears every item.
            child.setSelected((int) child.getTag() == selector);
        }
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec size is used, whatever its mode, so the layout always reports the full
        // width.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 check gives a label wider than the row a line to itself instead of leaving
            // an empty row first. Example: with a 300px row, a 30px gap and 120px labels, x is 300
            // after two labels, so the third wraps and y grows by the row height plus 30.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height is the top of the last row plus its tallest child; the trailing gap added to
        // x never counts.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This must repeat onMeasure's wrapping exactly; if the two differ, children land outside
        // the measured height.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    public interface OnItemClickListener {
        void onListener(String name);
    }
}
