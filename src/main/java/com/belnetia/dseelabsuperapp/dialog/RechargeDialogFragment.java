package com.belnetia.dseelabsuperapp.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

/**
 * 余额不足提示：取消 / 去充值。按钮只回调监听，关闭由调用方 dismiss。
 */
public class RechargeDialogFragment extends DialogFragment implements View.OnClickListener {

    private OnDialogListener mListener;

    public RechargeDialogFragment() {
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tips, container, false);
        ((TextView) view.findViewById(R.id.dialogs_title)).setText(R.string.dialogs_recharge_title);
        ((TextView) view.findViewById(R.id.dialogs_msg)).setText(R.string.dialogs_recharge_msg);
        TextView cancelTv = view.findViewById(R.id.dialogs_cancel);
        TextView okTv = view.findViewById(R.id.dialogs_ok);
        cancelTv.setText(R.string.dl_cancel);
        okTv.setText(R.string.dialogs_recharge_go);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialogs_ok) {
            mListener.onOk();
        } else {
            mListener.onCancel();
        }
    }

    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "RechargeDialogFragment").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }

    public interface OnDialogListener {
        void onCancel();

        void onOk();
    }
}
