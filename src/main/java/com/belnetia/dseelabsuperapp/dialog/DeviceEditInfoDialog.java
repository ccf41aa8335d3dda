/*
 * Edits a device's name and remark. The serial number is shown read-only, and the two fields start
 * from the values given to the constructor; ok joins them into one string. With a listener set,
 * both buttons only call back and the dialog stays up until the caller closes it. With none,
 * either button just dismisses it. The back key and outside taps are turned off.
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
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Device;

/**
 * 编辑设备名称和备注。确定交回 "名称@备注"，备注为空时备注位写 "none"（调用方按 "@" 拆分，再把 "none" 还原为空）。
 */
@SuppressLint("ValidFragment")
public class DeviceEditInfoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Only its serial number is read, for the header text.
     */
    private Device mDevice;
    private String mName;
    private String mComment;
    private EditText mNameEdit;
    private EditText mCommentEdit;
    private OnDialogListener mListener;

    public DeviceEditInfoDialog(Device device, String name, String comment) {
        mDevice = device;
        mName = name;
        mComment = comment;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_device_edit_info, container, false);
        ((TextView) view.findViewById(R.id.dialogs_device_sn)).setText(mDevice.getDeviceSn());
        // Kept as fields so onClick can read the edited text when OK is pressed.
        mNameEdit = view.findViewById(R.id.dialogs_device_name);
        mCommentEdit = view.findViewById(R.id.dialogs_device_comment);
        mNameEdit.setText(mName);
        mCommentEdit.setText(mComment);
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialogs_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Checked first, so with no listener neither button reports anything.
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialogs_ok) {
            String comment = mCommentEdit.getText().toString();
            // The name is passed as typed, even when empty; a name "Hall" with no remark gives
            // "Hall@none".
            mListener.ok(mNameEdit.getText().toString() + "@" + (TextUtils.isEmpty(comment) ? "none" : comment));
        } else {
            mListener.cancel();
        }
    }

    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "DeviceEditInfoDialog").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
}
