/*
 * Motor speed picker whose returned value is simply the row index.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.annotation.SuppressLint;

import com.belnetia.dseelabsuperapp.R;

/**
 * 电机速度选择：0 正常、1 慢、2 快（与设备的速度码一致），交回 ok("序号@文字")。
 */
@SuppressLint("ValidFragment")
public class SpeedDialogFragment extends ChoiceListDialog {

    public SpeedDialogFragment(String current) {
        super(current);
    }

    @Override
    int titleRes() {
        return R.string.dialogs_speed_title;
    }

    @Override
    String[] labels() {
        // The order must stay normal, slow, fast, because value() returns the index as the code.
        // getString needs the fragment attached, which holds here because labels() is called only
        // from onCreateView.
        return new String[]{getString(R.string.dl_speed_normal), getString(R.string.dl_speed_slow), getString(R.string.dl_speed_fast)};
    }

    @Override
    int value(int position) {
        return position;
    }
}
