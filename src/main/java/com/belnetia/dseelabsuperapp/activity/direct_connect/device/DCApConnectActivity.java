/*
 * Walks the user through joining a device's own Wi-Fi hotspot, then opens the command connection
 * to it. initData fills in the instruction text, puts the device name into it and makes one phrase
 * a link to the system Wi-Fi settings. The step button requires location permission before reading
 * the SSID, and stepFunc checks that SSID with DeviceManager. If the device is already connected,
 * stepFunc moves straight to the next screen; otherwise it opens a command socket first. The
 * EventBus subscription, registered in initData and removed in onDestroy, reports a failed
 * connection as a password error.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect.ConnectDeviceResultActivity;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DCApConnectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DCDeviceModeActivity";
    private FrameLayout mStepBtn;
    private TextView mContent5;
    private String mDeviceName;
    /**
     * Intent "type", default 0. It selects ConnectDeviceResultActivity for 0 and
     * DCDeviceDetailsActivity for any other value.
     */
    private int mType;
    /**
     * Colors only the first occurrence of keyword. If the keyword is absent, the text comes back
     * with no span. For example text "Join Wi-Fi now" with keyword "Wi-Fi" colors characters 5 to
     * 10.
     */
    public CharSequence matcherSearchText(int color, String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = text.indexOf(keyword);
        if (index != -1) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            builder.setSpan(colorSpan, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void initView() {
        setContentView(R.layout.device_connect_view);
        mStepBtn = findViewById(R.id.stepBtn);
        mStepBtn.setOnClickListener(this);
        mContent5 = findViewById(R.id.content5);
    }

    @Override
    public void initData() {
        //注册eventbus监听
        EventBus.getDefault().register(this);
        // Expected hotspot name. When it is null, any SSID that checkConnectDevice accepts is
        // allowed.
        mDeviceName = getIntent().getStringExtra("name");
        mType = getIntent().getIntExtra("type", 0);

        String text = getString(R.string.dl_connect_device_wifi);
        String linkText = getString(R.string.dl_go_to_wifi);
        // The {WifiName} placeholder becomes the device name in full-width parentheses, or is
        // removed when there is no name.
        text = text.replace("{WifiName}", mDeviceName == null ? "" : ("（" + mDeviceName + "）"));

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        int index = text.indexOf(linkText);
        // If the localized text lacks the link phrase, mContent5 keeps its layout text. EventBus
        // is already registered at this point, so onDestroy's unregister stays balanced.
        if (index == -1) return;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTextSize(mContext.getResources().getDimension(R.dimen.dp_16));
                ds.setColor(mContext.getResources().getColor(R.color.word_blue));
            }

            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        };
        // Only the phrase linkText is clickable and it opens the system Wi-Fi settings.
        // LinkMovementMethod lets the span receive clicks, and the transparent highlight hides the
        // press background.
        spannableString.setSpan(clickableSpan, index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mContent5.setText(spannableString);
        mContent5.setHighlightColor(Color.TRANSPARENT);
        mContent5.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * For DEVICE_CONNECT_CODE, a false result shows a password error and closes the loading
     * dialog. A true result is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        if (event.code == EventCode.DEVICE_CONNECT_CODE) {
            boolean result = (boolean) event.data;
            if (!result) {
                ToastUtil.show(getString(R.string.dl_password_error));
                cancelLoadDialog();
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stepBtn:
                if (PermissionUtils.checkPermission(mContext, PermissionUtils.LOCATION_PERMISSIONS)) {
                    stepFunc();
                } else {
                    // Request code 0 is the one onRequestPermissionsResult matches to continue
                    // with stepFunc.
                    PermissionUtils.applyPermission(this, 0, PermissionUtils.LOCATION_PERMISSIONS);
                }
                break;
        }
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the actual permission state rather than grantResults. If any location permission
        // is still missing, nothing happens.
        if (!PermissionUtils.checkPermission(mContext, PermissionUtils.LOCATION_PERMISSIONS)) return;
        switch (requestCode) {
            case 0:
                stepFunc();
                break;
        }
    }

    public void stepFunc() {
        String ssid = getWIFISSID(getApplicationContext());
        // Catches both the "unknown id" default from getWIFISSID and the placeholder SSID the
        // platform reports when it hides the network name.
        if (ssid.contains("unknown") || TextUtils.isEmpty(ssid)) {
            ToastUtil.show(getString(R.string.dl_wrong_wifi));
        } else {
            boolean check = DeviceManager.getmInstance().checkConnectDevice(ssid, false);
            if (check) {
                // With an expected name, the SSID must match it exactly, case included.
                if (mDeviceName != null && !ssid.equals(mDeviceName)) {
                    ToastUtil.show(getString(R.string.dl_wrong_wifi));
                } else {
                    // An existing command connection skips socket setup, and this screen finishes.
                    if (DeviceManager.getmInstance().isConnectSuccess()) {
                        if (mType == 0) {
                            startActivitys(ConnectDeviceResultActivity.class, null);
                        } else {
                            startActivitys(DCDeviceDetailsActivity.class, null);
                        }
                        finish();
                    } else {
                        mLoadingDialog.show();
                        // Only errorCode 0 moves on, and this screen stays open underneath. The
                        // loading dialog is closed for every outcome. A wrong password is reported
                        // separately through DEVICE_CONNECT_CODE.
                        DeviceManager.getmInstance().createCmdSocket(new DeviceManager.OnConnectListener() {
                            @Override
                            public void onListener(DeviceManager.SocketEnum socketEnum, String ip, String psw, int errorCode) {
                                if (errorCode == 0) {
                                    if (mType == 0) {
                                        startActivitys(ConnectDeviceResultActivity.class, null);
                                    } else {
                                        startActivitys(DCDeviceDetailsActivity.class, null);
                                    }
                                }
                                cancelLoadDialog();
                            }
                        });
                    }
                }
            } else {
                // Shown when the joined network is not recognised as a device hotspot. The suffix
                // shows the expected name pattern.
                ToastUtil.show(getString(R.string.dl_wrong_wifi) + ":Belnetia_xxx_xxx");
            }
        }
    }

    //返回SSID
    public static String getWIFISSID(Context context) {
        // Quotes around the SSID are removed, so "\"Belnetia_A\"" becomes Belnetia_A. On SDK 27
        // the name comes from the active network's extra info, and "unknown id" is returned when
        // there is no connected network or no extra info. Other versions read it from
        // WifiManager.getConnectionInfo through two branches that do the same work.
        String ssid = "unknown id";
        if (Build.VERSION.SDK_INT == 27) {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo() != null) {
                    return networkInfo.getExtraInfo().replace("\"", "");
                }
            }
            return ssid;
        } else if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT != 28) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < 19) {
                return info.getSSID();
            } else {
                return info.getSSID().replace("\"", "");
            }
        } else {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < 19) {
                return wifiInfo.getSSID();
            } else {
                return wifiInfo.getSSID().replace("\"", "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
}
