/*
 * Shows the device's current time as the string the device returns and lets the user calibrate it.
 * initData requests the time. The calibrate button calls calibrationTime and, only on success,
 * calls initData again so the label shows the time read back after calibration.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;

public class DCDeviceTimeActivity extends BaseActivity {

    private TextView mCurrentTimeTv;

    private Button mCalibrationBtn;

    @Override
    public void initView() {
        setContentView(R.layout.dc_device_time_view);
        mCurrentTimeTv = findViewById(R.id.currentTimeTv);
        mCalibrationBtn = findViewById(R.id.calibrationBtn);
        mCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed calibration leaves the shown time unchanged.
                DeviceManager.getmInstance().calibrationTime(new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean success, Object obj) {
                        if (success)
                            initData();
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.GetDeviceTime,0,1, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean success, Object obj) {
                if (success) {
                    String str = (String) obj;
                    // The reply is shown as it comes; on failure the label keeps its previous
                    // text.
                    mCurrentTimeTv.setText(str);
                }
            }
        });
    }
}
