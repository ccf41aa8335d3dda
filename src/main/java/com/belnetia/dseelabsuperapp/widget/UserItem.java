/*
 * Row that inflates widget_user_item into itself and takes its title from the android:text
 * attribute in the layout XML. setContent and getContent write and read the right-hand text.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

/**
 * 设置/资料列表的一行：左边标题（布局里的 android:text），右边内容和箭头。
 */
public class UserItem extends LinearLayout {
    private TextView mTitleTv;
    private TextView mContentTv;

    public UserItem(Context context) {
        this(context, null);
    }

    public UserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_user_item, this, true);
        mTitleTv = findViewById(R.id.widget_user_item_title);
        mContentTv = findViewById(R.id.widget_user_item_content);
        if (attrs != null) {
            // LinearLayout has no use for android:text, so it is read directly from attrs. Index 0
            // is the single requested attribute, and recycle returns the TypedArray.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            mTitleTv.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }

    public String getContent() {
        return mContentTv.getText().toString();
    }
}
