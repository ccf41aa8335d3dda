/*
 * Edits a device's angle and its horizontal and vertical offsets, all held in a DeviceConfig
 * passed in the intent, and sends each change to the server as a task with operation 13. A dial
 * takes touches and two buttons step the angle by one degree, wrapping between 0 and 359. Two seek
 * bars set the offsets, which are shown to the user shifted down by 128. Every change is written
 * into mDeviceConfig first, and then updateDeviceConfig sends the whole config. On success the
 * config is broadcast on the event bus. No control acts until initData has loaded a config.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.DeviceConfig;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.utils.Utils;
import com.belnetia.dseelabsuperapp.widget.AngleDashboard;

import java.util.HashMap;

public class DeviceAngleActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = DeviceAngleActivity.class.getSimpleName();
    private AngleDashboard angleDashboard;
    private Button addAngle;
    private Button reduceAngle;

    // text
    private TextView horizontalText;
    private TextView verticalText;

    // 水平方向上seekBar
    private SeekBar mHorizontalBar;
    // 垂直方向上seekBar
    private SeekBar mVerticalBar;

    /**
     * Taken from the intent. When it is absent, initData leaves the controls at their layout
     * defaults, and changes are neither kept nor sent, as there is no config to send them with.
     */
    private DeviceConfig mDeviceConfig;
    /**
     * Read from the "device" extra; it supplies the deviceId of every request updateDeviceConfig
     * sends.
     */
    private Device mDevice;

    @Override
    public void initView() {
        setContentView(R.layout.activity_angle);
        angleDashboard = findViewById(R.id.angleDashboard);
        addAngle = findViewById(R.id.addAngle);
        reduceAngle = findViewById(R.id.reduceAngle);
        horizontalText = findViewById(R.id.horizontal_progress);
        verticalText = findViewById(R.id.vertical_progress);
        mHorizontalBar = findViewById(R.id.horizontal_bar);
        mVerticalBar = findViewById(R.id.vertical_bar);
        // The listeners are attached before initData loads the config, which is why each of them
        // checks mDeviceConfig for null first.
        initListener();
    }

    private void initListener() {
        mHorizontalBar.setOnSeekBarChangeListener(this);
        mVerticalBar.setOnSeekBarChangeListener(this);

        angleDashboard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mDeviceConfig == null) {
                    return false;
                }
                // Touch coordinates are relative to the dashboard view, matching its mCenterX and
                // mCenterY.
                int actionX = (int) event.getX();
                int actionY = (int) event.getY();

                int centerX = (int) angleDashboard.mCenterX;
                int centerY = (int) angleDashboard.mCenterY;

                Point centerPoint = new Point(centerX,centerY);
                // This point shares the center's x at the dial's own top, giving a vertical
                // reference line (in the same view coordinates as the touch) for the touch angle.
                Point topPoint = new Point(centerX, 0);
                Point touchPoint = new Point(actionX, actionY);
                //算出 圆坐标至触摸点的角度值
                int angle = (int)Math.floor(Utils.angle(centerPoint,topPoint,touchPoint));

                // 触摸点在中心点左侧时，换算为 360 减去该角度
                if(touchPoint.x < centerX){
                    // For example, a computed 90 with the touch left of center is stored as 270.
                    angle = 360 - angle;
                }

                if(angle >= 360){
                    // A floored 0 on the left side would become 360, so it is folded back to 0 to
                    // keep the angle within 0 to 359.
                    angle = 0;
                }

                //显示偏移角度值
                angleDashboard.setRealTimeValue(angle);
                mDeviceConfig.setAngle(angle);
                updateDeviceConfig();
                // Returning false leaves the event unconsumed by this listener, and every event
                // that reaches it sends a full config update.
                return false;
            }
        });

        addAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceConfig == null) {
                    return;
                }
                int realTimeValue = angleDashboard.getRealTimeValue();
                // 359 wraps to 0 and any other value steps up by one, so 10 becomes 11.
                if (realTimeValue >= 359) {
                    realTimeValue = 0;
                } else {
                    realTimeValue = realTimeValue + 1;
                }
                angleDashboard.setRealTimeValue(realTimeValue);
                mDeviceConfig.setAngle(realTimeValue);
                updateDeviceConfig();
            }
        });

        reduceAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceConfig == null) {
                    return;
                }
                int realTimeValue = angleDashboard.getRealTimeValue();
                // 0 wraps to 359, the reverse of the add button.
                if(realTimeValue <= 0) {
                    realTimeValue = 359;
                } else {
                    realTimeValue = realTimeValue - 1;
                }
                angleDashboard.setRealTimeValue(realTimeValue);
                mDeviceConfig.setAngle(realTimeValue);
                updateDeviceConfig();
            }
        });
    }

    @Override
    public void initData() {
        mDevice = (Device) getIntent().getSerializableExtra("device");
        mDeviceConfig = (DeviceConfig) getIntent().getSerializableExtra("deviceConfig");
        if (mDeviceConfig != null) {
            // The bars hold the raw offsets, while the texts show them minus 128, so a stored 128
            // reads as 0 and a stored 0 reads as -128.
            mHorizontalBar.setProgress(mDeviceConfig.getHorOffset());
            mVerticalBar.setProgress(mDeviceConfig.getVerOffset());
            horizontalText.setText(String.valueOf(mDeviceConfig.getHorOffset()-128));
            verticalText.setText(String.valueOf(mDeviceConfig.getVerOffset()-128));
            angleDashboard.setRealTimeValue(mDeviceConfig.getAngle());
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.horizontal_bar:
                horizontalText.setText(String.valueOf(progress-128));
                break;
            case R.id.vertical_bar:
                verticalText.setText(String.valueOf(progress-128));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mDeviceConfig == null) {
            return;
        }
        // The raw progress, before the 128 shift, is what is stored and sent.
        int progress = seekBar.getProgress();
        switch (seekBar.getId()){
            case R.id.horizontal_bar:
                mDeviceConfig.setHorOffset(progress);
                updateDeviceConfig();
                break;
            case R.id.vertical_bar:
                mDeviceConfig.setVerOffset(progress);
                updateDeviceConfig();
                break;
        }
    }

    private void updateDeviceConfig() {
        // The full config goes out on every change, and the fields this screen doesn't edit are
        // sent back as they were received.
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("operation",13);
        mParams.put("deviceId",mDevice.getId());
        mParams.put("breath",mDeviceConfig.getBreath());
        mParams.put("startmotor",mDeviceConfig.getStartmotor());
        mParams.put("volume",mDeviceConfig.getVolume());
        mParams.put("lighten",mDeviceConfig.getLighten());
        mParams.put("angle",mDeviceConfig.getAngle());
        mParams.put("horOffset",mDeviceConfig.getHorOffset());
        mParams.put("verOffset",mDeviceConfig.getVerOffset());
        mParams.put("mode",mDeviceConfig.getMode());
        mParams.put("testmode",mDeviceConfig.getTestmode());
        mParams.put("radius",mDeviceConfig.getRadius());
        mParams.put("spreadvalue",mDeviceConfig.getSpreadvalue());
        mParams.put("zone1_angle",mDeviceConfig.getZone1_angle());
        mParams.put("zone1_distance",mDeviceConfig.getZone1_distance());
        mParams.put("zone2_angle",mDeviceConfig.getZone2_angle());
        mParams.put("zone2_distance",mDeviceConfig.getZone2_distance());
        mParams.put("zone3_angle",mDeviceConfig.getZone3_angle());
        mParams.put("zone3_distance",mDeviceConfig.getZone3_distance());
        mParams.put("zone4_angle",mDeviceConfig.getZone4_angle());
        mParams.put("zone4_distance",mDeviceConfig.getZone4_distance());
        mParams.put("speaker",mDeviceConfig.getSpeaker());
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // The event carries the same mDeviceConfig instance that this screen keeps editing
                // afterwards.
                EventBusUtils.sendEvent(new Event(EventCode.UPDATE_DEVICE_CONFIGURE_NOTIFY,mDeviceConfig));
                ToastUtil.show(getString(R.string.dl_task_status_processing));
            }

            @Override
            public void failed(int responseCode, String message) {
            }
        });
    }
}
