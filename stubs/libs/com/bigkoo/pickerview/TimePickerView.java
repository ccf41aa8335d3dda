/*
 * Stand-in for Android-PickerView's TimePickerView (not served here): a plain dialog with a title,
 * the platform's date picker (when the type shows year, month or day) and time picker (when it
 * shows hours or minutes), and cancel / submit buttons. Submit hands the picked time to the
 * listener. The wheel looks (cyclic, labels, centred labels) have no counterpart here.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Builder mBuilder;
    private Dialog mDialog;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public void show() {
        final Context context = mBuilder.mContext;
        boolean[] type = mBuilder.mType;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(mBuilder.mTitle);
        root.addView(title);
        final DatePicker datePicker = type[0] || type[1] || type[2] ? new DatePicker(context) : null;
        if (datePicker != null) root.addView(datePicker);
        final TimePicker timePicker = type[3] || type[4] ? new TimePicker(context) : null;
        if (timePicker != null) root.addView(timePicker);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(mBuilder.mCancelText);
        final Button submit = new Button(context);
        submit.setText(mBuilder.mSubmitText);
        buttons.addView(cancel);
        buttons.addView(submit);
        root.addView(buttons);
        mDialog = new Dialog(context);
        mDialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // Seconds are always zero here, because no seconds picker appears even when the
                // sixth type flag is set, while the library then shows a seconds wheel.
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (datePicker != null) c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (timePicker != null) {
                    c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }
                mDialog.dismiss();
                // The listener gets the submit button as its view here; the library passes the
                // view given to show(View), which is null after a plain show().
                mBuilder.mListener.onTimeSelect(c.getTime(), submit);
            }
        });
        mDialog.show();
    }

    public static class Builder {
        private final Context mContext;
        private final OnTimeSelectListener mListener;
        private boolean[] mType = {true, true, true, true, true, true};
        private String mCancelText = "Cancel";
        private String mSubmitText = "OK";
        private String mTitle = "";

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        /** year, month, day, hours, minutes, seconds shown */
        public Builder setType(boolean[] type) {
            mType = type;
            return this;
        }

        public Builder setCancelText(String text) {
            mCancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            mSubmitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            mTitle = text;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
