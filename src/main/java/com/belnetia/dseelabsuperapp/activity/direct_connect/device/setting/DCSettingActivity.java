/*
 * Settings screen for a directly connected device: it reads the device's configuration and shadow
 * data through DeviceManager, shows them in switches and rows, and sends the user's changes
 * through the DeviceController singleton. initView binds the views and attaches listeners.
 * initData then applies the start-up config and chooses the model-specific rows; it uses views
 * found in initView, so it relies on initView having run first. Each onResume, and each
 * pull-to-refresh, calls getDeviceStatus; its callback redraws the screen with refreshView and
 * then calls readShadowInfo, which fills mShadowInfo and stops the refresh spinner. onClick reads
 * the shared mDeviceConfig and mShadowInfo to feed the dialogs and sub-screens.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.core.socket.CmdHelper;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.PlayDuringDialog;
import com.belnetia.dseelabsuperapp.dialog.SpeedDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.info.DCDeviceConfig;
import com.belnetia.dseelabsuperapp.model.info.ShadowInfo;
import com.belnetia.dseelabsuperapp.utils.FileUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.SwitchView;
import com.belnetia.dseelabsuperapp.widget.UserItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DCSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mSafeLayout;
    private SwitchView mSafeSwitch;
    private TextView mTimeSelectorTv;
    private SwitchView mTimeSwitch;
    private UserItem mSpeedLayout;
    private UserItem mMoreStatusLayout;
    private LinearLayout mFourGlayout;
    private UserItem mNetSwitchView;
    private UserItem mModeLayout;
    private UserItem mLightLayout;
    private UserItem mDeviceTimeLayout;
    private UserItem mAngleLayout;
    private UserItem mShadowLayout;
    private SwitchView mHxdSwitch;
    private SwipeRefreshLayout mRefreshLayout;
    private SwitchView mDeviceSwitch;
    private RelativeLayout mBlueToolsLayout;
    private SwitchView mYkqSwitch;
    private RelativeLayout mYkqLayout;
    private UserItem mPlayDuringLayout;
    private UserItem mVoiseLayout;
    /**
     * Latest device config, first taken from the intent extra and then replaced on each successful
     * status read. Because the reply is assigned before its null check, a successful read with
     * null content clears it. While it is null, the shadow, light, volume and more-status rows do
     * nothing when tapped.
     */
    private DCDeviceConfig mDeviceConfig;
    /**
     * Created once and updated field by field on every shadow read, so the last values read stay
     * in place between reads; onClick copies the config angle into it before passing it on.
     */
    private ShadowInfo mShadowInfo = new ShadowInfo();

    @Override
    public void initView() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.dc_setting_view);
        mDeviceSwitch = findViewById(R.id.deviceSwitch);
        mBlueToolsLayout = findViewById(R.id.blueToolsLayout);
        mBlueToolsLayout.setOnClickListener(this);
        mHxdSwitch = findViewById(R.id.hxdSwitch);
        mYkqSwitch = findViewById(R.id.ykqSwitch);
        mYkqLayout = findViewById(R.id.ykqLayout);
        mSafeSwitch = findViewById(R.id.safeSwitch);
        mSafeLayout = findViewById(R.id.safeLayout);
        mPlayDuringLayout = findViewById(R.id.playDuringLayout);
        mPlayDuringLayout.setOnClickListener(this);
        mVoiseLayout = findViewById(R.id.voiseLayout);
        mVoiseLayout.setOnClickListener(this);
        mLightLayout = findViewById(R.id.lightLayout);
        mLightLayout.setOnClickListener(this);
        mSpeedLayout = findViewById(R.id.speedLayout);
        mSpeedLayout.setOnClickListener(this);
        mAngleLayout = findViewById(R.id.angleLayout);
        mAngleLayout.setOnClickListener(this);
        mShadowLayout = findViewById(R.id.shadowLayout);
        mShadowLayout.setOnClickListener(this);
        mModeLayout = findViewById(R.id.modeLayout);
        mModeLayout.setOnClickListener(this);
        mMoreStatusLayout = findViewById(R.id.moreStatusLayout);
        mMoreStatusLayout.setOnClickListener(this);
        mDeviceTimeLayout = findViewById(R.id.deviceTimeLayout);
        mDeviceTimeLayout.setOnClickListener(this);
        mTimeSelectorTv = findViewById(R.id.timeSelectorTv);
        mTimeSelectorTv.setOnClickListener(this);
        mTimeSwitch = findViewById(R.id.timeSwitch);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mFourGlayout = findViewById(R.id.fourGlayout);
        mNetSwitchView = findViewById(R.id.netSwitchLayout);
        // Called last because the listeners refer to views bound above.
        initListener();
    }

    private void initListener() {
        // The controller gets a context here, before any switch can fire a command through it.
        DeviceController.getInstance().initContext(mContext);
        mDeviceSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                // Turning auto-start on needs confirmation: OK sends the command, and Cancel sets
                // the switch back to off. Turning it off sends the command at once, with no
                // dialog.
                if (isSwitch) {
                    final TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(getString(R.string.dl_auto_start_tip),
                            getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                    tipsDialogFragment.showDialog(mContext);
                    tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            tipsDialogFragment.dismiss();
                            mDeviceSwitch.setSwitch(false);
                        }

                        @Override
                        public void onOk() {
                            tipsDialogFragment.dismiss();
                            DeviceController.getInstance().autoStart(true);
                        }
                    });
                } else {
                    DeviceController.getInstance().autoStart(false);
                }
            }
        });
        mHxdSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                // The switch state is passed through unchanged, while refreshView shows this
                // switch as on when the config's healthSwitch is 0.
                DeviceController.getInstance().breathingLamp(isSwitch);
            }
        });
        mYkqSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                // The switch state goes straight to remoteControlDisabled, while refreshView shows
                // this switch as on when romoteControlEnable is 1.
                DeviceController.getInstance().remoteControlDisabled(isSwitch);
            }
        });
        mSafeSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                DeviceController.getInstance().safeEmergencyStop(isSwitch);
            }
        });
        mTimeSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                // Turning timing on sends no command here. It opens the timing screen with the
                // range now shown, which is "09:00-24:00" until a config with timing on replaces
                // it. Turning it off hides the range and closes timing on the device.
                if (isSwitch) {
                    String time = mTimeSelectorTv.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("time", time);
                    startActivitys(DCTimingActivity.class, bundle);
                } else {
                    mTimeSelectorTv.setVisibility(View.INVISIBLE);
                    DeviceController.getInstance().closeTiming();
                }
            }
        });

        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        // A pull re-reads the status. The spinner is cleared only in readShadowInfo's callback,
        // which getDeviceStatus skips when a successful reply carries a null config.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceStatus();
            }
        });

        mNetSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitys(DCNetSwitchActivity.class, null);
            }
        });
    }

    private void readShadowInfo() {
        // Asks the device for its shadow settings and decodes the byte reply into mShadowInfo. The
        // callback always stops the refresh spinner first.
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.ReadShadowInfo, 0, 1, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean success, Object content) {
                mRefreshLayout.setRefreshing(false);
                // A String result is only logged and leaves mShadowInfo unchanged. Any other
                // content is cast to byte[], and indices 0 through 22 are read from it, so the
                // reply must be at least 23 bytes long.
                if (content instanceof String) {
                    LogUtils.e(TAG, "类型错误");
                } else {
                    byte[] buff = (byte[]) content;
                    LogUtils.i(TAG, "  " + new Gson().toJson(buff));
                    // Single-byte fields are passed to the helper with 0x00 as the first byte.
                    // Two-byte fields pass their two buffer bytes in buffer order. One scratch
                    // array is reused, and each field rewrites both of its slots, so no byte
                    // carries over from the field before.
                    byte[] contentByte = new byte[]{0x00, buff[0]};
                    mShadowInfo.horOffset = CmdHelper.byte2ToUnsignedShort(contentByte); //左右偏移量
                    contentByte[0] = 0x00;
                    contentByte[1] = buff[1];
                    mShadowInfo.verOffset = CmdHelper.byte2ToUnsignedShort(contentByte); //上下偏移量
                    // The two mode bytes skip the helper and are stored as raw Java bytes, which
                    // are signed.
                    mShadowInfo.shadowMode = buff[2]; //背影模式
                    mShadowInfo.shadowDebugMode = buff[3]; //背影调试模式
                    // Bytes 4-5 form one two-byte value and byte 6 a single-byte value. From byte
                    // 7 on, eight two-byte values follow: angle then length for right, top, left
                    // and bottom.
                    contentByte[0] = buff[4];
                    contentByte[1] = buff[5];
                    mShadowInfo.njleng = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = 0x00;
                    contentByte[1] = buff[6];
                    mShadowInfo.mhleng = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[7];
                    contentByte[1] = buff[8];
                    mShadowInfo.rightAngle = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[9];
                    contentByte[1] = buff[10];
                    mShadowInfo.rightLen = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[11];
                    contentByte[1] = buff[12];
                    mShadowInfo.topAngle = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[13];
                    contentByte[1] = buff[14];
                    mShadowInfo.topLen = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[15];
                    contentByte[1] = buff[16];
                    mShadowInfo.leftAngle = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[17];
                    contentByte[1] = buff[18];
                    mShadowInfo.leftLen = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[19];
                    contentByte[1] = buff[20];
                    mShadowInfo.bottomAngle = CmdHelper.byte2ToUnsignedShort(contentByte);
                    contentByte[0] = buff[21];
                    contentByte[1] = buff[22];
                    mShadowInfo.bottomLen = CmdHelper.byte2ToUnsignedShort(contentByte);

                    // Logs the decoded object so it can be checked against the raw bytes logged
                    // above.
                    LogUtils.i("DeviceManager", new Gson().toJson(mShadowInfo));
                }
            }
        });
    }

    @Override
    public void initData() {
        // The cast yields null when the intent has no "config" extra. This value is used only
        // until the first status read replaces it.
        mDeviceConfig = (DCDeviceConfig) getIntent().getSerializableExtra("config");
        // This default range is shown until refreshView writes the device's own range. It is also
        // the text handed to the timing screen.
        mTimeSelectorTv.setText("09:00-24:00");
        String deviceName = DeviceManager.getmInstance().getmDeviceName();
        // Only names that contain both "60H" and "4G" get the 4G network entry, and those lose the
        // mode entry. A null name counts as empty, as in refreshView.
        if (deviceName == null) {
            deviceName = "";
        }
        if (deviceName.contains("60H") && deviceName.contains("4G")) {
            mFourGlayout.setVisibility(View.VISIBLE);
            mModeLayout.setVisibility(View.GONE);
        } else {
            mModeLayout.setVisibility(View.VISIBLE);
            mFourGlayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is re-read every time the screen comes back, for example after a sub-screen,
        // so changes made there appear here.
        getDeviceStatus();
    }

    private void getDeviceStatus() {
        DeviceManager.getmInstance().getDeviceStatus(new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean success, Object content) {
                // On failure the previous config is kept and a toast is shown, but the shadow read
                // still runs. On success with null content a toast is shown and the method returns
                // before readShadowInfo.
                if (success) {
                    mDeviceConfig = (DCDeviceConfig) content;
                    if (mDeviceConfig == null) {
                        ToastUtil.show(getString(R.string.dl_device_exception));
                        return;
                    }
                    refreshView(mDeviceConfig);
                } else {
                    ToastUtil.show(getString(R.string.dl_device_exception));
                }
                readShadowInfo();
            }
        });
    }

    private void refreshView(DCDeviceConfig config) {
        if (config == null) {
            return;
        }
        // Each switch is on only for one exact value, so 0, -1 or any other value shows it as off.
        mDeviceSwitch.setSwitch(config.autoStart == 1); //开机自动启动模式
        mHxdSwitch.setSwitch(config.healthSwitch == 0); //呼吸灯模式
        mYkqSwitch.setSwitch(config.romoteControlEnable == 1); //遥控器
        boolean isTimingOn = config.timingStatus == 1 ? true : false;
        mTimeSwitch.setSwitch(isTimingOn); //定时开关
        if (isTimingOn) {
            String startTime = config.startTime;
            // Drops the seconds from an "HH:mm:ss" time: "09:00:00" has length 8 and its last ':'
            // at index 5, giving "09:00". Strings shorter than 6 characters, such as "09:00", are
            // kept as they are.
            if (startTime.length() >= 6) {
                startTime = startTime.substring(0, startTime.lastIndexOf(":"));
            }
            String endTime = config.endTime;
            if (endTime.length() >= 6) {
                endTime = endTime.substring(0, endTime.lastIndexOf(":"));
            }
            mTimeSelectorTv.setText(startTime + "-" + endTime);
            mTimeSelectorTv.setVisibility(View.VISIBLE);
        } else {
            mTimeSelectorTv.setVisibility(View.INVISIBLE);
        }
        mSafeSwitch.setSwitch(config.safeStop == 1); //紧急停止

        // The label comes from PlayDuringDialog, so this row and the play-duration dialog use the
        // same text.
        mPlayDuringLayout.setContent(PlayDuringDialog.getDuringText(config.materialDuring));
        mVoiseLayout.setContent(String.valueOf(config.volume));
        mLightLayout.setContent(String.valueOf(config.light));

        // Speed codes 0, 1 and 2 map to the normal, slow and fast labels. Any other code hides the
        // row, and -1 also hides its divider below.
        if (config.speed == 0) {
            mSpeedLayout.setContent(getString(R.string.dl_speed_normal));
        } else if (config.speed == 1) {
            mSpeedLayout.setContent(getString(R.string.dl_speed_slow));
        } else if (config.speed == 2) {
            mSpeedLayout.setContent(getString(R.string.dl_speed_fast));
        } else {
            mSpeedLayout.setVisibility(View.GONE);
        }
        String deviceName = DeviceManager.getmInstance().getmDeviceName();
        if (deviceName == null) {
            deviceName = "";
        }
        // A name containing any of these three model tags shows the Bluetooth and volume rows. Any
        // other name, including an empty one, hides both rows and their divider lines.
        if (deviceName.contains("60H") || deviceName.contains("78H") || deviceName.contains("100H")) {
            mBlueToolsLayout.setVisibility(View.VISIBLE);
            mVoiseLayout.setVisibility(View.VISIBLE);
        } else {
            mBlueToolsLayout.setVisibility(View.GONE);
            mVoiseLayout.setVisibility(View.GONE);
            findViewById(R.id.blueToolsLine).setVisibility(View.GONE);
            findViewById(R.id.voiceLine).setVisibility(View.GONE);
        }
        // A value of -1 hides the row and its divider. These rows are only ever hidden, never made
        // visible again, so a later config with a real value does not bring them back while the
        // screen lives. The speed row behaves the same way.
        if (config.safeStop == -1) {
            mSafeLayout.setVisibility(View.GONE);
            findViewById(R.id.safeStopLine).setVisibility(View.GONE);
        }
        if (config.romoteControlEnable == -1) {
            mYkqLayout.setVisibility(View.GONE);
            findViewById(R.id.ykqLine).setVisibility(View.GONE);
        }
        if (config.materialDuring == -1) {
            mPlayDuringLayout.setVisibility(View.GONE);
            findViewById(R.id.duringLine).setVisibility(View.GONE);
        }
        if (config.speed == -1) {
            mSpeedLayout.setVisibility(View.GONE);
            findViewById(R.id.speedLine).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows that need a loaded config return silently when mDeviceConfig is null, so a tap
        // before the first successful read does nothing.
        switch (v.getId()) {
            case R.id.modeLayout: {
                startActivitys(DCModeSwitchActivity.class, null);
                break;
            }
            case R.id.angleLayout: {
                Bundle bundle = new Bundle();
                // This sends whatever shadow info is held. Before the first successful read that
                // is the freshly constructed object. The angle comes from the latest device config.
                if (mDeviceConfig != null) mShadowInfo.angle = mDeviceConfig.angle;
                bundle.putSerializable("content", mShadowInfo);
                startActivitys(DCDeviceAngleActivity.class, bundle);
                break;
            }
            // Unlike the angle row, this row sends nothing until a config is loaded, because the
            // angle must come from it.
            case R.id.shadowLayout: {
                if (mDeviceConfig == null) {
                    return;
                }
                mShadowInfo.angle = mDeviceConfig.angle;
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", mShadowInfo);
                startActivitys(DCShadowActivity.class, bundle);
                break;
            }
            case R.id.lightLayout: {
                if (mDeviceConfig == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Light and volume share one screen: type 1 comes from the light row and type 0
                // from the volume row, and "size" is the current value taken from the config.
                bundle.putInt("type", 1);
                bundle.putInt("size", mDeviceConfig.light);
                startActivitys(DCVoiceLightActivity.class, bundle);
                break;
            }
            case R.id.voiseLayout: {
                if (mDeviceConfig == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putInt("size", mDeviceConfig.volume);
                startActivitys(DCVoiceLightActivity.class, bundle);
                break;
            }
            case R.id.speedLayout: {
                // The dialog starts from the label now shown. Its result must be "index@label":
                // for "2@label", the label part is shown on the row and 2 is sent as the speed
                // index. Content without '@' or without a number before it would throw here. The
                // row is updated before the command is sent, and no reply is checked.
                String speed = mSpeedLayout.getContent();
                final SpeedDialogFragment speedDialogFragment = new SpeedDialogFragment(speed);
                speedDialogFragment.showDialog(mContext);
                speedDialogFragment.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T content) {
                        speedDialogFragment.dismiss();
                        String str = (String) content;
                        mSpeedLayout.setContent(str.split("@")[1]);
                        int index = Integer.valueOf(str.split("@")[0]);
                        DeviceController.getInstance().speedAdjust(index);
                    }

                    @Override
                    public void cancel() {
                        speedDialogFragment.dismiss();
                    }
                });
                break;
            }
            case R.id.playDuringLayout: {
                // Works like the speed row. The dialog returns "number@label", the label is shown,
                // and the number is sent as the play duration.
                String currenTime = mPlayDuringLayout.getContent();
                final PlayDuringDialog dialog = new PlayDuringDialog(currenTime);
                dialog.showDialog(mContext);
                dialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T content) {
                        dialog.dismiss();
                        String str = (String) content;
                        mPlayDuringLayout.setContent(str.split("@")[1]);
                        int during = Integer.valueOf(str.split("@")[0]);
                        DeviceController.getInstance().setPlayDuring(during);
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
                break;
            }
            case R.id.deviceTimeLayout: {
                startActivitys(DCDeviceTimeActivity.class, null);
                break;
            }
            // Tapping the shown range opens the timing screen in the same way as turning the
            // timing switch on.
            case R.id.timeSelectorTv: {
                String time = mTimeSelectorTv.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("time", time);
                startActivitys(DCTimingActivity.class, bundle);
                break;
            }
            case R.id.moreStatusLayout: {
                if (mDeviceConfig == null) {
                    return;
                }

                // Each line is "label:<two tabs>value". The stored space value is formatted by
                // FileUtils.getFileSize, and the rate line is always "1M". The list is sent to the
                // status screen as a JSON array of strings.
                List<String> statusLines = new ArrayList<>();
                statusLines.add(getString(R.string.dl_device_remain_storage) + ":\t\t" + FileUtils.getFileSize(mDeviceConfig.space));
                statusLines.add(getString(R.string.dl_device_base_version) + ":\t\t" + mDeviceConfig.dbVersion);
                statusLines.add(getString(R.string.dl_device_core_version_long) + ":\t\t" + mDeviceConfig.coreVersion);
                statusLines.add(getString(R.string.dl_device_fpga_version) + ":\t\t" + mDeviceConfig.fpgaVersion);
                String modeName = DeviceManager.getmInstance().getmDeviceName();
                // For names like "A_B_C" the mode shown is the second segment, "B". Names without
                // "_" are shown whole, and a null name as empty.
                if (modeName == null) {
                    modeName = "";
                }
                if (modeName.contains("_")) {
                    modeName = modeName.split("_")[1];
                }
                statusLines.add(getString(R.string.dl_device_mode) + ":\t\t" + modeName);
                // The IP address comes from DeviceManager, not from the device config.
                statusLines.add(getString(R.string.dl_device_status_ip) + ":\t\t" + DeviceManager.getmInstance().getDeviceIPAddr());
                statusLines.add(getString(R.string.dl_device_rate) + ":\t\t1M");

                Bundle bundle = new Bundle();
                bundle.putString("content", new Gson().toJson(statusLines));
                startActivitys(DCMoreStatusActivity.class, bundle);
                break;
            }
            case R.id.blueToolsLayout: {
                // Opens the Bluetooth list. This row is visible only for the model tags checked in
                // refreshView.
                startActivitys(DCBtListActivity.class, null);
                break;
            }
        }
    }
}
