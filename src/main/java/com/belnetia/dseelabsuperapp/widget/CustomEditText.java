/*
 * Wraps an EditText, inflated from a fixed layout, inside a horizontal row and exposes only its
 * text, hint and input type on the wrapper.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;

/**
 * 输入框：布局里的 android:hint / android:inputType 交给里面的EditText。
 */
public class CustomEditText extends LinearLayout {
    private EditText mEditText;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_custom_edit_text, this, true);
        mEditText = findViewById(R.id.widget_edit_text);
        if (attrs != null) {
            // The TypedArray indices follow the order of this attribute array, so hint is index 0
            // and inputType is index 1.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
            mEditText.setHint(a.getText(0));
            // TYPE_NULL marks a missing attribute, so the inner EditText keeps the input type from
            // its own layout unless the wrapper's layout gave one.
            int inputType = a.getInt(1, InputType.TYPE_NULL);
            a.recycle();
            if (inputType != InputType.TYPE_NULL) setInputType(inputType);
        }
    }

    public String getText() {
        // Reads the current content as a plain String, dropping any styling spans.
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }
}
