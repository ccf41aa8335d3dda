/*
 * Lets the user pick a Wi-Fi network from the phone's scan results, enter its password and send
 * both to the device. Tapping the name field reads the scan results on a worker thread and posts
 * them to sHandler, which merges the SSIDs into mWifiNames and shows a pick list; the pick sets
 * mWifiName. The step button checks that a network is picked and a password is typed, then asks
 * for confirmation. Only after that does it call DeviceManager.sendWifi, moving on to the
 * switch-result screen on success.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.ListDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配网
 */
public class DeviceConnectWifiActivity extends BaseActivity implements View.OnClickListener {

    private TextView mWifiNameSpinner;
    private EditText mWifiPswEdit;
    private Button mStepBtn;

    /**
     * Lives as long as the activity, so each tap adds only names not already listed, and names
     * from earlier scans stay in the list.
     */
    private List<String> mWifiNames = new ArrayList<>();
    /**
     * Set only when the user picks a network from the list dialog. It stays null until then, and
     * the next step asks for a pick first.
     */
    private String mWifiName;

    @Override
    public void initView() {
        setContentView(R.layout.device_connect_wifi_view);
        mWifiNameSpinner = findViewById(R.id.wifiNameSpinner);
        mWifiPswEdit = findViewById(R.id.wifiPswEdit);
        mWifiPswEdit = findViewById(R.id.wifiPswEdit);
        mStepBtn = findViewById(R.id.stepBtn);
        mStepBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The scan list is fetched on each tap of the name field, not when the screen opens.
        mWifiNameSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //开始搜索后台wifi列表
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getScanResults returns the results of the most recent scan; nothing here
                        // starts a new one. WifiManager is looked up through the application
                        // context.
                        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        // The results travel to the handler as the message's obj with what set to
                        // 0; the handler reads only obj.
                        Message message = sHandler.obtainMessage();
                        message.obj = scanResults;
                        message.what = 0;
                        sHandler.sendMessage(message);
                    }
                }).start();
            }
        });
    }

    /**
     * wifi列表信息
     */
    private Handler sHandler = new Handler() {
        // Runs on the looper of the thread that constructed the activity, so the dialog is shown
        // there. Null results return early with no dialog. Otherwise each non-empty SSID not yet
        // listed is appended: scans returning A, B, A and then B, C leave [A, B, C].
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<ScanResult> scanResults = (List<ScanResult>) msg.obj;
            if (scanResults == null) {
                return;
            }
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                String wifiname = scanResult.SSID;
                // Entries with a null or empty SSID are skipped and never offered for picking.
                if (!TextUtils.isEmpty(wifiname)) {
                    if (!mWifiNames.contains(wifiname)) {
                        mWifiNames.add(wifiname);
                    }
                }

            }
            // The dialog is built and shown even when the list is empty, and a new dialog opens on
            // each tap.
            ListDialogFragment dialogFragment = new ListDialogFragment(getString(R.string.please_selector), mWifiNames);
            dialogFragment.showDialog(mContext);
            dialogFragment.setOnDialogListener(new ListDialogFragment.OnClickItemDialogListener() {
                @Override
                public void onItemClick(String name) {
                    // This callback is the only place mWifiName is set, which keeps it in step
                    // with the text shown in the name field.
                    mWifiName = name;
                    mWifiNameSpinner.setText(name);
                }
            });
        }

    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stepBtn) {
            //判断是否已选择Wi-Fi
            if (TextUtils.isEmpty(mWifiName)) {
                ToastUtil.show(getString(R.string.please_selector));
                return;
            }
            // The password is read once here and captured by the dialog callbacks, so edits made
            // while the dialog is open are not sent.
            String psw = mWifiPswEdit.getText().toString();
            //判断Wi-FI密码是否输入
            if (TextUtils.isEmpty(psw)) {
                ToastUtil.show(getString(R.string.dl_input_wifi_password));
                return;
            }

            //确认数据信息弹窗
            TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_ensure_infomation), getString(R.string.dl_modify), getString(R.string.dl_confirm));
            // Cancel, labelled as modify, only closes the dialog and leaves both fields as they
            // are for correction; OK closes the dialog and starts the send.
            dialogFragment.showDialog(mContext);
            dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                @Override
                public void onCancel() {
                    dialogFragment.dismiss();
                }

                @Override
                public void onOk() {
                    // The dialog is dismissed before sendWifi is called, so it is already gone
                    // while the send runs.
                    dialogFragment.dismiss();
                    /**
                     * 点击确定开始配置Wi-Fi信息
                     */
                    DeviceManager.getmInstance().sendWifi((byte) 0x12, mWifiName, psw, new DeviceManager.OnDoingListener() {
                        @Override
                        public void onListener(boolean isSuccess, Object obj) {
                            // On failure the user stays on this screen with a toast and can send
                            // again; on success control passes to
                            // AppManager.backSwitchResultActivity.
                            if (!isSuccess) {
                                ToastUtil.show(getString(R.string.dl_switch_fail));
                                return;
                            }
                            AppManager.backSwitchResultActivity(mContext);
                        }
                    });
                }
            });
        }
    }
}
