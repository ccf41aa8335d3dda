/*
 * Screen for switching the device's working mode. It asks DeviceManager whether the device is in
 * STA mode: if so it shows the AP panel (a server-area picker and a confirm button), otherwise the
 * STA panel (a Wi-Fi picker and a password field). Every click goes to onClick. The AP confirm
 * sends setModeToAp, the area picker sends an index to severAreaSwitch, and the STA confirm sends
 * the chosen Wi-Fi and password through DeviceManager.sendWifi. The Wi-Fi names come from a
 * background thread that reads WifiManager's scan results and hands them to sHandler on the main
 * thread, which then opens the picker.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.ListDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式切换页面
 */
public class DCModeSwitchActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitle mBaseTitle;
    private Button mConfirmBtn;

    private LinearLayout mApModeLayout;
    private TextView mSeverUrlSpinner;
    /**
     * Display names of the server areas. A name's position in this list is the index sent to
     * severAreaSwitch, so the add order in initData fixes the indices: mainland 0, Singapore 1,
     * Europe 2.
     */
    private List<String> mSeverAreaAdapter = new ArrayList<>();//服务器区域列表
    /**
     * SSIDs offered in the Wi-Fi picker. The list lives as long as the activity; each new scan
     * only appends names not already in it.
     */
    private List<String> mWifiNameAdapter = new ArrayList<>();//wifi名字列表
    private TextView mWifiNameSpinner;
    /**
     * SSID picked in the Wi-Fi dialog. It stays null until the user picks one, and the STA confirm
     * rejects an empty value.
     */
    private String mWifiName;
    private EditText mWifiPswEdit;
    private Button mStaConfirmBtn;
    private LinearLayout mStaModeLayout;

    @Override
    public void initData() {
        // Each panel offers the mode the device is not in: a device in STA mode sees the switch to
        // AP, any other device sees the switch to STA.
        if (DeviceManager.getmInstance().isStaMode()) {
            mApModeLayout.setVisibility(View.VISIBLE);
            mStaModeLayout.setVisibility(View.GONE);
        } else {
            mApModeLayout.setVisibility(View.GONE);
            mStaModeLayout.setVisibility(View.VISIBLE);
        }

        mSeverAreaAdapter.add(getString(R.string.dl_chinese_mainland));
        mSeverAreaAdapter.add(getString(R.string.dl_singapore));
        mSeverAreaAdapter.add(getString(R.string.dl_europe));
        // The label shows the first area, but no severAreaSwitch is sent for it. The device only
        // receives an area when the user picks one.
        String defaultUrl = mSeverAreaAdapter.get(0);
        mSeverUrlSpinner.setText(defaultUrl);
    }

    @Override
    public void initView() {
        setContentView(R.layout.dc_mode_switch_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mConfirmBtn = findViewById(R.id.confirmBtn);
        mConfirmBtn.setOnClickListener(this);

        mApModeLayout = findViewById(R.id.apModeLayout);
        mSeverUrlSpinner = findViewById(R.id.severUrlSpinner);
        mWifiNameSpinner = findViewById(R.id.wifiNameSpinner);
        mSeverUrlSpinner.setOnClickListener(this);
        mWifiNameSpinner.setOnClickListener(this);

        mWifiPswEdit = findViewById(R.id.wifiPswEdit);
        mStaConfirmBtn = findViewById(R.id.staConfirmBtn);
        mStaConfirmBtn.setOnClickListener(this);

        mStaModeLayout = findViewById(R.id.staModeLayout);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.confirmBtn:
                String negativeText = getString(R.string.dl_cancel);
                String positiveText = getString(R.string.dl_confirm);
                String content = getString(R.string.switch_to_ap_mode);
                final TipsDialogFragment dialogFragment = new TipsDialogFragment(content, negativeText, positiveText);
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        // setModeToAp takes no callback here. The screen returns to device details
                        // and shows success right after sending, without waiting for any reply.
                        DeviceController.getInstance().setModeToAp();
                        dialogFragment.dismiss();
                        AppManager.backDCDeviceDetailsActivity();
                        ToastUtil.show(getString(R.string.dl_switch_success));
                    }
                });
                break;
            case R.id.severUrlSpinner:
                ListDialogFragment listDialogFragment = new ListDialogFragment(getString(R.string.please_selector), mSeverAreaAdapter);
                listDialogFragment.showDialog(mContext);
                listDialogFragment.setOnDialogListener(new ListDialogFragment.OnClickItemDialogListener() {
                    @Override
                    public void onItemClick(String name) {
                        mSeverUrlSpinner.setText(name);
                        // Maps the picked name back to its index by comparing it with every entry.
                        // For example, picking the third label sends severAreaSwitch(2).
                        for (int i = 0; i < mSeverAreaAdapter.size(); i++) {
                            if (mSeverAreaAdapter.get(i).equals(name)) {
                                DeviceController.getInstance().severAreaSwitch(i);
                            }
                        }
                    }
                });
                break;
            case R.id.wifiNameSpinner:
                getWifiList();
                break;
            case R.id.staConfirmBtn:
                final String password = mWifiPswEdit.getText().toString();
                // A Wi-Fi must be chosen from the list, and only an empty password is rejected
                // here. Unlike the hotspot password, there is no length rule.
                if (TextUtils.isEmpty(mWifiName)) {
                    ToastUtil.show(getString(R.string.please_selector));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getString(R.string.dl_input_wifi_password));
                    return;
                }
                final TipsDialogFragment staDialogFragment = new TipsDialogFragment(getString(R.string.switch_to_sta_mode), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                staDialogFragment.showDialog(mContext);
                staDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        staDialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        staDialogFragment.dismiss();
                        // On success the direct connection is dropped before returning to device
                        // details. On failure the user stays on this screen with the values still
                        // entered.
                        DeviceManager.getmInstance().sendWifi((byte) 0x12, mWifiName, password, new DeviceManager.OnDoingListener() {
                            @Override
                            public void onListener(boolean isSuc, Object obj) {
                                if (!isSuc) {
                                    ToastUtil.show(getString(R.string.dl_switch_fail));
                                    return;
                                }
                                DeviceManager.getmInstance().disConnect();
                                AppManager.backDCDeviceDetailsActivity();
                                ToastUtil.show(getString(R.string.dl_switch_success));
                            }
                        });

                    }
                });
                break;
        }
    }

    /**
     * This handler is created while the activity is being built on the main thread, so
     * handleMessage runs there and may touch views. It receives the scan list posted by
     * getWifiList.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<ScanResult> results = (List<ScanResult>) msg.obj;
            // A null list opens no dialog. An empty list still opens the picker, showing whatever
            // SSIDs earlier scans left.
            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    String ssid = results.get(i).SSID;
                    // Blank SSIDs, such as hidden networks, are skipped. A name seen from several
                    // access points is added only once.
                    if (!TextUtils.isEmpty(ssid)) {
                        if (!mWifiNameAdapter.contains(ssid)) {
                            mWifiNameAdapter.add(ssid);
                        }
                    }
                }
                ListDialogFragment listDialogFragment = new ListDialogFragment(getString(R.string.please_selector), mWifiNameAdapter);
                listDialogFragment.showDialog(mContext);
                listDialogFragment.setOnDialogListener(new ListDialogFragment.OnClickItemDialogListener() {
                    @Override
                    public void onItemClick(String name) {
                        mWifiName = name;
                        mWifiNameSpinner.setText(name);
                    }
                });
            }
        }
    };

    /**
     * Reads the Wi-Fi service's stored scan results on a new thread and posts them to sHandler. No
     * new scan is started, so the list holds whatever the system last found.
     */
    private void getWifiList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Wi-Fi service is taken from the application context rather than from this
                // activity's context.
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                List<ScanResult> results = wifiManager.getScanResults();
                Message msg = sHandler.obtainMessage();
                msg.obj = results;
                msg.what = 0;
                sHandler.sendMessage(msg);
            }
        }).start();
    }
}
