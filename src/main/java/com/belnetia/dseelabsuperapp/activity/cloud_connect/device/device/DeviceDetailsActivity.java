/*
 * Shows one device, passed in the launching Intent, with a header, a power switch, a play/pause
 * button and three swipeable tabs for playlist, configuration and parameters. Every remote action
 * goes through HttpManager2: switching, play/pause and reboot post task requests, editing puts a
 * new name and remark, and deleting sends a delete, then broadcasts a list-refresh event and
 * closes the screen. The switch state is refreshed by posting a config report, waiting 500 ms,
 * then reading the device's playList response. That refresh runs once when the tabs are built and
 * again on each DeviceEvent from EventBus. All request methods share the inherited mUrl and
 * mParams fields and overwrite them on each call.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure.DetailsConfigureFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.params.DetailsParamsFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.DetailsPlayListFragment;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.dialog.DeviceEditInfoDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.DeviceEvent;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.DeviceDetail;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.GsonUtil;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.belnetia.dseelabsuperapp.widget.CustomTabView;
import com.belnetia.dseelabsuperapp.widget.NoScrollViewPager;
import com.belnetia.dseelabsuperapp.widget.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the header, play and tab buttons, so onClick
 * dispatches on the view id.
 */
public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn, mSettingBtn, mDeviceIcon, mPlayBtn;
    private TextView mDeviceTitle, mDeviceSnn, mDeviceDuring, mTopUpBtn, mRemarksBtn;
    private SwitchView mDeviceSwitch;
    private CustomTabView mPlayListBtn, mConfigureBtn, mParamsBtn;
    private NoScrollViewPager mViewPager;

    /**
     * The order of adds fixes the pager positions: 0 is playlist, 1 is configure, 2 is params.
     * initChildFragment and the tab cases in onClick both rely on this order.
     */
    private List<BaseFragment> mInfoListFragments = new ArrayList<>();
    /**
     * Read from the Intent in initData; every request method takes the device id from here, so it
     * must be set before any of them runs.
     */
    private Device mDevice;

    private DetailsPlayListFragment mDevicePlayListFragment;
    private DetailsConfigureFragment mDeviceConfigureFragment;
    private DetailsParamsFragment mDeviceParamsFragment;
    /**
     * Rebuilt on every settings click; the item listeners dismiss the current popup through this
     * field.
     */
    private CustomPopupWindow mSettigPopWindow;

    @Override
    public void initView() {
        setStatusBarColor(getResources().getColor(R.color.button_blue));
        setContentView(R.layout.device_details_view);

        mBackBtn = findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);

        mSettingBtn = findViewById(R.id.settingBtn);
        mSettingBtn.setOnClickListener(this);

        mDeviceIcon = findViewById(R.id.deviceIcon);
        mDeviceTitle = findViewById(R.id.deviceTitle);
        mDeviceSnn = findViewById(R.id.deviceSnn);
        mDeviceSwitch = findViewById(R.id.deviceSwitch);
        mDeviceDuring = findViewById(R.id.deviceDuring);
        mTopUpBtn = findViewById(R.id.topUpBtn);
        mTopUpBtn.setOnClickListener(this);
        mTopUpBtn.setVisibility(View.GONE);

        mRemarksBtn = findViewById(R.id.remarksBtn);

        mPlayListBtn = findViewById(R.id.playListBtn);
        mPlayListBtn.setOnClickListener(this);

        mConfigureBtn = findViewById(R.id.configureBtn);
        mConfigureBtn.setOnClickListener(this);
        mParamsBtn = findViewById(R.id.paramsBtn);
        mParamsBtn.setOnClickListener(this);

        mViewPager = findViewById(R.id.vpViews);

        mPlayBtn = findViewById(R.id.playBtn);
        mPlayBtn.setOnClickListener(this);
        // The tag holds the play state as a Boolean and starts false (stopped); onClick casts it
        // back to boolean, so it must always stay a Boolean.
        mPlayBtn.setTag(false);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);

        // The "info" extra must hold a Device; it is dereferenced on the next line, so launching
        // without it fails here.
        mDevice = (Device) getIntent().getSerializableExtra("info");
        // Uses views bound in initView, so those must already exist; a null or empty name is shown
        // as a blank title.
        mDeviceTitle.setText(TextUtils.isEmpty(mDevice.getDeviceName()) ? "" : mDevice.getDeviceName());
        mDeviceSnn.setText(mDevice.getDeviceSn());

        // The active time is treated as epoch milliseconds and formatted with the default pattern.
        String during = TimeUtils.millis2String(mDevice.getActiveTime(), TimeUtils.DEFAULT_FORMAT);
        mDeviceDuring.setText("：" + during);

        // The label is the comment resource text, a full-width colon, then the remark. The edit
        // handler in onClick parses this exact shape back, and editDeviceInfo rewrites it the same
        // way, so all three must change together.
        mRemarksBtn.setText(getString(R.string.dl_comment) + "：" + mDevice.getComment());

        mDeviceSwitch.setSwitchBg(R.drawable.btn_switch_on, R.drawable.btn_switch_off);

        // Each user toggle immediately sends a switch task with the new state for this device.
        mDeviceSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitch) {
                switchDevice(isSwitch, mDevice.getId());
            }
        });

        initFragment();
    }

    private void initFragment() {
        // All three fragments get the same Device instance that this screen holds.
        mDevicePlayListFragment = new DetailsPlayListFragment(mDevice);
        mDeviceConfigureFragment = new DetailsConfigureFragment(mDevice);
        mDeviceParamsFragment = new DetailsParamsFragment(mDevice);

        mInfoListFragments.add(mDevicePlayListFragment);
        mInfoListFragments.add(mDeviceConfigureFragment);
        mInfoListFragments.add(mDeviceParamsFragment);
        DeviceViewPageAdapter adapter = new DeviceViewPageAdapter(getSupportFragmentManager(), mInfoListFragments);
        mViewPager.setAdapter(adapter);
        // Only onPageSelected is used, to move the tab highlight when the user swipes or a tab
        // click changes the page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                initChildFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the first tab at startup, because the listener only reacts to page changes.
        initChildFragment(0);

        // First refresh of the switch state, once the tabs exist.
        reportDeviceInfoRequest();
    }

    /**
     * Positions 0 and 1 select playlist and configure; any other value, such as 2, selects params.
     */
    private void initChildFragment(int position) {
        if (position == 0) {
            mPlayListBtn.setSelector(true);
            mConfigureBtn.setSelector(false);
            mParamsBtn.setSelector(false);
        } else if (position == 1) {
            mPlayListBtn.setSelector(false);
            mConfigureBtn.setSelector(true);
            mParamsBtn.setSelector(false);
        } else {
            mPlayListBtn.setSelector(false);
            mConfigureBtn.setSelector(false);
            mParamsBtn.setSelector(true);
        }
    }

    /**
     * Passes the flag straight to the pager's setNoScroll, so outside callers can control swiping.
     */
    public void setViewPagerStatus(boolean isFront) {
        mViewPager.setNoScroll(isFront);
    }

    /**
     * Posts a JSON task for a single-device list, with operation 2 when isOn is true and 3 when
     * false. Neither callback touches the UI, so the switch keeps whatever position the user left
     * it in.
     */
    private void switchDevice(boolean isOn, int deviceId) {
        List<Integer> list = new ArrayList<>();
        list.add(deviceId);
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("deviceIds", list);
        mParams.put("operation", isOn ? 2 : 3);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {

            }

            @Override
            public void failed(int errCode, String errMsg) {

            }
        });
    }

    private void unbindDevice(int deviceId) {
        // The id goes in the query string as deviceIds, and the request carries no parameters.
        mUrl = String.format("manage-platform/rest/v2/devices?deviceIds=%d", deviceId);
        HttpManager2.getInstance().doDeleteRequest(mUrl, null, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // Broadcasts REFRASH_DEVICE_LIST so any subscriber can reload its device list,
                // then closes this screen. Both happen only on success.
                EventBusUtils.sendEvent(new Event(EventCode.REFRASH_DEVICE_LIST, null));
                finish();
            }

            @Override
            public void failed(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Sends name and comment as JSON via PUT. The header is updated only in the success callback,
     * using the same label shape as initData.
     */
    private void editDeviceInfo(int deviceId, final String deviceName, final String comment) {
        mUrl = String.format("manage-platform/rest/v3/device/%d", deviceId);
        mParams = new HashMap<>();
        mParams.put("deviceName", deviceName);
        mParams.put("comment", comment);
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                mDeviceTitle.setText(deviceName);
                mRemarksBtn.setText(getString(R.string.dl_comment) + "：" + comment);
            }

            @Override
            public void failed(int errCode, String errMsg) {

            }
        });
    }

    /**
     * EventBus delivers this on the main thread; any DeviceEvent triggers a full status refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(DeviceEvent event) {
        reportDeviceInfoRequest();
    }

    private void reportDeviceInfoRequest() {
        // Posts an empty form body to the device's config endpoint. Only on success does the
        // read-back below run.
        mUrl = String.format("manage-platform/rest/v2/device/%d/config", mDevice.getId());
        mParams = new HashMap<>();
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // A Handler built without a Looper argument uses the calling thread's looper. The
                // read-back is delayed 500 ms after the report succeeds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDeviceInfo();
                    }
                }, 500);
            }

            @Override
            public void failed(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Reads the device's playList response, takes its "deviceInfo" field as a JSON string, and
     * maps it with Gson to DeviceDetail. For example, status 1 turns the switch on, and 0 or any
     * other value turns it off. A null result leaves the switch alone, and parse errors are caught
     * and logged.
     */
    private void loadDeviceInfo() {
        mUrl = String.format("manage-platform/rest/v2/device/%d/playList", mDevice.getId());
        mParams = new HashMap<>();
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                try {
                    JSONObject json = new JSONObject(info.data);
                    String result = json.optString("deviceInfo");
                    DeviceDetail detail = GsonUtil.GsonToBean(result, DeviceDetail.class);
                    if (detail != null) {
                        mDeviceSwitch.setSwitch(detail.getStatus() == 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Posts operation 15 with a pause flag: isPlay true sends pause 0, and false sends pause 1.
     * The icon changes only on success, to play_btn_start when playing and play_btn_stop when
     * stopped.
     */
    private void playOrStopVideo(final boolean isPlay) {
        List<Integer> list = new ArrayList<>();
        list.add(mDevice.getId());
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("deviceIds", list);
        mParams.put("operation", 15);
        mParams.put("pause", !isPlay ? 1 : 0);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                if (isPlay) {
                    mPlayBtn.setImageResource(R.drawable.play_btn_start);
                } else {
                    mPlayBtn.setImageResource(R.drawable.play_btn_stop);
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.settingBtn:
                // The popup wraps its content, takes focus, closes on an outside touch, and is
                // anchored below the settings button with an x offset of 30.
                mSettigPopWindow = new CustomPopupWindow.Builder().setContext(this)
                        .setContentView(R.layout.device_setting_pop_view)
                        .setwidth(LinearLayout.LayoutParams.WRAP_CONTENT)
                        .setheight(LinearLayout.LayoutParams.WRAP_CONTENT)
                        .setFouse(true)
                        .setOutSideCancel(true)
                        .builder()
                        .showAsLaction(mSettingBtn, Gravity.BOTTOM, 30, 0);
                final TextView editDeviceTv = mSettigPopWindow.getItemView(R.id.editDeviceTv);
                final TextView deleteDeviceTv = mSettigPopWindow.getItemView(R.id.deleteDeviceTv);
                final LinearLayout rebootDeviceTv = mSettigPopWindow.getItemView(R.id.rebootDeviceTv);
                // The reboot item is made visible explicitly before its listener is attached.
                rebootDeviceTv.setVisibility(View.VISIBLE);

                editDeviceTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSettigPopWindow.dismiss();
                        String name = mDeviceTitle.getText().toString();
                        // Recovers the remark from the label. For example, the resource text
                        // followed by "：lobby" becomes "：lobby" after replace, and substring(1)
                        // then strips the one-character colon to leave "lobby".
                        String com = mRemarksBtn.getText().toString().replace(getString(R.string.dl_comment), "");
                        String comment = com.substring(1, com.length());
                        final DeviceEditInfoDialog deviceEditInfoDialog = new DeviceEditInfoDialog(mDevice, name, comment);
                        deviceEditInfoDialog.showDialog(mContext);
                        deviceEditInfoDialog.setOnDialogListener(new OnDialogListener() {
                            @Override
                            public <T> void ok(T t) {
                                // The dialog returns name and comment joined by '@': the first
                                // piece is the name and the second the comment. The literal "none"
                                // stands for an empty comment.
                                String nameAndComment = (String) t;
                                String deviceName = nameAndComment.split("@")[0];
                                String comment = nameAndComment.split("@")[1];
                                if (comment.equals("none")) {
                                    comment = "";
                                }
                                editDeviceInfo(mDevice.getId(), deviceName, comment);
                                deviceEditInfoDialog.dismiss();
                            }

                            @Override
                            public void cancel() {
                                deviceEditInfoDialog.dismiss();
                            }
                        });
                    }
                });
                deleteDeviceTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSettigPopWindow.dismiss();
                        // Unbinding happens only when the user confirms; cancel just closes the
                        // dialog.
                        final TipsDialogFragment deleteDialog = new TipsDialogFragment(getString(R.string.dl_delete_device_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                        deleteDialog.showDialog(mContext);
                        deleteDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                deleteDialog.dismiss();
                            }

                            @Override
                            public void onOk() {
                                deleteDialog.dismiss();
                                unbindDevice(mDevice.getId());
                            }
                        });
                    }
                });
                rebootDeviceTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSettigPopWindow.dismiss();
                        // Same confirm flow as delete; rebootDevice runs only on OK.
                        final TipsDialogFragment rebootDialog = new TipsDialogFragment(getString(R.string.dl_restart_device_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                        rebootDialog.showDialog(mContext);
                        rebootDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                rebootDialog.dismiss();
                            }

                            @Override
                            public void onOk() {
                                rebootDialog.dismiss();
                                rebootDevice(mDevice.getId());
                            }
                        });
                    }
                });
                break;
            case R.id.playBtn:
                // The tag is flipped first, so the toast and the request both use the new state.
                // For example, from stopped (false) the tag becomes true, the start toast shows,
                // and playOrStopVideo(true) is sent.
                if ((boolean) mPlayBtn.getTag()) {
                    mPlayBtn.setTag(false);
                    ToastUtil.show(getString(R.string.dl_stop_play));
                } else {
                    mPlayBtn.setTag(true);
                    ToastUtil.show(getString(R.string.dl_start_play));
                }
                playOrStopVideo((boolean) mPlayBtn.getTag());
                break;
            case R.id.playListBtn:
                // Tab clicks only move the pager; the page-change listener then updates the
                // highlight.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.configureBtn:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.paramsBtn:
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Posts operation 31 for this single device; both callbacks are empty, so nothing on screen
     * changes afterward.
     */
    private void rebootDevice(int deviceId) {
        List<Integer> list = new ArrayList<>();
        list.add(deviceId);
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("deviceIds", list);
        mParams.put("operation", 31);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {

            }

            @Override
            public void failed(int errCode, String errMsg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscription made in initData, so events stop reaching this finished
        // activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
