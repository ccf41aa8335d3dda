/*
 * Hour-and-minute picker that starts at the current time and returns it as zero-padded text.
 * onCreateView bounds two NumberPickers to 0–23 and 0–59, and onClick reads them when OK is
 * tapped. With a listener set, the buttons only call back and the caller closes the dialog. With
 * no listener, either button just dismisses it.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belnetia.dseelabsuperapp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择（时、分，从当前时间开始）。确定交回 ok("HH:mm")，如 "08:05"；取消回调 cancel；关闭由调用方 dismiss。
 */
public class TimeSelectorDialog extends DialogFragment implements View.OnClickListener {

    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private OnDialogListener mListener;

    public TimeSelectorDialog() {
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        // The back key and outside taps are off, so a button must be pressed.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_time_selector, container, false);
        // Read in the default time zone each time the view is created, so a recreated dialog
        // starts from the new current time.
        Calendar now = Calendar.getInstance();
        mHourPicker = view.findViewById(R.id.dialogs_hour);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
        mMinutePicker = view.findViewById(R.id.dialogs_minute);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setValue(now.get(Calendar.MINUTE));
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialogs_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == R.id.dialogs_ok) {
            // Locale.US keeps ASCII digits whatever the device language; hour 23 and minute 0 give
            // "23:00".
            mListener.ok(String.format(Locale.US, "%02d:%02d", mHourPicker.getValue(), mMinutePicker.getValue()));
        } else {
            mListener.cancel();
        }
    }

    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "TimeSelectorDialog").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
}
