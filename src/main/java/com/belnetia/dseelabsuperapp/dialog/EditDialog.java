/*
 * Single-field input dialog. The constructor stores the texts, onCreateView puts them on the
 * title, hint, field and buttons, and onClick hands back what was typed. With a listener set, OK
 * passes the field's text, which may be empty, and cancel calls cancel; the dialog stays open
 * until the caller dismisses it. With no listener, either button just dismisses it. The back key
 * and outside taps do not close it.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

/**
 * 输入弹窗：标题、输入框（提示语、可带初始文字）、取消和确定。
 * 确定把输入框里的文字原样交给 ok(String)，不自动关闭（调用方校验不过时弹窗保持打开）。
 */
@SuppressLint("ValidFragment")
public class EditDialog extends DialogFragment implements View.OnClickListener {

    private String mTitle;
    private String mHint;
    private String mText;
    private String mCancelText;
    private String mOkText;
    private EditText mEditText;
    private OnDialogListener mListener;

    public EditDialog(String title, String hint, String cancel, String ok) {
        // Starts with an empty field.
        this(title, hint, "", cancel, ok);
    }

    public EditDialog(String title, String hint, String text, String cancel, String ok) {
        mTitle = title;
        mHint = hint;
        mText = text;
        mCancelText = cancel;
        mOkText = ok;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit, container, false);
        ((TextView) view.findViewById(R.id.dialogs_title)).setText(mTitle);
        mEditText = view.findViewById(R.id.dialogs_edit);
        mEditText.setHint(mHint);
        // A null text leaves the field blank. Otherwise the cursor goes after the last character:
        // after "abc", at position 3.
        if (mText != null) {
            mEditText.setText(mText);
            mEditText.setSelection(mText.length());
        }
        TextView cancelTv = view.findViewById(R.id.dialogs_cancel);
        TextView okTv = view.findViewById(R.id.dialogs_ok);
        cancelTv.setText(mCancelText);
        okTv.setText(mOkText);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialogs_ok) {
            // Read at click time, so it includes every edit made since the dialog opened.
            mListener.ok(mEditText.getText().toString());
        } else {
            mListener.cancel();
        }
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws.
     */
    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "EditDialog").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
}
