/*
 * Asks whether the device shows as online after a direct connection. Online returns to the home
 * screen through AppManager. Offline passes the serial from the "name" extra to
 * DeviceConnectCloudActivity, which begins the cloud-connect steps.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.AppManager;

/**
 * 直连设备在线检测
 */
public class NetCheckActivity extends BaseActivity implements View.OnClickListener {

    private Button mOnLineBtn,mOffLineBtn;
    private String mDeviceSn;

    @Override
    public void initView() {
        setContentView(R.layout.net_check_view);
        mOnLineBtn = findViewById(R.id.onLineBtn);
        mOnLineBtn.setOnClickListener(this);
        mOffLineBtn = findViewById(R.id.offLineBtn);
        mOffLineBtn.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Read in initData, which runs before any click can reach onClick; it is null if the
        // caller sent no "name" extra.
        mDeviceSn = getIntent().getStringExtra("name");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.onLineBtn) {
            /*onLineBtn*/
            AppManager.backHomeActivity();

        } else if (id == R.id.offLineBtn) {
            /*offLineBtn*/
            Bundle bundle = new Bundle();
            // The String is stored with putSerializable, yet DeviceConnectCloudActivity can still
            // read it with getStringExtra("name").
            bundle.putSerializable("name", mDeviceSn);
            startActivitys(DeviceConnectCloudActivity.class, bundle);
        }
    }
}
