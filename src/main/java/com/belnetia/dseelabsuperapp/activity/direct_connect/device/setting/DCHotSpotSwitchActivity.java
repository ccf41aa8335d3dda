/*
 * Screen for the device hotspot, with an on/off switch, the hotspot name and a field for a new
 * hotspot password. The caller passes the current state as the boolean extra "status", and that
 * value sets the switch's starting position. Every switch flip and every password submit first
 * asks for confirmation in a TipsDialogFragment. Only on OK is the command sent: the switch goes
 * through DeviceController and the password through DeviceManager. initData uses views that
 * initView looks up, so initView must have run first.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.SwitchView;

/**
 * 热点开关界面
 */
public class DCHotSpotSwitchActivity extends BaseActivity {
    private BaseTitle mBaseTitle;
    private RelativeLayout mFourGlayout;
    private TextView mWifiNameEdit;
    private EditText mWifiPswEdit;
    private Button mConfirmBtn;

    private SwitchView mHotSpotSwitch;
    /**
     * Hotspot state read from the "status" extra; it is false when the extra is absent.
     */
    private boolean mStatus;

    @Override
    public void initData() {
        mStatus = getIntent().getBooleanExtra("status", false);
        // Set before the listener below is attached, so setting the starting state cannot open a
        // confirmation dialog.
        mHotSpotSwitch.setSwitch(mStatus);
        String deviceName = DeviceManager.getmInstance().getmDeviceName();//热点名字
        // The name field shows DeviceManager's device name. Nothing on this screen sends a new
        // name; only the password is submitted.
        mWifiNameEdit.setText(deviceName);

        mHotSpotSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(final boolean isOn) {
                // isOn is the switch's new position. Each branch asks for confirmation, and on
                // cancel it sets the switch back to where it was.
                if (isOn) {
                    String content = mContext.getString(R.string.dl_open_hot_spot_confirm_app);
                    String negativeText = mContext.getString(R.string.dl_cancel);
                    String positiveText = mContext.getString(R.string.dl_confirm);
                    final TipsDialogFragment dialogFragment = new TipsDialogFragment(content, negativeText, positiveText);
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            // The user declined to turn the hotspot on, so the switch is moved
                            // back to off.
                            mHotSpotSwitch.setSwitch(false);
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            dialogFragment.dismiss();
                            // isOn is always true in this branch, so this enables the hotspot.
                            DeviceController.getInstance().setHotSport(isOn);
                        }
                    });
                } else {
                    String content = mContext.getString(R.string.dl_close_hot_spot_confirm);
                    String negativeText = mContext.getString(R.string.dl_cancel);
                    String positiveText = mContext.getString(R.string.dl_confirm);
                    final TipsDialogFragment dialogFragment = new TipsDialogFragment(content, negativeText, positiveText);
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            // The user declined to turn the hotspot off, so the switch is moved
                            // back to on.
                            mHotSpotSwitch.setSwitch(true);
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            // Sends false before dismissing. The on branch dismisses first, and
                            // this order does not change what is sent.
                            DeviceController.getInstance().setHotSport(false);
                            dialogFragment.dismiss();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void initView() {
        setContentView(R.layout.dc_hot_spot_switch_view);
        mBaseTitle = findViewById(R.id.baseTitle);

        // The hotspot switch uses the fourGSwitch id in this layout.
        mHotSpotSwitch = findViewById(R.id.fourGSwitch);
        mFourGlayout = findViewById(R.id.fourGlayout);

        mWifiNameEdit = findViewById(R.id.wifiNameEdit);
        mWifiPswEdit = findViewById(R.id.wifiPswEdit);
        mConfirmBtn = findViewById(R.id.confirmBtn);

        //确定
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String psw = mWifiPswEdit.getText().toString();
                // Only the length is checked: exactly 8 characters, so both 7 and 9 characters get
                // a toast and nothing is sent. The text is read once and captured as final, so
                // edits made while the dialog is open do not change what is sent.
                if (psw.length() != 8) {
                    ToastUtil.show(getString(R.string.dl_enter_device_password));
                    return;
                }
                String content =  mContext.getString(R.string.dl_change_password_confirm);
                String negativeText = mContext.getString(R.string.dl_cancel);
                String positiveText = mContext.getString(R.string.dl_confirm);
                final TipsDialogFragment dialogFragment = new TipsDialogFragment(content, negativeText, positiveText);
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        dialogFragment.dismiss();
                        // The result arrives through OnDoingListener. isSuc picks the success or
                        // failure toast, and obj is not used.
                        DeviceManager.getmInstance().editDeviceHotSpotPsw(psw, new DeviceManager.OnDoingListener() {
                            @Override
                            public void onListener(boolean isSuc, Object obj) {
                                if (isSuc){
                                    ToastUtil.show(getString(R.string.dl_setting_success));
                                }else{
                                    ToastUtil.show(getString(R.string.dl_setting_fail));
                                }
                            }
                        });
                    }
                });

            }
        });

    }

}
