/*
 * Dialog that shows a fixed loading layout in the given theme, or in widget_loading_dialog by
 * default, and ignores taps outside its window.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.app.Dialog;
import android.content.Context;

import com.belnetia.dseelabsuperapp.R;

/**
 * 加载中对话框。默认白底；UnityPlayerActivity用R.style.loading_dialog_black（黑底）。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, R.style.widget_loading_dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.widget_loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
