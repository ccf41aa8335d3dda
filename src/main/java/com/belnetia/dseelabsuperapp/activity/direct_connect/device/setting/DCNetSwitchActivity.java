/*
 * Network settings screen with a 4G switch, an entry to the mode-switch screen and an entry to the
 * hotspot screen. On each onResume it asks DeviceManager for the device status. When the reply
 * succeeds with a config, it stores the config and sets the 4G switch from it; the stored config
 * also supplies the hotspot state passed to DCHotSpotSwitchActivity. Turning 4G on is sent at
 * once. Turning it off is confirmed first in STA mode and refused in any other mode.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.info.DCDeviceConfig;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.SwitchView;
import com.belnetia.dseelabsuperapp.widget.UserItem;

/**
 * 网络开关界面
 */
public class DCNetSwitchActivity extends BaseActivity implements View.OnClickListener {
    private UserItem mModeLayout;
    private SwitchView mFourGSwitch;
    private LinearLayout mFourGlayout;
    private UserItem mDeviceHotSpotLayout;
    /**
     * Last config returned by getDeviceStatus. It is null until the first successful reply and is
     * replaced on every resume.
     */
    private DCDeviceConfig mDeviceConfig;
    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.dc_net_switch_view);
        mModeLayout = findViewById(R.id.modeLayout);
        mModeLayout.setOnClickListener(this);
        mFourGSwitch = findViewById(R.id.fourGSwitch);
        mFourGlayout = findViewById(R.id.fourGlayout);
        mDeviceHotSpotLayout = findViewById(R.id.deviceHotSpotLayout);
        initListener();
    }


    private void initListener() {
        mFourGSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(final boolean isOn) {
                // In STA mode, 4G may be turned off after confirmation. In any other mode the off
                // command is never sent, and both dialog buttons put the switch back on.
                if(DeviceManager.getmInstance().isStaMode()){
                    if(isOn){
                        DeviceController.getInstance().fourGSwitch(true);
                    }else{
                        String content = mContext.getString(R.string.dl_close_4g_confirm);
                        String negativeText = mContext.getString(R.string.dl_cancel);
                        String positiveText = mContext.getString(R.string.dl_confirm);
                        final TipsDialogFragment dialogFragment = new TipsDialogFragment(content, negativeText, positiveText);
                        dialogFragment.showDialog(mContext);
                        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                mFourGSwitch.setSwitch(true);
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onOk() {
                                dialogFragment.dismiss();
                                DeviceController.getInstance().fourGSwitch(false);
                            }
                        });
                    }
                }else{
                    if(isOn){
                        DeviceController.getInstance().fourGSwitch(true);
                    }else{
                        String content = mContext.getString(R.string.dl_forbidden_close_4g);
                        String negativeText = mContext.getString(R.string.dl_cancel);
                        String positiveText = mContext.getString(R.string.dl_confirm);
                        final TipsDialogFragment dialogFragment = new TipsDialogFragment(content, negativeText, positiveText);
                        dialogFragment.showDialog(mContext);
                        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                mFourGSwitch.setSwitch(true);
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onOk() {
                                // OK only acknowledges the refusal, so it also puts the switch
                                // back on.
                                mFourGSwitch.setSwitch(true);
                                dialogFragment.dismiss();
                            }
                        });
                    }
                }

            }
        });


        mDeviceHotSpotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes "on" only when a config is loaded and hotPointSwitch is 1. Before the
                // first status reply, or for any other value, the hotspot screen opens with its
                // switch off.
                bundle.putBoolean("status", mDeviceConfig != null && mDeviceConfig.hotPointSwitch == 1);

                startActivitys(DCHotSpotSwitchActivity.class,bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        // Fetching again on every resume means that coming back from the hotspot or mode screen
        // reads the device state again.
        super.onResume();
        getDeviceStatus();
    }

    /**
     * 获取设备信息
     */
    private void getDeviceStatus() {
        DeviceManager.getmInstance().getDeviceStatus(new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isSuc, Object obj) {
                if(isSuc){
                    mDeviceConfig = (DCDeviceConfig) obj;
                    // A success with a null object gets the same toast as a failure, and
                    // mDeviceConfig is left null.
                    if(mDeviceConfig==null){
                        ToastUtil.show(getString(R.string.dl_device_exception));
                    }else {
                        refreshView(mDeviceConfig);
                    }
                }else {
                    ToastUtil.show(getString(R.string.dl_device_exception));
                }
            }
        });
    }


    /**
     * 刷新UI
     */
    private void refreshView(DCDeviceConfig config) {
        if (config == null) return;
        // Only the 4G state is shown from the config: 1 means on, and any other value means off.
        mFourGSwitch.setSwitch(config.fourGSwitch == 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.modeLayout://模式切换
                // Opened with no extras, because DCModeSwitchActivity reads the mode from
                // DeviceManager itself.
                startActivitys(DCModeSwitchActivity.class, null);
                break;

        }
    }
}
