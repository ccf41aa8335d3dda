/*
 * Shows and edits one device's settings inside the device detail screen. onCreateView binds the
 * views. initData then picks which rows to show from the device serial number and starts a load
 * chain: two POSTs to the device's config URL, each followed by a 500 ms wait, then GETs of the
 * play list (for the timing window) and of the config. The config GET retries every second while
 * the server returns no config. showConfig keeps the result in mDeviceConfig and fills the views.
 * Later switch, seek-bar and dialog edits send task POSTs built partly from the views and partly
 * from mDeviceConfig, and EventBus events from other screens push angle, offset and timing changes
 * back in.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.PlayDuringDialog;
import com.belnetia.dseelabsuperapp.dialog.SpeedDialogFragment;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.DeviceEvent;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.DeviceConfig;
import com.belnetia.dseelabsuperapp.model.info.DeviceDetail;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.GsonUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.ScrollableSeekBar;
import com.belnetia.dseelabsuperapp.widget.SwitchView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The device arrives through a constructor with an argument, so lint's fragment-constructor check
 * is suppressed; the device is also kept in the arguments Bundle, which lets the no-argument
 * constructor still work when the page is re-created.
 */
@SuppressLint("ValidFragment")
public class DetailsConfigureFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "DetailsConfigureFragmen";
    private View view;
    private SwitchView mDeviceSwitch, mHxdSwitch,mYkqSwitch,mTimeSwitch,mSafeSwitch,mFourGSwitch,mHotSpotSwitch;
    private RelativeLayout mYkqLayout;
    private ScrollableSeekBar mAudioProgress, mLightProgress;
    private TextView mHorizontalDistance, mVerticalDistance, mAngle,mTimeSelectorTv,mPlayDuringText,mSpeedText;
    private RelativeLayout mJdLayout, mHorizentalLayout, mVerticalLayout,mBtLayout,mSafeLayout,mPlayDuringLayout,mSpeedLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private Device mDevice;
    /**
     * Counts config GETs made from the retry handler since the last success or time-out.
     * getDeviceConfigure gives up once it exceeds 10.
     */
    private int mRequestCount = 0;
    /**
     * Handles the config retry loop. Any message that arrives first bumps mRequestCount and then
     * issues another config GET. Messages are queued with what 0, which is what removeMessages(0)
     * in getDeviceConfigure and onPause cancels. This handler also carries the delayed runnable
     * posted in reportDeviceConfigRequest.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mRequestCount++;
            getDeviceConfigure();
        }
    };
    /**
     * Holds the last config shown by showConfig. It stays null until the first successful config
     * GET, and the 4G and hotspot switches refuse changes until then. updateDeviceConfig, the
     * configure event handler and switch4G/switchWifi all read or write this object, so it is the
     * shared state between loading and editing.
     */
    private DeviceConfig mDeviceConfig;
    private LinearLayout mVoiceLayout;
    private RelativeLayout mFourGLayout,mDeviceHotSpotLayout;
    /**
     * Holds the play-list response's device info. It is kept only for its timing window and flag,
     * which loadDeviceInfo shows.
     */
    private DeviceDetail mDeviceDetail;

    /**
     * The framework re-creates the page through this constructor; onCreate then takes the device
     * back from the arguments.
     */
    public DetailsConfigureFragment() {
    }

    /**
     * The device arrives through this constructor, which keeps it in the fragment arguments for
     * a re-created page.
     */
    public DetailsConfigureFragment(Device device) {
        mDevice = device;
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read again so that a page re-created through the no-argument
        // constructor still has its device. Every request below dereferences mDevice.
        if (getArguments() != null) mDevice = (Device) getArguments().getSerializable("device");
        // The layout is inflated once per fragment instance, not per onCreateView, so a later
        // onCreateView returns and rebinds this same view object.
        view = View.inflate(getActivity(), R.layout.device_configure_view, null);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData changes the visibility of views that
        // initView looks up.
        initView(view);
        initData();
        return view;
    }

    public void initView(View view) {
        mDeviceSwitch = view.findViewById(R.id.deviceSwitch);
        mHxdSwitch = view.findViewById(R.id.hxdSwitch);
        mYkqLayout = view.findViewById(R.id.ykqLayout);
        mYkqSwitch = view.findViewById(R.id.ykqSwitch);
        mSafeLayout = view.findViewById(R.id.safeLayout);
        mSafeSwitch = view.findViewById(R.id.safeSwitch);
        mTimeSelectorTv = view.findViewById(R.id.timeSelectorTv);
        mTimeSelectorTv.setOnClickListener(this);
        mTimeSwitch = view.findViewById(R.id.timeSwitch);
        mPlayDuringText = view.findViewById(R.id.playDuringText);
        mPlayDuringLayout = view.findViewById(R.id.playDuringLayout);
        mPlayDuringLayout.setOnClickListener(this);
        mSpeedLayout = view.findViewById(R.id.speedLayout);
        mSpeedLayout.setOnClickListener(this);
        mSpeedText = view.findViewById(R.id.speedText);
        mLightProgress = view.findViewById(R.id.lightProgress);
        mAudioProgress = view.findViewById(R.id.audioProgress);
        mJdLayout = view.findViewById(R.id.jdLayout);
        mJdLayout.setOnClickListener(this);
        mHorizentalLayout = view.findViewById(R.id.horizentalLayout);
        mHorizentalLayout.setOnClickListener(this);
        mVerticalLayout = view.findViewById(R.id.verticalLayout);
        mVerticalLayout.setOnClickListener(this);
        mAngle = view.findViewById(R.id.angle);
        mHorizontalDistance = view.findViewById(R.id.horizontal_distance);
        mVerticalDistance = view.findViewById(R.id.vertical_distance);
        mBtLayout = view.findViewById(R.id.blueToolsLayout);
        mBtLayout.setOnClickListener(this);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mVoiceLayout = view.findViewById(R.id.voiceLayout);
        mFourGLayout = view.findViewById(R.id.fourGLayout);
        mFourGSwitch = view.findViewById(R.id.fourGSwitch);
        mHotSpotSwitch = view.findViewById(R.id.hotSpotSwitch);
        mDeviceHotSpotLayout = view.findViewById(R.id.deviceHotSpotLayout);
    }

    public void initData() {
        // Registration happens here, but the matching unregister is in onDestroy. The subscription
        // therefore lasts for the fragment's life, not the life of its view, and a view made again
        // finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The serial number decides the optional rows. For example, a serial containing both "60H"
        // and "4G" shows the 4G and hotspot rows and also the Bluetooth and voice rows. One
        // containing "78H" but not "60H" shows only the Bluetooth and voice rows. A serial
        // containing none of these hides all four.
        String deviceSn = mDevice.getDeviceSn();
        if (deviceSn.contains("60H") && deviceSn.contains("4G")) {
            mFourGLayout.setVisibility(View.VISIBLE);
            mDeviceHotSpotLayout.setVisibility(View.VISIBLE);
        } else {
            mFourGLayout.setVisibility(View.GONE);
            mDeviceHotSpotLayout.setVisibility(View.GONE);
        }
        if ((deviceSn.contains("60H") || deviceSn.contains("78H") || deviceSn.contains("100H"))) {
            mBtLayout.setVisibility(View.VISIBLE);
            mVoiceLayout.setVisibility(View.VISIBLE);
        }else{
            mVoiceLayout.setVisibility(View.GONE);
            mBtLayout.setVisibility(View.GONE);
        }
        initRefreshView();
        initListener();
        // Starts the load chain. The views keep their layout defaults until showConfig runs at the
        // end of that chain.
        reportDeviceInfoRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        // The configure event replaces only angle and the two offsets in mDeviceConfig, so it
        // needs a config to have been loaded already. The offsets are shown minus 128, just as in
        // showConfig.
        if (event.code == EventCode.UPDATE_DEVICE_CONFIGURE_NOTIFY) {
            DeviceConfig deviceConfig = (DeviceConfig) event.data;
            mDeviceConfig.setAngle(deviceConfig.getAngle());
            mDeviceConfig.setHorOffset(deviceConfig.getHorOffset());
            mDeviceConfig.setVerOffset(deviceConfig.getVerOffset());
            mAngle.setText(String.valueOf(mDeviceConfig.getAngle()));
            mHorizontalDistance.setText(String.valueOf(mDeviceConfig.getHorOffset() - 128));
            mVerticalDistance.setText(String.valueOf(mDeviceConfig.getVerOffset() - 128));
        }else if (event.code == EventCode.UPDATE_TIME_NOTIFY){
            String time = (String) event.data;
            mTimeSelectorTv.setText(time);
            mTimeSwitch.setSwitch(true);
            mTimeSelectorTv.setVisibility(View.VISIBLE);
        }
    }

    private void initRefreshView() {
        //设置刷新圆圈的背景
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置刷新圆圈的颜色变化
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary,R.color.colorPrimaryDark);
        //设置下拉监听
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //处理刷新事件,拉取数据
                EventBusUtils.sendEvent(new DeviceEvent());
                // A pull to refresh sends a DeviceEvent on the bus and then restarts the full load
                // chain, so the spinner stops only when one of the two GETs succeeds.
                reportDeviceInfoRequest();
            }
        });
    }

    private void initListener() {
        mDeviceSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean status) {
                // Turning auto start on needs confirmation. Cancel puts the switch back off, and
                // OK sends the config. Turning it off sends at once. In both paths
                // updateDeviceConfig reads the switch's current status, so the switch must already
                // show the new value.
                if (status){
                    TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(getString(R.string.dl_auto_start_tip), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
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
                            updateDeviceConfig(false);
                        }
                    });
                }else{
                    updateDeviceConfig(false);
                }

            }
        });
        mHxdSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean status) {
                updateDeviceConfig(false);
            }
        });
        mYkqSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean status) {
                // The remote-control switch uses its own task request, sending only rc as 1 or 0,
                // rather than the full config.
                configRequest(mDevice.getId(), status ? 1 : 0);
            }
        });
        mSafeSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean status) {
                updateDeviceConfig(false);
            }
        });
        mTimeSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean status) {
                // Turning timing on does not change timing here. It opens TimingActivity for the
                // device and sets the switch back off until a time event reports a chosen window.
                // Turning it off clears the timing through closeTiming.
                if (status){
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceId",mDevice.getId());
                    startActivitys(TimingActivity.class, bundle);
                    mTimeSwitch.setSwitch(false);
                }else{
                    closeTiming();
                }

            }
        });
        mFourGSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean status) {
                // Before the config has loaded the rules below can't be checked, so the switch
                // goes back.
                if (mDeviceConfig == null) {
                    mFourGSwitch.setSwitch(!status);
                    return;
                }
                // Turning 4G on is always sent. Turning it off is sent only when the loaded wifi
                // value is 2. With any other wifi value a notice is shown, and both of its buttons
                // set the switch back on without a request.
                if (status){
                    switch4G(true);
                }else{
                    if (mDeviceConfig.getWifi() == 2) {
                        switch4G(false);
                    }else{
                        //关闭4G触发强制断网开启时的弹窗
                        String message = getString(R.string.dl_forbidden_close_4g);
                        String cancel = getString(R.string.dl_cancel);
                        String next = getString(R.string.dl_confirm);
                        TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(message,cancel,next);
                        tipsDialogFragment.showDialog(mContext);
                        tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                mFourGSwitch.setSwitch(true);
                                tipsDialogFragment.dismiss();
                            }

                            @Override
                            public void onOk() {
                                tipsDialogFragment.dismiss();
                                mFourGSwitch.setSwitch(true);
                            }
                        });
                    }
                }
            }
        });
        mHotSpotSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(boolean status) {
                // Without a loaded config the hotspot switch reverts, because the rules below read
                // switch4G from mDeviceConfig.
                if (mDeviceConfig == null) {
                    mHotSpotSwitch.setSwitch(!status);
                    return;
                }
                String cancel = mContext.getString(R.string.dl_cancel);
                String confirm = mContext.getString(R.string.dl_confirm);
                // Turning the hotspot on is offered only when switch4G is 1, and it still needs OK
                // before switchWifi(true). Otherwise a notice is shown and the switch returns to
                // off whichever button is pressed.
                if (status){
                    if (mDeviceConfig.getSwitch4G() == 1){
                        String message = mContext.getString(R.string.dl_open_hot_spot_confirm_client);
                        TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(message,cancel,confirm);
                        tipsDialogFragment.showDialog(mContext);
                        tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                mHotSpotSwitch.setSwitch(false);
                                tipsDialogFragment.dismiss();
                            }

                            @Override
                            public void onOk() {
                                tipsDialogFragment.dismiss();
                                switchWifi(true);
                            }
                        });
                    }else{
                        String message = mContext.getString(R.string.dl_forbidden_open_hotspot);
                        TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(message,cancel,confirm);
                        tipsDialogFragment.showDialog(mContext);
                        tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                mHotSpotSwitch.setSwitch(false);
                                tipsDialogFragment.dismiss();
                            }

                            @Override
                            public void onOk() {
                                tipsDialogFragment.dismiss();
                                mHotSpotSwitch.setSwitch(false);
                            }
                        });
                    }

                }else{
                    // Turning the hotspot off asks first. Cancel sets the switch back on, and OK
                    // sends switchWifi(false).
                    String message = mContext.getString(R.string.dl_close_hot_spot_confirm);
                    TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(message,cancel,confirm);
                    tipsDialogFragment.showDialog(mContext);
                    tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            mHotSpotSwitch.setSwitch(!false);
                            tipsDialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            tipsDialogFragment.dismiss();
                            switchWifi(false);
                        }
                    });
                }
            }
        });
        // Both bars share this fragment as their listener, and onStopTrackingTouch tells them
        // apart by view id.
        mLightProgress.setOnSeekBarChangeListener(this);
        mAudioProgress.setOnSeekBarChangeListener(this);
    }

    private void closeTiming() {
        // Clears timing for the device with a task request whose deviceIds is a one-element list.
        // On success the time text is hidden, and on failure the switch stays off with no message.
        mUrl = "manage-platform/rest/v3/task";
        List deviceIds = new ArrayList();
        deviceIds.add(mDevice.getId());
        mParams = new HashMap<>();
        mParams.put("operation", 8);
        mParams.put("deviceIds", deviceIds);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                mTimeSelectorTv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    private void showConfig(DeviceConfig deviceConfig) {
        // Kept first, so later edits and the 4G and hotspot rules work from this config even if a
        // view update below throws.
        mDeviceConfig = deviceConfig;

        mDeviceSwitch.setSwitch(deviceConfig.getStartmotor() == 1);
        mHxdSwitch.setSwitch(deviceConfig.getBreath() == 1);
        // A value of -1 for rc, secure or motorspeed hides that row. Nothing in this fragment
        // shows the row again, so it stays hidden after a refresh.
        if (deviceConfig.getRc() == -1){
            mYkqLayout.setVisibility(View.GONE);
        }else{
            mYkqSwitch.setSwitch(deviceConfig.getRc() == 1);
        }
        if (deviceConfig.getSecure() == -1){
            mSafeLayout.setVisibility(View.GONE);
        }else{
            mSafeSwitch.setSwitch(deviceConfig.getSecure() == 1);
        }
        // A switchtime of -1 shows "0.5s". Any other value is turned into its label by
        // PlayDuringDialog.
        String playDuring = deviceConfig.getSwitchtime() == -1 ? "0.5s":PlayDuringDialog.getDuringText(deviceConfig.getSwitchtime());
        mPlayDuringText.setText(playDuring);
        if (deviceConfig.getMotorspeed() == -1){
            mSpeedLayout.setVisibility(View.GONE);
        }else{
            String[] strings = new String[]{getString(R.string.dl_speed_normal),getString(R.string.dl_speed_slow),getString(R.string.dl_speed_fast)};
            try {
                // The speed is used as an index into normal, slow and fast; for example, 2 shows
                // the fast label. An index outside 0 to 2 throws, is caught and printed, and
                // leaves the text unchanged.
                mSpeedText.setText(strings[deviceConfig.getMotorspeed()]);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        mLightProgress.setProgress(deviceConfig.getLighten());
        mAudioProgress.setProgress(deviceConfig.getVolume());
        mAngle.setText(String.valueOf(deviceConfig.getAngle()));
        // Offsets are stored with 128 added and shown with it taken away. For example, a stored
        // horOffset of 130 shows 2, and a stored value of 120 shows -8.
        mHorizontalDistance.setText(String.valueOf(deviceConfig.getHorOffset() - 128));
        mVerticalDistance.setText(String.valueOf(deviceConfig.getVerOffset() - 128));
        mFourGSwitch.setSwitch(deviceConfig.getSwitch4G() == 1);
        mHotSpotSwitch.setSwitch(deviceConfig.getWifi() == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blueToolsLayout:
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", mDevice.getId());
                startActivitys(BtListActivity.class,bundle);
                break;
            case R.id.jdLayout:
            // All three location rows open the same page, with the device and the current
            // mDeviceConfig, which may be null before loading.
            case R.id.verticalLayout:
            case R.id.horizentalLayout:
                jumpLocationPage();
                break;
            case R.id.hxdSwitch:
                updateDeviceConfig(false);
                break;
            case R.id.timeSelectorTv:
                Bundle timingBundle = new Bundle();
                timingBundle.putInt("deviceId",mDevice.getId());
                // The current window text is passed on so TimingActivity can start from the shown
                // times.
                timingBundle.putString("time",mTimeSelectorTv.getText().toString());
                startActivitys(TimingActivity.class, timingBundle);
                break;
            case R.id.playDuringLayout:
                PlayDuringDialog playDuringDialog = new PlayDuringDialog(mPlayDuringText.getText().toString());
                playDuringDialog.showDialog(getActivity());
                playDuringDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T t) {
                        // The dialog's result is "<number>@<label>". The part before "@" is parsed
                        // and sent with setTiming, and the part after it becomes the shown text.
                        // For example, "5@abc" sends 5 and shows "abc". A result without "@" would
                        // make index 1 throw.
                        String result= (String) t;

                        setTiming(Integer.valueOf(result.split("@")[0]));
                        mPlayDuringText.setText(result.split("@")[1]);
                        playDuringDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        playDuringDialog.dismiss();
                    }
                });
                break;
            case R.id.speedLayout:
                SpeedDialogFragment speedDialog = new SpeedDialogFragment(mSpeedText.getText().toString());
                speedDialog.showDialog(getActivity());
                speedDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T t) {
                        // This uses the same "<number>@<label>" result format as the play-duration
                        // dialog. The number goes to setSpeed and the label replaces the speed
                        // text.
                        String result= (String) t;
                        setSpeed(Integer.valueOf(result.split("@")[0]));
                        mSpeedText.setText(result.split("@")[1]);
                        speedDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        speedDialog.dismiss();
                    }
                });
                break;
        }

    }

    /**
     * 设置播放时长
     */
    private void setTiming(int during) {
        // mUrl and mParams are shared fields that every request in this fragment overwrites. Each
        // method therefore fills them right before its own call, and must do so there rather than
        // earlier.
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("deviceId",mDevice.getId());
        mParams.put("switchtime",during);
        mParams.put("operation",24);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_modify_success));
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }
    /**
     * 设置马达的速度
     */
    private void setSpeed(int speed) {
        mUrl = "manage-platform/rest/v3/task";
        // The shown speed label is changed before this request finishes, and a failure is silent,
        // so the label can differ from the device until the next refresh.
        mParams = new HashMap<>();
        mParams.put("deviceId",mDevice.getId());
        mParams.put("motorspeed",speed);
        mParams.put("operation",25);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_modify_success));
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    private void jumpLocationPage() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", mDevice);
        bundle.putSerializable("deviceConfig", mDeviceConfig);
        startActivitys(DeviceAngleActivity.class, bundle);
    }


    private void configRequest(int deviceId, int rc) {
        // The rc value is 1 or 0 from the switch. Only a success toast comes back, and a failure
        // leaves the switch as it is.
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("operation", 26);
        mParams.put("deviceId", deviceId);
        mParams.put("rc", rc);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_modify_success));
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    private void reportDeviceInfoRequest() {
        // This is the first step of the load chain. A POST to the device's config URL is followed,
        // 500 ms after success, by a second POST to the same URL. The chain stops quietly at any
        // failed step.
        mUrl = String.format("manage-platform/rest/v2/device/%d/config", mDevice.getId());
        mParams = new HashMap<>();
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // This delay uses a new main-thread Handler, so onPause's removeMessages on
                // sHandler does not cancel it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportDeviceConfigRequest();
                    }
                },500);
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    private void reportDeviceConfigRequest() {
        mUrl = String.format("manage-platform/rest/v2/device/%d/config", mDevice.getId());
        mParams = new HashMap<>();
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // 500 ms after the second POST succeeds, the play list and the config are both
                // fetched. The two GETs run independently, and either one can finish first.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDeviceInfo();
                        getDeviceConfigure();
                    }
                },500);
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    private void getDeviceConfigure() {
        mUrl = String.format("manage-platform/rest/v2/device/%d/config", mDevice.getId());
        mParams = new HashMap<>();
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    // The spinner is stopped on any successful response, even before the config is
                    // known to be usable.
                    mRefreshLayout.setRefreshing(false);
                    if(responseInfo.data!=null) {
                        JSONObject jsonObject = new JSONObject(responseInfo.data);
                        String config = jsonObject.optString("config");
                        // optString gives an empty string when "config" is missing, and Gson then
                        // returns null, which counts as "not ready yet". Only a null data field
                        // ends the attempt without any retry.
                        DeviceConfig deviceConfig = new Gson().fromJson(config, DeviceConfig.class);
                        if (deviceConfig == null) {
                            // Retries come one second apart. The first GET runs with a count of 0
                            // and each retry raises it first, so the time-out toast shows on the
                            // GET made at a count of 11. That makes 12 GETs in all, about 11
                            // seconds after the first.
                            if (mRequestCount > 10) {
                                mRequestCount = 0;
                                sHandler.removeMessages(0);
                                ToastUtil.show(getString(R.string.dl_request_time_out));
                                return;
                            }
                            sHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            // On success the counter resets and any queued retry is removed, so a
                            // later refresh starts a full new retry budget.
                            mRequestCount = 0;
                            sHandler.removeMessages(0);
                            showConfig(deviceConfig);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    private void loadDeviceInfo() {
        mUrl = String.format("manage-platform/rest/v2/device/%d/playList", mDevice.getId());
        mParams = new HashMap<>();
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    // The timing window comes from deviceInfo's begin and end, cut to their first
                    // five characters when longer. For example, a begin of "08:30:00" and an end
                    // of "18:00:00" show "08:30 - 18:00". Any parse or null error is caught, which
                    // leaves the timing views untouched.
                    JSONObject jsonObject = new JSONObject(responseInfo.data);
                    mDeviceDetail = GsonUtil.GsonToBean(jsonObject.optString("deviceInfo"), DeviceDetail.class);
                    String begin = mDeviceDetail.getBegin();
                    String showBegin = begin.length() > 5 ? begin.substring(0,5) : begin;
                    String end = mDeviceDetail.getEnd();
                    String showEnd = end.length() > 5 ? end.substring(0,5) : end;
                    mTimeSelectorTv.setText(showBegin + " - " + showEnd);
                    mTimeSwitch.setSwitch(mDeviceDetail.getIsTiming() == 1);
                    // The time text is kept INVISIBLE, not GONE, so the row keeps its size when
                    // timing is off.
                    if (mDeviceDetail.getIsTiming() == 1){
                        mTimeSelectorTv.setVisibility(View.VISIBLE);
                    }else{
                        mTimeSelectorTv.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    /**
     * 切换4G
     */
    private void switch4G(boolean isOn) {
        // mDeviceConfig is updated before the request, so the hotspot rule sees the new 4G state
        // at once. On failure only the switch is flipped back, and the stored value keeps the
        // requested state.
        mDeviceConfig.setSwitch4G(isOn ? 1 : 0);
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("operation",34);
        mParams.put("switch4G",isOn ? 1 : 0);
        List deviceIds = new ArrayList();
        deviceIds.add(mDevice.getId());
        mParams.put("deviceIds",deviceIds);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_modify_success));
            }

            @Override
            public void failed(int code, String msg) {
                // The flip uses the switch's current status, so it undoes the change the user
                // made.
                mFourGSwitch.setSwitch(!mFourGSwitch.getStatus());
            }
        });
    }

    /**
     * 切换热点
     */
    private void switchWifi(boolean isOn) {
        // The stored wifi value is set to 1 or 0 here, and the 4G off rule compares against that
        // stored value.
        mDeviceConfig.setWifi(isOn ? 1 : 0);
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("operation",33);
        mParams.put("wifi",isOn ? 1 : 0);
        List deviceIds = new ArrayList();
        deviceIds.add(mDevice.getId());
        mParams.put("deviceIds",deviceIds);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                ToastUtil.show(getString(R.string.dl_modify_success));
            }

            @Override
            public void failed(int code, String msg) {
                // A failed request flips the hotspot switch back from its current status. The wifi
                // value already written to mDeviceConfig stays.
                mHotSpotSwitch.setSwitch(!mHotSpotSwitch.getStatus());
            }
        });
    }

    /**
     * Sends the whole config in one request. Angle, offsets, brightness and the three switches come
     * from the current views. Every other field is copied from mDeviceConfig, so this needs
     * showConfig to have run first. Volume is included only when isUpdateVoloum is true, that is,
     * when the audio bar was released.
     */
    private void updateDeviceConfig(boolean isUpdateVoloum) {
        try {
            mUrl = "manage-platform/rest/v3/task";
            mParams = new HashMap<>();
            mParams.put("operation", 13);
            mParams.put("deviceId", mDevice.getId());
            // The angle is sent as the text view's content, not as a parsed number.
            mParams.put("angle", mAngle.getText());
            int horOffset = 128;
            // An empty offset text is sent as 128, which is shown as 0. Otherwise the shown value
            // is parsed and 128 is added back; for example, a shown -5 is sent as 123. Text that
            // is not a number throws, is caught below, and means no request is sent.
            if (!TextUtils.isEmpty(mHorizontalDistance.getText())){
                horOffset = Integer.valueOf(mHorizontalDistance.getText() + "") + 128;
            }
            mParams.put("horOffset", horOffset);
            int verOffset = 128;
            if (!TextUtils.isEmpty(mVerticalDistance.getText())){
                verOffset = Integer.valueOf(mVerticalDistance.getText() + "") + 128;
            }
            mParams.put("verOffset", verOffset);
            // A null mDeviceConfig throws here, before any request is sent. The catch below
            // swallows it, so edits made before the first config load do nothing.
            mParams.put("mode", mDeviceConfig.getMode());
            mParams.put("testmode", mDeviceConfig.getTestmode());
            mParams.put("radius", mDeviceConfig.getRadius());
            mParams.put("spreadvalue", mDeviceConfig.getSpreadvalue());
            mParams.put("zone1_angle", mDeviceConfig.getZone1_angle());
            mParams.put("zone1_distance", mDeviceConfig.getZone1_distance());
            mParams.put("zone2_angle", mDeviceConfig.getZone2_angle());
            mParams.put("zone2_distance", mDeviceConfig.getZone2_distance());
            mParams.put("zone3_angle", mDeviceConfig.getZone3_angle());
            mParams.put("zone3_distance", mDeviceConfig.getZone3_distance());
            mParams.put("zone4_angle", mDeviceConfig.getZone4_angle());
            mParams.put("zone4_distance", mDeviceConfig.getZone4_distance());
            mParams.put("speaker", mDeviceConfig.getSpeaker());
            mParams.put("breath", mHxdSwitch.getStatus() ? 1 : 0);
            mParams.put("secure", mSafeSwitch.getStatus() ? 1 : 0);
            mParams.put("startmotor", mDeviceSwitch.getStatus() ? 1 : 0);
            // Volume is left out unless the audio bar itself was released, so changes from the
            // other switches and the brightness bar never send a volume.
            if (isUpdateVoloum){
                mParams.put("volume", mAudioProgress.getProgress());
            }
            mParams.put("lighten", mLightProgress.getProgress());
            HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                @Override
                public void successful(ResponseInfo responseInfo) {
                }

                @Override
                public void failed(int code, String msg) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((DeviceDetailsActivity)getActivity()).setViewPagerStatus(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((DeviceDetailsActivity)getActivity()).setViewPagerStatus(false);
        // Only the audio bar sends its volume. The brightness bar, like the switches, sends the
        // config without a volume.
        if (seekBar.getId() == R.id.audioProgress) {
            updateDeviceConfig(true);
        } else {
            updateDeviceConfig(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending config retries are dropped when the page pauses, and nothing here restarts them
        // on resume. A pull to refresh starts the chain again.
        sHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register in initData, so events stay delivered while the fragment
        // exists, even when it has no view.
        EventBus.getDefault().unregister(this);
    }
}
