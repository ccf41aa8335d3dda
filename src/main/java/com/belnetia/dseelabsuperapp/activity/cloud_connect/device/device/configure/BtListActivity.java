/*
 * Shows the Bluetooth entries reported for one device and lets the user ask the device to connect
 * to one of them. On start it POSTs to the device's btList endpoint. When that succeeds, a handler
 * GETs the same endpoint after one second and then every three seconds, and each reply replaces
 * the adapter's list; a swipe-to-refresh runs the same GET. Tapping a row posts a task with
 * operation 30 carrying that entry's address and name. The device id comes from the "deviceId"
 * intent extra, and onDestroy stops the polling.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.configure;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.BlueToolsAdapter;
import com.belnetia.dseelabsuperapp.model.info.BtInfo;
import com.belnetia.dseelabsuperapp.model.result.BtInfoResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class BtListActivity extends BaseActivity {

    private BaseTitle mBaseTitle;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mDeviceListView;

    private BlueToolsAdapter mAdapter;
    private int mDeviceId;
    /**
     * Each successful reply replaces this list rather than adding to it, and the click listener
     * indexes into it, so a row position maps into whatever list the adapter was last given.
     */
    private List<BtInfo> mInfoList = new ArrayList<>();


    @Override
    public void initView() {
        setContentView(R.layout.area_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mDeviceListView = findViewById(R.id.deviceListView);
        mSwipeRefreshLayout = findViewById(R.id.refreshLayout);
    }

    @Override
    public void initData() {
        mBaseTitle.setTitle(getString(R.string.dl_bluetooth_setting));
        // This is -1 when the extra is missing, and that value is still put into the URLs and sent
        // as the task's deviceId.
        mDeviceId = getIntent().getIntExtra("deviceId",-1);
        mAdapter = new BlueToolsAdapter(mContext,mInfoList,R.layout.area_view_item);
        mDeviceListView.setAdapter(mAdapter);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BtInfo btInfo = mInfoList.get(position);
                connectBtRequest(btInfo);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initBtListRequest();
            }
        });

        // Only this POST runs on start; the list is first fetched when its success schedules a
        // handler message a second later, so a failed POST leaves the list empty until the user
        // swipes to refresh.
        submitDeviceRequest();
    }

    private void submitDeviceRequest() {
        // The id is put in with String.replace rather than String.format, so an id of 42 gives
        // "manage-platform/rest/v2/device/42/btList".
        mUrl = "manage-platform/rest/v2/device/%d/btList".replace("%d",String.valueOf(mDeviceId));
        HttpManager2.getInstance().doPostRequest(mUrl, null, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                sHandler.sendEmptyMessageDelayed(0,1000);
            }

            @Override
            public void failed(int responseCode, String message) {
            }
        });
    }

    private void initBtListRequest() {
        mUrl = "manage-platform/rest/v2/device/%d/btList".replace("%d",String.valueOf(mDeviceId));
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // The spinner is stopped on every successful reply, including polling replies that
                // no swipe started.
                mSwipeRefreshLayout.setRefreshing(false);
                BtInfoResult result = new Gson().fromJson(info.data, BtInfoResult.class);
                if(result != null) {
                    mInfoList = result.getConfig().getBtList();
                    // A null btList becomes an empty list, so neither the adapter nor the click
                    // handler is given null.
                    mInfoList = mInfoList == null ? new ArrayList<BtInfo>() : mInfoList;
                    mAdapter.setDataInfo(mInfoList);
                } else {
                    // A body that parses to null clears the rows on screen.
                    mInfoList = new ArrayList<>();
                    mAdapter.setDataInfo(mInfoList);
                }
            }

            @Override
            public void failed(int responseCode, String message) {
            }
        });
    }

    private void connectBtRequest(BtInfo btInfo) {
        // The task endpoint learns what to do from the numeric operation code; this screen sends
        // 30 with the chosen entry's address and name.
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("btAddress",btInfo.getAddress());
        mParams.put("btName",btInfo.getName());
        mParams.put("deviceId",mDeviceId);
        mParams.put("operation", 30);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                ToastUtil.show(getString(R.string.dl_connect_success));
            }

            @Override
            public void failed(int responseCode, String message) {
            }
        });
    }

    /**
     * Each message fetches the list once and schedules the next message three seconds later, so
     * once started the loop repeats until its messages are removed.
     */
    private Handler sHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initBtListRequest();
            sHandler.sendEmptyMessageDelayed(0,3000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending what-0 message breaks the polling chain; otherwise the handler
        // would keep requesting after the screen is destroyed.
        sHandler.removeMessages(0);
    }
}
