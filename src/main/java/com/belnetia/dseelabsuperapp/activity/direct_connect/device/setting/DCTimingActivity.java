/*
 * Screen for editing a start and end time. initData splits the intent's "time" extra on '-' to
 * fill the two items, and each item opens its own TimeSelectorDialog that writes the picked text
 * back into it. The title's right action reads both items, appends ":00" to each, passes them to
 * DeviceController.setTiming and closes the screen. The time-zone item is hidden and its click
 * does nothing.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TimeSelectorDialog;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.UserItem;

public class DCTimingActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitle mTitleView;
    private UserItem mTimeZoneTv;
    private UserItem mStartTime;
    private UserItem mEndTime;
    private String mStartTimeStr;
    private String mEndTimeStr;

    @Override
    public void initView() {
        setContentView(R.layout.timing_view);
        mTitleView = findViewById(R.id.titleView);
        mTimeZoneTv = findViewById(R.id.timeZoneTv);
        mTimeZoneTv.setOnClickListener(this);
        mStartTime = findViewById(R.id.startTime);
        mStartTime.setOnClickListener(this);
        mEndTime = findViewById(R.id.endTime);
        mEndTime.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String time = getIntent().getStringExtra("time");
        // The extra must contain a '-': "08:00-18:30" yields start "08:00" and end "18:30", and
        // with no dash, index 1 throws.
        mStartTimeStr = time.split("-")[0];
        mEndTimeStr = time.split("-")[1];
        mTimeZoneTv.setVisibility(View.GONE);
        mStartTime.setContent(mStartTimeStr);
        mEndTime.setContent(mEndTimeStr);
        mTitleView.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View rightView) {
                // Values are read from the items at save time, so dialog picks are included, and
                // "08:00" is sent as "08:00:00".
                mStartTimeStr = mStartTime.getContent();
                mEndTimeStr = mEndTime.getContent();
                DeviceController.getInstance().setTiming(mStartTimeStr + ":00", mEndTimeStr + ":00");
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timeZoneTv:
                break;
            case R.id.startTime:
                TimeSelectorDialog timeSelectorDialog = new TimeSelectorDialog();
                timeSelectorDialog.showDialog(mContext);
                timeSelectorDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T str) {
                        String data = (String) str;
                        // The pick only changes the displayed text and reaches the device only
                        // when the title's right action runs.
                        mStartTime.setContent(data);
                        timeSelectorDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        timeSelectorDialog.dismiss();
                    }
                });
                break;
            case R.id.endTime:
                // A separate dialog instance, so this picker writes only to the end item.
                TimeSelectorDialog endTimeDialog = new TimeSelectorDialog();
                endTimeDialog.showDialog(mContext);
                endTimeDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T str) {
                        String data = (String) str;
                        mEndTime.setContent(data);
                        endTimeDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        endTimeDialog.dismiss();
                    }
                });
                break;
        }
    }
}
