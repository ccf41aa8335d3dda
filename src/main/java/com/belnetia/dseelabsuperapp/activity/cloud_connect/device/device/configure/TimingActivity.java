/*
 * Lets the user set a device's daily start and end time and its time zone, and sends them as a
 * task with operation 5 when the title's right button is tapped. The starting times come from a
 * "time" extra shaped "start-end", or from defaults. The time zone starts as a fixed Beijing entry
 * and is replaced when TimeZoneActivity posts TIME_ZONE_NOTIFY. This activity receives that event
 * through an EventBus registration made in initData and removed in onDestroy. On success it
 * broadcasts UPDATE_TIME_NOTIFY with the two times and closes.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import android.text.TextUtils;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TimeSelectorDialog;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.TimeZoneInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.UserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimingActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitle mTitleView;
    private UserItem mTimeZoneTv;
    private UserItem mStartTime;
    private UserItem mEndTime;

    /**
     * This is the zone both shown and sent: its getTime value goes out as "timeZone" and its
     * English area name as "zone".
     */
    private TimeZoneInfo mTimeZoneInfo;
    private int mDeviceId;
    private String mStartTimeStr;
    private String mEndTimeStr;

    @Override
    public void initView() {
        setContentView(R.layout.timing_view);
        mTitleView = findViewById(R.id.titleView);
        mTimeZoneTv = findViewById(R.id.timeZoneTv);
        mTimeZoneTv.setOnClickListener(this);
        mStartTime = findViewById(R.id.startTime);
        mStartTime.setOnClickListener(this);
        mEndTime = findViewById(R.id.endTime);
        mEndTime.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registration has to happen before the user can open TimeZoneActivity, or the selection
        // event would find no subscriber here.
        EventBus.getDefault().register(this);
        mDeviceId = getIntent().getIntExtra("deviceId",-1);
        // init default value
        mTimeZoneInfo = new TimeZoneInfo("中国 北京","CST-8",0,"Beijing China");
        String time = getIntent().getStringExtra("time");
        // For example, "08:00-18:00" gives a start of "08:00" and an end of "18:00". The spaced
        // form "08:00 - 18:00" that UPDATE_TIME_NOTIFY carries splits into "08:00 " and " 18:00",
        // and those spaces are removed at save.
        if(!TextUtils.isEmpty(time) && time.contains("-")) {
            mStartTimeStr = time.split("-")[0];
            mEndTimeStr = time.split("-")[1];
        } else {
            mStartTimeStr = "09:10";
            mEndTimeStr = "00:00";
        }

        // The Chinese area name is shown only when the app language is Chinese; any other language
        // shows the English name.
        if(LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
            mTimeZoneTv.setContent(mTimeZoneInfo.getArea());
        } else {
            mTimeZoneTv.setContent(mTimeZoneInfo.getAreaEn());
        }
        mStartTime.setContent(mStartTimeStr);
        mEndTime.setContent(mEndTimeStr);

        mTitleView.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View v) {
                // The times are read back from the items because the picker dialogs update only
                // the items' displayed content, not these fields.
                mStartTimeStr = mStartTime.getContent();
                mEndTimeStr = mEndTime.getContent();
                // Removing spaces strips the padding a "start - end" value leaves, so " 18:00"
                // becomes "18:00".
                mStartTimeStr = mStartTimeStr.replace(" ","");
                mEndTimeStr = mEndTimeStr.replace(" ","");
                setTiming();
            }
        });
    }

    /**
     * 设置定时
     */
    private void setTiming() {
        mUrl = "manage-platform/rest/v3/task";
        List<Integer> integers = new ArrayList<>();
        // deviceIds is sent as a one-element list, which holds -1 if the extra was missing.
        integers.add(mDeviceId);
        mParams = new HashMap<>();
        mParams.put("operation",5);
        mParams.put("deviceIds", integers);
        // Seconds are appended to each time, so "09:10" is sent as "09:10:00".
        mParams.put("begin",mStartTimeStr+":00");
        mParams.put("end",mEndTimeStr+":00");
        mParams.put("timeZone",mTimeZoneInfo.getTime());
        mParams.put("zone",mTimeZoneInfo.getAreaEn());
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                ToastUtil.show(getString(R.string.dl_modify_success));
                // The broadcast joins the times with spaces, for example "09:10 - 00:00".
                EventBusUtils.sendEvent(new Event(EventCode.UPDATE_TIME_NOTIFY, mStartTimeStr +" - "+ mEndTimeStr));
                finish();
            }

            @Override
            public void failed(int responseCode, String message) {
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event){
        switch (event.code) {
            case EventCode.TIME_ZONE_NOTIFY:
                // The cast relies on this event code carrying a TimeZoneInfo, which is what
                // TimeZoneActivity sends.
                mTimeZoneInfo = (TimeZoneInfo) event.data;
                if(LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
                    mTimeZoneTv.setContent(mTimeZoneInfo.getArea());
                } else {
                    mTimeZoneTv.setContent(mTimeZoneInfo.getAreaEn());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.timeZoneTv:
                // The choice comes back through the TIME_ZONE_NOTIFY event handled in
                // onListenEvent, not through an activity result.
                startActivitys(TimeZoneActivity.class,null);
                break;
            case R.id.startTime:
                // show dialog
                final TimeSelectorDialog startTimeDialog = new TimeSelectorDialog();
                startTimeDialog.showDialog(mContext);
                startTimeDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T o) {
                        String result = (String) o;
                        mStartTime.setContent(result);
                        startTimeDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        startTimeDialog.dismiss();
                    }
                });
                break;
            case R.id.endTime:
                // show dialog
                final TimeSelectorDialog endTimeDialog = new TimeSelectorDialog();
                endTimeDialog.showDialog(mContext);
                endTimeDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T o) {
                        String result = (String) o;
                        mEndTime.setContent(result);
                        endTimeDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        endTimeDialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
