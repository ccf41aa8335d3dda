/*
 * Lets the user choose between two ways of connecting to a device, and asks for location
 * permission first if it is missing. One multi-line string resource is split into lines that fill
 * six description views. Each button either opens its connect screen directly or asks for location
 * permission, using a request code that records which button was pressed. The permission callback
 * checks the permission again and, if it is now held, opens the screen for that request code and
 * closes this one.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;

public class DCDeviceModeActivity extends BaseActivity implements View.OnClickListener {
    private Button mApBtn;
    private Button mStaBtn;
    private TextView mDescTv1;
    private TextView mDescTv2;
    private TextView mDescTv3;
    private TextView mDescTv4;
    private TextView mDescTv5;
    private TextView mDescTv6;

    @Override
    public void initView() {
        setContentView(R.layout.dc_connect_device_view);
        mApBtn = findViewById(R.id.apBtn);
        mApBtn.setOnClickListener(this);
        mStaBtn = findViewById(R.id.staBtn);
        mStaBtn.setOnClickListener(this);
        mDescTv1 = findViewById(R.id.descTv1);
        mDescTv2 = findViewById(R.id.descTv2);
        mDescTv3 = findViewById(R.id.descTv3);
        mDescTv4 = findViewById(R.id.descTv4);
        mDescTv5 = findViewById(R.id.descTv5);
        mDescTv6 = findViewById(R.id.descTv6);
    }

    @Override
    public void initData() {
        String descStr = getString(R.string.dl_recognize_mode_long);
        String[] split = descStr.split("\n");
        mDescTv1.setText(split[0]);
        mDescTv2.setText(split[1] + "\n" + split[2]);
        mDescTv3.setText(split[3]);
        mDescTv4.setText(split[4]);
        mDescTv5.setText(split[5]);
        mDescTv6.setText(split[6]);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // The permission is checked on every click, so a grant made in system settings is picked
        // up without reopening the screen.
        boolean hasPermission = PermissionUtils.checkPermission(mContext, PermissionUtils.LOCATION_PERMISSIONS);
        switch (v.getId()) {
            case R.id.apBtn:
                if (hasPermission) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    startActivitys(DCApConnectActivity.class, bundle);
                } else {
                    // Request code 0 marks the AP button and 1 marks the STA button; the
                    // permission callback uses this code to pick the screen to open.
                    PermissionUtils.applyPermission(this, 0, PermissionUtils.LOCATION_PERMISSIONS);
                }
                break;
            case R.id.staBtn:
                if (hasPermission) {
                    startActivitys(DCStaSearchActivity.class, null);
                } else {
                    PermissionUtils.applyPermission(this, 1, PermissionUtils.LOCATION_PERMISSIONS);
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission state is read again rather than taken from grantResults. If the
        // permission is still missing, nothing happens and this screen stays open.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermission = PermissionUtils.checkPermission(mContext, PermissionUtils.LOCATION_PERMISSIONS);
        if (!hasPermission) return;
        // Any request code other than 0 takes the STA branch. Unlike a click that already has
        // permission, this path also finishes this screen.
        if (requestCode == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            startActivitys(DCApConnectActivity.class, bundle);
            finish();
        } else {
            startActivitys(DCStaSearchActivity.class, null);
            finish();
        }
    }
}
