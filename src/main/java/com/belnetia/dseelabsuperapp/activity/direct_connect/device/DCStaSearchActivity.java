/*
 * Shows a list of SsdpDevice entries and opens a command socket to the one the user taps, asking
 * for its password and remembering it. The step button and pull-to-refresh both show the loading
 * dialog and request the device list. handleEvent receives a List<SsdpDevice> from the EventBus.
 * It fills the list, clears both indicators and caches the list as JSON under
 * sp_sta_devicelist_key, so initData can show it on the next launch. Passwords are kept per device
 * name in a JSON map under sp_device_psw_key, where an empty value marks a rejected password. A
 * successful connection opens DCDeviceDetailsActivity and closes this screen.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.DCDeviceNameListAdapter;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.info.SsdpDevice;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DCStaSearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView mContent1, mContent2, mContent3;

    private LinearLayout mDeviceLayout;

    private ListView mDeviceList;

    private SwipeRefreshLayout mRefreshLayout;

    private List<SsdpDevice> mDeviceListInfos;

    private FrameLayout mStepBtn;

    /**
     * mOperaDeviceSN is the name of the last tapped device, used as the key into mDevicePswMap
     * when the connection result arrives. mOperaDevicePsw is the password last typed in the dialog
     * and is not set when a saved password is used.
     */
    private String mOperaDeviceSN, mOperaDevicePsw;

    /**
     * Maps device name to password and is reloaded from sp_device_psw_key on each tap. An empty
     * value marks a password the device rejected, so the next tap asks again.
     */
    private HashMap<String,String> mDevicePswMap = new HashMap<>();

    @Override
    public void initView() {
        setContentView(R.layout.sta_search_view);
        mStepBtn = findViewById(R.id.stepBtn);
        mStepBtn.setOnClickListener(this);
        mContent1 = findViewById(R.id.content1);
        mContent2 = findViewById(R.id.content2);
        mContent3 = findViewById(R.id.content3);
        mDeviceList = findViewById(R.id.deviceList);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mDeviceLayout = findViewById(R.id.deviceLayout);
        mContent2.setOnClickListener(this);
        mContent1.setText(getString(R.string.dl_ensure_same_wifi));
        // Only the first two space-separated words are shown: the first in content2, which opens
        // Wi-Fi settings when tapped, and the second in content3. The string needs at least one
        // space for strs[1] to exist.
        String[] strs = getString(R.string.dl_go_to_wifi_now).split(" ");
        mContent2.setText(strs[0]);
        mContent3.setText(strs[1]);
        initFreshView();
    }

    private void initFreshView() {
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // handleEvent clears this dialog and the refresh spinner when a device list
                // arrives.
                mLoadingDialog.show();
                DeviceManager.getmInstance().getDeviceNameLists();
            }
        });
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so handleEvent receives lists only while
        // this screen exists.
        EventBus.getDefault().register(this);
        String str = SPUtil.getInstance().getString("sp_sta_devicelist_key", "");
        // With no cached list, the device layout keeps its layout visibility and mDeviceList has
        // no adapter until the first handleEvent.
        if (!TextUtils.isEmpty(str)) {
            mDeviceLayout.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            mDeviceListInfos = gson.fromJson(str, new TypeToken<List<SsdpDevice>>(){}.getType());
            DCDeviceNameListAdapter nameListAdapter = new DCDeviceNameListAdapter(mContext, mDeviceListInfos, R.layout.area_view_item);
            mDeviceList.setAdapter(nameListAdapter);
        }

        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from mDeviceListInfos, which handleEvent replaces together with the
                // adapter, so positions match the rows shown.
                SsdpDevice ssdpDevice = mDeviceListInfos.get(position);
                boolean canConnect = DeviceManager.getmInstance().checkConnectDevice(ssdpDevice.name, true);
                if (!canConnect)
                    return;
                mOperaDeviceSN = ssdpDevice.name;
                Gson gson= new Gson();
                // Reloaded on every tap so a password that connectDevice saved or blanked is seen.
                // An empty stored string leaves the current map in place.
                String str = SPUtil.getInstance().getString("sp_device_psw_key", "");
                if (!TextUtils.isEmpty(str))
                    mDevicePswMap = gson.fromJson(str, new TypeToken<HashMap<String,String>>(){}.getType());
                // Example: a stored "" (rejected earlier) or no entry at all opens the password
                // dialog. Any other value goes straight to connectDevice.
                if (mDevicePswMap.containsKey(ssdpDevice.name)) {
                    String devPsw = mDevicePswMap.get(ssdpDevice.name);
                    if (TextUtils.isEmpty(devPsw))
                        inputPswConnect(ssdpDevice.ip);
                    else connectDevice(ssdpDevice.ip, devPsw);
                } else inputPswConnect(ssdpDevice.ip);
            }
        });
    }

    private void inputPswConnect(final String ip) {
        final EditDialog passwordDialog = new EditDialog(getString(R.string.dl_device_password), getString(R.string.dl_enter_device_password), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
        passwordDialog.showDialog(mContext);
        passwordDialog.setOnDialogListener(new OnDialogListener() {
            @Override
            public <T> void ok(T result) {
                passwordDialog.dismiss();
                mOperaDevicePsw = (String) result;
                // The dialog is already dismissed, so an empty entry only shows the toast and the
                // user must tap the device again.
                if (TextUtils.isEmpty(mOperaDevicePsw)) {
                    ToastUtil.show(getString(R.string.dl_enter_8_pure_int_password));
                    return;
                } else mLoadingDialog.show();
                connectDevice(ip, mOperaDevicePsw);
            }

            @Override
            public void cancel() {
                passwordDialog.dismiss();
            }
        });
    }

    private void connectDevice(String ip, String password) {
        mLoadingDialog.show();
        DeviceManager.getmInstance().createCmdSocket(ip,password, new DeviceManager.OnConnectListener() {
            @Override
            public void onListener(DeviceManager.SocketEnum socketEnum, String ip, String devicePwd, int connecFlag) {
                // -2 means the device rejected the password. The entry is blanked rather than
                // removed so the next tap asks again, and a new dialog opens at once for the same
                // ip.
                if (connecFlag == -2) {
                    ToastUtil.show(getString(R.string.dl_device_password_error));
                    // Record incorrect password
                    mDevicePswMap.put(mOperaDeviceSN, "");
                    SPUtil.getInstance().putString("sp_device_psw_key", new Gson().toJson(mDevicePswMap));
                    inputPswConnect(ip);
                } else if (connecFlag == 0) {
                    // Record password when none is stored yet or the stored one was marked wrong
                    if (TextUtils.isEmpty(mDevicePswMap.get(mOperaDeviceSN))) {
                        mDevicePswMap.put(mOperaDeviceSN, mOperaDevicePsw);
                        SPUtil.getInstance().putString("sp_device_psw_key", new Gson().toJson(mDevicePswMap));
                    }
                    startActivitys(DCDeviceDetailsActivity.class, null);
                    finish();
                }
                // Runs for every flag, including values other than -2 and 0, which leave the
                // screen otherwise unchanged.
                cancelLoadDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(List<SsdpDevice> deviceList) {
        LogUtils.i(TAG, "---------------  " + new Gson().toJson(deviceList));
        // The posted list replaces the old one, and a new adapter is built each time instead of
        // updating the old one.
        mDeviceListInfos = deviceList;
        DCDeviceNameListAdapter nameListAdapter = new DCDeviceNameListAdapter(mContext, mDeviceListInfos, R.layout.area_view_item);
        mDeviceList.setAdapter(nameListAdapter);
        mRefreshLayout.setRefreshing(false);
        mDeviceLayout.setVisibility(View.VISIBLE);
        // Cached so initData can show this list on the next launch before any new request.
        SPUtil.getInstance().putString("sp_sta_devicelist_key", new Gson().toJson(mDeviceListInfos));
        cancelLoadDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stepBtn:
                // Same request as pull-to-refresh; handleEvent hides the dialog.
                mLoadingDialog.show();
                DeviceManager.getmInstance().getDeviceNameLists();
                break;
            case R.id.content2:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
