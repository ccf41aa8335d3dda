package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

/**
 * 输入框：布局里的 android:hint / android:inputType 交给里面的EditText；
 * 密码类型时右边多一个“显示/隐藏”切换。
 */
public class CustomEditText extends LinearLayout {
    private EditText mEditText;
    private TextView mToggleTv;
    private boolean isShowPsw = false;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_custom_edit_text, this, true);
        mEditText = findViewById(R.id.widget_edit_text);
        mToggleTv = findViewById(R.id.widget_edit_toggle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
            mEditText.setHint(a.getText(0));
            int inputType = a.getInt(1, InputType.TYPE_NULL);
            a.recycle();
            if (inputType != InputType.TYPE_NULL) setInputType(inputType);
        }
        mToggleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPsw = !isShowPsw;
                mEditText.setTransformationMethod(isShowPsw ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                mEditText.setSelection(mEditText.getText().length());
                mToggleTv.setText(isShowPsw ? R.string.widget_psw_hide : R.string.widget_psw_show);
            }
        });
    }

    public String getText() {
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
        int variation = type & InputType.TYPE_MASK_VARIATION;
        boolean isPsw = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        isShowPsw = false;
        mToggleTv.setText(R.string.widget_psw_show);
        mToggleTv.setVisibility(isPsw ? VISIBLE : GONE);
    }
}
