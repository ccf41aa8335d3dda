/*
 * Asks the user whether the mode switch succeeded. Success returns to the home screen. Failure
 * asks in a confirm dialog whether to switch again, and on confirm opens NetCheckActivity with the
 * device Wi-Fi name from the DeviceManager singleton as its "name" extra.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;

/**
 * 切换模式结果
 */
public class SwitchResultActivity extends BaseActivity implements View.OnClickListener {


    private Button mSwitchSuccessBtn,mSwitchFailBtn;

    @Override
    public void initView() {
        setContentView(R.layout.switch_result_view);
        mSwitchSuccessBtn = findViewById(R.id.switchSuccessBtn);
        mSwitchSuccessBtn.setOnClickListener(this);
        mSwitchFailBtn = findViewById(R.id.switchFailBtn);
        mSwitchFailBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switchSuccessBtn) {
            /*switchSuccessBtn*/
            AppManager.backHomeActivity();

        } else if (id == R.id.switchFailBtn) {
            /*switchFailBtn*/
            TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(getString(R.string.dl_switch_again), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
            // Cancel only dismisses the dialog and keeps this screen open, so the user can still
            // choose success.
            tipsDialogFragment.showDialog(mContext);
            tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                @Override
                public void onCancel() {
                    tipsDialogFragment.dismiss();
                }

                @Override
                public void onOk() {
                    tipsDialogFragment.dismiss();

                    // The name is read when OK is tapped, not when the screen opened, so it is
                    // whatever DeviceManager holds at that moment; NetCheckActivity forwards it as
                    // the serial for the cloud-connect steps.
                    String deviceName = DeviceManager.getmInstance().getDeviceWifiName();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", deviceName);

                    startActivitys(NetCheckActivity.class, bundle);
                }
            });

        }

    }
}
