/*
 * Shows a one-button notice saying the feature is not open yet; its button only closes the dialog.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.app.Activity;

import com.belnetia.dseelabsuperapp.R;

/**
 * 尚未开放的功能入口统一弹出的提示。
 */
public class DialogTipUtils {

    public static void tipDialog(Activity activity) {
        final TipsDialogFragment dialog = new TipsDialogFragment(activity.getString(R.string.dialogs_function_not_open),
                activity.getString(R.string.dl_confirm), true);
        dialog.showDialog(activity);
        // This is set after showDialog, which works because the dialog reads its listener at click
        // time, not when it is shown.
        dialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
            }
        });
    }
}
