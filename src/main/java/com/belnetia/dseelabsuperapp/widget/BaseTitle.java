/*
 * Inflates a fixed title-bar layout into itself, fills the title and right button from layout
 * attributes, and applies the light style by default. The back view finds the hosting Activity
 * through the context chain and finishes it, first starting the class given to setBackActivity if
 * one was set. The right view only forwards clicks to the listener from setOnTitleClickListener.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

/**
 * 标题栏：左边返回（关闭所在的Activity，设置了setBackActivity则先打开那个界面），中间标题，
 * 右边可选的文字按钮（点击回调OnTitleClickListener.onRightListener）。
 * 布局里 android:text 给标题，app:rightText 给右边按钮的文字。
 */
public class BaseTitle extends RelativeLayout {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;
    private Class<?> mBackActivity;
    private OnTitleClickListener mListener;

    public BaseTitle(Context context) {
        this(context, null);
    }

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_base_title, this, true);
        mBackTv = findViewById(R.id.widget_title_back);
        mTitleTv = findViewById(R.id.widget_title_text);
        mRightTv = findViewById(R.id.widget_title_right);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTitle);
            // getText keeps styled text and is null when the attribute is missing, which leaves
            // the title empty.
            mTitleTv.setText(a.getText(R.styleable.BaseTitle_android_text));
            CharSequence right = a.getText(R.styleable.BaseTitle_rightText);
            // The right text was already read out, so recycling before using it does not affect
            // it.
            a.recycle();
            if (right != null) setRightText(right.toString());
        }
        // Runs after the views are found because it colours them; a later setStyle(0) switches to
        // the dark style.
        setStyle(1);

        mBackTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) return;
                // 指定了返回界面就先打开它，再关闭当前界面
                if (mBackActivity != null) {
                    // Starting before finish opens the target screen as the current one closes;
                    // without a back class only finish runs.
                    activity.startActivity(new Intent(activity, mBackActivity));
                }
                activity.finish();
            }
        });
        mRightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onRightListener(v);
            }
        });
    }

    private Activity getActivity() {
        Context context = getContext();
        // Views often get a wrapped context, such as a themed one, so the loop unwraps base
        // contexts until it reaches an Activity. A chain ending in a non-wrapper context gives
        // null, and the back click then does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * 空文字隐藏右边按钮
     */
    public void setRightText(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * 0 黑底白字，其他值白底黑字
     */
    public void setStyle(int style) {
        int textColor = style == 0 ? Color.WHITE : getResources().getColor(R.color.black_1);
        setBackgroundColor(style == 0 ? Color.BLACK : Color.WHITE);
        mBackTv.setTextColor(textColor);
        mTitleTv.setTextColor(textColor);
        // The right button stays white in the dark style and uses word_blue in every other style.
        mRightTv.setTextColor(style == 0 ? Color.WHITE : getResources().getColor(R.color.word_blue));
    }

    public void setBackActivity(Class<?> clazz) {
        mBackActivity = clazz;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    public interface OnTitleClickListener {
        void onRightListener(View viewRight);
    }
}
