/*
 * Notice dialog with an optional title, a message and one or two buttons. The constructors only
 * store the texts and the one-button flag. onCreateView hides the title when it is null or empty,
 * and in one-button mode hides the cancel button and never wires it. onClick passes the pressed
 * button to the nested OnDialogListener, whose onOk and onCancel carry no value, unlike the
 * package-wide listener. RechargeDialogFragment extends this class and relies on the view ids set
 * up here.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

/**
 * 提示弹窗：可选标题、内容、取消和确定两个按钮（单按钮时只有确定）。
 * 按钮只回调监听，关闭由调用方 dismiss；不能点外部或返回键关闭，必须选一个按钮。
 */
@SuppressLint("ValidFragment")
public class TipsDialogFragment extends DialogFragment implements View.OnClickListener {

    private String mTitle;
    private String mMsg;
    private String mCancelText;
    private String mOkText;
    private boolean mSingleBtn;
    private OnDialogListener mListener;

    public TipsDialogFragment(String msg, String cancel, String ok) {
        // No title, so onCreateView hides the title row.
        this(null, msg, cancel, ok);
    }

    public TipsDialogFragment(String title, String msg, String cancel, String ok) {
        mTitle = title;
        mMsg = msg;
        mCancelText = cancel;
        mOkText = ok;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        setCancelable(false);
    }

    /**
     * 只有一个按钮（文字 btn），点击回调 onOk。
     */
    public TipsDialogFragment(String msg, String btn, boolean singleBtn) {
        // mSingleBtn is set after delegating, since the four-argument constructor leaves it false.
        this(null, msg, null, btn);
        mSingleBtn = singleBtn;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tips, container, false);
        TextView titleTv = view.findViewById(R.id.dialogs_title);
        TextView msgTv = view.findViewById(R.id.dialogs_msg);
        TextView cancelTv = view.findViewById(R.id.dialogs_cancel);
        TextView okTv = view.findViewById(R.id.dialogs_ok);
        if (TextUtils.isEmpty(mTitle)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(mTitle);
        }
        msgTv.setText(mMsg);
        okTv.setText(mOkText);
        okTv.setOnClickListener(this);
        // The hidden cancel button gets no click listener, so in this mode only onOk can fire.
        if (mSingleBtn) {
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelTv.setText(mCancelText);
            cancelTv.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, any button closes the dialog; with one, closing is left to the
        // listener.
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialogs_ok) {
            mListener.onOk();
        } else {
            mListener.onCancel();
        }
    }

    /**
     * 常在网络回调里弹出，界面可能已保存状态，所以允许丢失状态地提交（本包的弹窗都这样显示）。以类名为 tag。
     */
    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Read at click time, so it may be set after showDialog.
     */
    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }

    public interface OnDialogListener {
        void onCancel();

        void onOk();
    }
}
