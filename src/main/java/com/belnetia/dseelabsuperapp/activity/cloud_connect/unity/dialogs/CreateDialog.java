/*
 * A bottom sheet with a close button and two create choices, each reporting a fixed code to the
 * caller's listener before closing.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs;

import android.content.Context;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;

public class CreateDialog extends BottomDialogBase implements View.OnClickListener {

    private OnClickListenner mOnClickListenner;

    public CreateDialog(Context context, OnClickListenner onClickListenner) {
        super(context);
        mOnClickListenner = onClickListenner;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.dialog_create_view);
        findViewById(R.id.closeDialog).setOnClickListener(this);
        findViewById(R.id.createByModel).setOnClickListener(this);
        findViewById(R.id.freeCreateLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // createByModel reports 0 and freeCreateLayout reports 1. Both are reported before
        // dismissing, and closeDialog only dismisses.
        switch (v.getId()) {
            case R.id.closeDialog:
                dismiss();
                break;
            case R.id.createByModel:
                mOnClickListenner.onListenner( 0);
                dismiss();
                break;
            case R.id.freeCreateLayout:
                mOnClickListenner.onListenner( 1);
                dismiss();
                break;
        }
    }

    public interface OnClickListenner {
        void onListenner(int code);
    }
}
