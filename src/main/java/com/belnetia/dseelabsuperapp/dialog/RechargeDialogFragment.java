/*
 * Low-balance prompt built on TipsDialogFragment; it swaps in texts from resources after the
 * parent builds the view.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

/**
 * 余额不足提示：取消 / 去充值。即文字取自资源的 TipsDialogFragment：按钮只回调监听，关闭由调用方 dismiss。
 */
@SuppressLint("ValidFragment")
public class RechargeDialogFragment extends TipsDialogFragment {

    public RechargeDialogFragment() {
        // Resolves to the (msg, cancel, ok) constructor, so the title is null and both buttons are
        // kept; the real texts are set in onCreateView.
        super(null, null, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent wires both buttons to its onClick, so clicks still reach the listener's
        // onCancel and onOk.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView titleTv = view.findViewById(R.id.dialogs_title);
        titleTv.setText(R.string.dialogs_recharge_title);
        // The parent hid the title because it was null, so it is made visible again here.
        titleTv.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialogs_msg)).setText(R.string.dialogs_recharge_msg);
        ((TextView) view.findViewById(R.id.dialogs_cancel)).setText(R.string.dl_cancel);
        ((TextView) view.findViewById(R.id.dialogs_ok)).setText(R.string.dialogs_recharge_go);
        return view;
    }
}
