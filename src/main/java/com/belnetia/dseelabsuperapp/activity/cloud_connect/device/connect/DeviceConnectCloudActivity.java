/*
 * Shows the steps for connecting a device to the cloud and then hands off to the direct-connect
 * screen. initData reads the device name from the launching intent's "name" extra and fills four
 * description rows from one multi-line string resource. The step button forwards that name, with
 * type 0, to DCApConnectActivity.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.device.DCApConnectActivity;

/**
 * 设备连接云端
 */
public class DeviceConnectCloudActivity extends BaseActivity implements View.OnClickListener {


    private String mDeviceName;
    private Button mStepBtn;
    private TextView mItemDesc1,mItemDesc2,mItemDesc3,mItemDesc4;

    @Override
    public void initView() {
        setContentView(R.layout.device_connect_cloud_view);
        mStepBtn = findViewById(R.id.stepBtn);
        mStepBtn.setOnClickListener(this);
        mItemDesc1 = findViewById(R.id.itemDesc1);
        mItemDesc2 = findViewById(R.id.itemDesc2);
        mItemDesc3 = findViewById(R.id.itemDesc3);
        mItemDesc4 = findViewById(R.id.itemDesc4);
    }

    @Override
    public void initData() {
        getIntenWifiName();

        String [] recognizeModeArr = getString(R.string.dl_recognize_mode).split("\n");
        mItemDesc1.setText(recognizeModeArr[0]);
        mItemDesc2.setText(recognizeModeArr[1]+"\n"+recognizeModeArr[2]);
        mItemDesc3.setText(recognizeModeArr[3]);
        mItemDesc4.setText(recognizeModeArr[4]);
    }


    private void getIntenWifiName() {
        Intent intent = getIntent();
        // This is null when the caller sent no "name" extra, and the null is passed on unchanged
        // in the step bundle.
        mDeviceName = intent.getStringExtra("name");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stepBtn) {
            /**
             * 跳转Direct_connect
             */
            Bundle bundle = new Bundle();
            bundle.putString("name", mDeviceName);
            bundle.putInt("type", 0);
            startActivitys(DCApConnectActivity.class, bundle);
        }
    }
}
