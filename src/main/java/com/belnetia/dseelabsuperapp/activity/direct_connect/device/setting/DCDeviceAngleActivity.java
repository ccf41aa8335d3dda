/*
 * Lets the user set the device's angle and its horizontal and vertical offsets, sending each
 * change through DeviceController. The angle comes from touching the AngleDashboard dial or from
 * the +1 and -1 buttons. Each of these updates the dial first and then calls angleAdjust with a
 * value kept in 0 to 359. The seek bars hold raw offsets centred on 128: their labels show the
 * value minus 128 while dragging, and the raw value is sent only when the drag ends. Starting
 * values come from a ShadowInfo passed in the "content" intent extra.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.model.info.ShadowInfo;
import com.belnetia.dseelabsuperapp.utils.Utils;
import com.belnetia.dseelabsuperapp.widget.AngleDashboard;

public class DCDeviceAngleActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "DeviceAngleActivity";

    private AngleDashboard angleDashboard;
    private Button addAngle, reduceAngle;

    private TextView horizontalText, verticalText;
    private SeekBar mHorizontalBar, mVerticalBar;

    private ShadowInfo mDeviceConfig;

    @Override
    public void initView() {
        setContentView(R.layout.activity_angle);
        angleDashboard = findViewById(R.id.angleDashboard);
        addAngle = findViewById(R.id.addAngle);
        reduceAngle = findViewById(R.id.reduceAngle);
        horizontalText = findViewById(R.id.horizontal_progress);
        verticalText = findViewById(R.id.vertical_progress);
        mHorizontalBar = findViewById(R.id.horizontal_bar);
        mVerticalBar = findViewById(R.id.vertical_bar);
        initListener();
    }

    private void initListener() {
        mHorizontalBar.setOnSeekBarChangeListener(this);
        mVerticalBar.setOnSeekBarChangeListener(this);
        angleDashboard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for each touch event delivered to the dial, so a drag sends a stream of
                // angleAdjust calls.
                int x = (int) event.getX();
                int y = (int) event.getY();
                int cx = (int) angleDashboard.mCenterX;
                int cy = (int) angleDashboard.mCenterY;
                Point cp = new Point(cx, cy); //The center of the dial
                Point sp = new Point(cx, 0); // The initial angle is north, 0 degrees (the dial's own top, in the touch's coordinates)
                Point ep = new Point(x, y); // The touched point
                int angle = (int) Math.floor(Utils.angle(cp, sp, ep));
                if (ep.x < cp.x) { // The calculated angle only covers 0-180 degrees
                    angle = 360 - angle; // so points left of the center are mirrored
                }
                // Example: a raw angle of 0.4 floors to 0. If the touch is slightly left of centre
                // it is mirrored to 360, which is wrapped to 0 here.
                if (angle >= 360)
                    angle = 0;

                angleDashboard.setRealTimeValue(angle);
                DeviceController.getInstance().angleAdjust(angle);
                // Returning false does not consume the event, so the dial's own touch handling
                // still receives it.
                return false;
            }
        });
        addAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int angle = angleDashboard.getRealTimeValue();
                // Wraps 359 up to 0 so the value stays in 0 to 359, as on the touch path.
                if (angle >= 359)
                    angle = 0;
                else angle ++;
                angleDashboard.setRealTimeValue(angle);
                DeviceController.getInstance().angleAdjust(angle);
            }
        });

        reduceAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int angle = angleDashboard.getRealTimeValue();
                // Wraps 0 down to 359.
                if (angle <= 0)
                    angle = 359;
                else angle --;
                angleDashboard.setRealTimeValue(angle);
                DeviceController.getInstance().angleAdjust(angle);
            }
        });
    }

    @Override
    public void initData() {
        mDeviceConfig = (ShadowInfo) getIntent().getSerializableExtra("content");

        // Without the extra, the bars, labels and dial keep their layout defaults.
        if (mDeviceConfig != null) {
            mHorizontalBar.setProgress(mDeviceConfig.horOffset);
            mVerticalBar.setProgress(mDeviceConfig.verOffset);
            // Labels show the offset relative to 128: a stored 128 reads 0, 100 reads -28 and 150
            // reads 22.
            horizontalText.setText(String.valueOf(mDeviceConfig.horOffset - 128));
            verticalText.setText(String.valueOf(mDeviceConfig.verOffset - 128));
            angleDashboard.setRealTimeValue(mDeviceConfig.angle);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label changes here, whether the change comes from the user or from setProgress
        // in initData; nothing is sent until the drag ends.
        switch (seekBar.getId()) {
            case R.id.horizontal_bar:
                horizontalText.setText(String.valueOf(progress - 128));
                break;
            case R.id.vertical_bar:
                verticalText.setText(String.valueOf(progress - 128));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.horizontal_bar:
                // Sends the raw progress, not the value minus 128 shown in the label. The
                // horizontal bar passes false and the vertical bar passes true.
                DeviceController.getInstance().setOffSet(false, progress);
                break;
            case R.id.vertical_bar:
                DeviceController.getInstance().setOffSet(true, progress);
                break;
        }
    }

}
