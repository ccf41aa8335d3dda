/*
 * Lets the user pick a province, then a city, from a bundled JSON area list and publishes the
 * choice as an event. initData parses the list on a worker thread into mProvinces and
 * mProvinceCitys, then posts to mHandler, which hands the adapter a list on the main thread. While
 * mCurrentProvince is empty the rows are provinces; the first click sets it and restarts this
 * activity, and onNewIntent then refreshes the same instance with that province's cities. A click
 * on a city sends province plus city and finishes.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.ProvinceCityAdapter;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineDataProvinceCityActivity extends BaseActivity {

    public static final int PROVINCE = 1;

    public static final int CITY = 2;

    private ListView mDataListView;

    private BaseTitle mBaseTitle;

    private ProvinceCityAdapter mAdapter;

    // 省份
    private List<String> mProvinces = new ArrayList<>();

    // 城市
    private HashMap<String, List<String>> mProvinceCitys = new HashMap<>();

    // 当前省份
    private String mCurrentProvince;

    @Override
    public void initView() {
        setContentView(R.layout.mine_data_list_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mDataListView = findViewById(R.id.dataListView);
        mAdapter = new ProvinceCityAdapter(mContext, null, R.layout.task_child_list_item_view);
        mDataListView.setAdapter(mAdapter);
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mProvinces while no province is chosen, otherwise the chosen
                // province's city list.
                if (TextUtils.isEmpty(mCurrentProvince)) {
                    mCurrentProvince = mProvinces.get(position);
                    // The city list appears only through onNewIntent, so this start must reach the
                    // existing instance; a new instance would begin with mCurrentProvince empty
                    // and show provinces again.
                    startActivitys(MineDataProvinceCityActivity.class, null);
                } else {
                    // No separator is added: province "Guangdong" and city "Shenzhen" give
                    // "GuangdongShenzhen".
                    String currentCity = mCurrentProvince + mProvinceCitys.get(mCurrentProvince).get(position);
                    EventBusUtils.sendEvent(new Event(EventCode.DATA_AREA_KEY, currentCity));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The message value is ignored; mHandler checks mCurrentProvince, which now holds a
        // province, so the adapter gets that province's cities.
        mHandler.sendEmptyMessage(0);
        mBaseTitle.setTitle(mCurrentProvince);
        mAdapter.setType(MineDataProvinceCityActivity.PROVINCE);
    }

    @Override
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rawData= getRawData();
                if (rawData!=null){
                    try {
                        JSONArray jsonArray = new JSONArray(rawData);
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject item = jsonArray.getJSONObject(i);
                            String province = item.optString("name");
                            mProvinces.add(province);
                            // "cities" must be a JSON object of string values; only the values are
                            // kept, in the map's iteration order, and the keys are dropped.
                            String cities = item.optString("cities");
                            Gson gson = new Gson();
                            HashMap map = gson.fromJson(cities, HashMap.class);
                            List<String> citys = new ArrayList<>();
                            for (Object o : map.keySet()) {
                                citys.add((String) map.get(o));
                            }
                            mProvinceCitys.put(province,citys);
                        }
                        // The adapter is updated through mHandler rather than from this worker
                        // thread. If parsing throws part way, provinces read so far stay in
                        // mProvinces but no message is sent, so the list stays empty.
                        mHandler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        if (TextUtils.isEmpty(mCurrentProvince)) {
            mBaseTitle.setTitle(getString(R.string.dl_region));
        }
    }

    /**
     * 获取地址数据
     *
     * @return
     */
    private String getRawData() {
        try {
            InputStream inputStream = null;
            if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
                inputStream = getResources().openRawResource(R.raw.area_1);
            } else {
                inputStream = getResources().openRawResource(R.raw.area_2);
            }
            // The buffer is sized from available() and filled by one read, then decoded with the
            // platform default charset; newlines are stripped before parsing.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer);
            json = json.replace("\n", "");
            return json;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * The no-argument Handler binds to the thread that creates the activity, the main thread, so
     * handleMessage runs there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (TextUtils.isEmpty(mCurrentProvince)){
                mAdapter.setDataInfo(mProvinces);
            }else {
                mAdapter.setDataInfo(mProvinceCitys.get(mCurrentProvince));
            }
        }
    };
}
