/*
 * Lists time zones read from a raw JSON resource bundled with the app, and posts the one the user
 * taps as a TIME_ZONE_NOTIFY event before closing. A background thread reads and parses the
 * resource into mInfoList and then messages a main-thread handler. The handler binds the list to a
 * new adapter, so no rows show until parsing has finished.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.TimeZoneAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.TimeZoneInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneActivity extends BaseActivity {
    public static final int PROVINCE = 1;
    public static final int CITY = 2;

    private BaseTitle mBaseTitle;

    private ListView mDataListView;

    private int mCurrentType;

    /**
     * The background thread fills this list before it sends the handler message, and the main
     * thread reads it only after that message, so the adapter gets the finished list.
     */
    private List<TimeZoneInfo> mInfoList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.mine_data_list_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mDataListView = findViewById(R.id.dataListView);
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mInfoList directly, in the order the entries appear in the
                // file.
                TimeZoneInfo timeZoneInfo = mInfoList.get(position);
                EventBusUtils.sendEvent(new Event(EventCode.TIME_ZONE_NOTIFY,timeZoneInfo));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mBaseTitle.setTitle(getString(R.string.dl_time_zone));
        // 获取城市时区文本
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rawData = getRawData();
                // If the resource can't be read, no message is sent and the list never gets an
                // adapter.
                if(rawData != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(rawData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String area = jsonObject.optString("area");
                            String zone = jsonObject.optString("zone");
                            // optInt gives 0 when "time" is missing or not a number, and optString
                            // gives an empty string for a missing key.
                            int time = jsonObject.optInt("time");
                            String areaEn = jsonObject.optString("areaEn");
                            TimeZoneInfo timeZoneInfo = new TimeZoneInfo(area,zone,time,areaEn);
                            mInfoList.add(timeZoneInfo);
                        }
                    } catch (JSONException e) {
                        // A parse error ends the loop, but the message below is still sent, so any
                        // entries parsed before the error are shown.
                        e.printStackTrace();
                    }
                    sHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @SuppressWarnings("all")
    private String getRawData() {
        try {
            InputStream inputStream =  getResources().openRawResource(R.raw.timezone);
            // available() is taken as the size of the whole resource, and a single read fills the
            // buffer.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Every newline and space is removed before parsing, including spaces inside values
            // such as area names.
            return new String(buffer).replace("\n","").replace(" ","");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private Handler sHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mInfoList != null) {
                TimeZoneAdapter timeZoneAdapter = new TimeZoneAdapter(mContext,mInfoList,R.layout.task_child_list_item_view);
                mDataListView.setAdapter(timeZoneAdapter);
            }
        }
    };

}
