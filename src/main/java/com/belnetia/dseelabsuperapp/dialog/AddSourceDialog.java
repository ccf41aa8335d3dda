/*
 * Dialog fragment that shows a layout supplied by the caller and turns clicks into callbacks.
 * onCreateView hooks up whichever of the three option ids exist, plus the cancel id. onClick maps
 * a clicked option to its index for ok, and any other click goes to cancel. With no listener, any
 * click only dismisses the dialog. showDialog adds the fragment with commitAllowingStateLoss, so
 * it can be shown after the activity's state is saved, but the transaction may then be lost.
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

import com.belnetia.dseelabsuperapp.R;

/**
 * 选项菜单弹窗，内容是调用方给的布局。布局里 id 为 dialogs_option_0/1/2 的视图是选项，
 * 点击后 ok(Integer 序号)；dialogs_cancel 回调 cancel。布局里没有的序号就不出现。
 */
@SuppressLint("ValidFragment")
public class AddSourceDialog extends DialogFragment implements View.OnClickListener {

    private static final int[] OPTION_IDS = {R.id.dialogs_option_0, R.id.dialogs_option_1, R.id.dialogs_option_2};

    private int mLayoutRes;
    private OnDialogListener mListener;

    public AddSourceDialog(int layoutRes) {
        mLayoutRes = layoutRes;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutRes, container, false);
        for (int id : OPTION_IDS) {
            View option = view.findViewById(id);
            if (option != null) {
                option.setOnClickListener(this);
            }
        }
        // Unlike the options, dialogs_cancel must exist in the layout, or this call throws on the
        // null view.
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
            return;
        }
        for (int i = 0; i < OPTION_IDS.length; i++) {
            if (v.getId() == OPTION_IDS[i]) {
                // The index is the position in OPTION_IDS; for example, dialogs_option_1 gives
                // ok(1).
                mListener.ok(Integer.valueOf(i));
                return;
            }
        }
        // When a listener is set, this class does not dismiss itself, so the listener has to close
        // the dialog in ok or cancel.
        mListener.cancel();
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws ClassCastException.
     */
    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "AddSourceDialog").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
}
