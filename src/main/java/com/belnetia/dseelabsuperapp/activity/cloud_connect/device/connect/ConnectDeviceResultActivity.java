/*
 * Shows the result screen of device network setup, with a single step button that opens
 * DeviceConnectWifiActivity, where the user chooses a Wi-Fi network and password for the device.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect;

import android.view.View;
import android.widget.Button;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;

/**
 * 设备配网结果
 */
public class ConnectDeviceResultActivity extends BaseActivity implements View.OnClickListener {

    private Button mStepBtn;

    @Override
    public void initView() {
        setContentView(R.layout.device_connect_result_view);
        mStepBtn = findViewById(R.id.stepBtn);
        mStepBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stepBtn) {
            // No extras are passed because the Wi-Fi screen collects all of its own input.
            startActivitys(DeviceConnectWifiActivity.class, null);
        }
    }
}
