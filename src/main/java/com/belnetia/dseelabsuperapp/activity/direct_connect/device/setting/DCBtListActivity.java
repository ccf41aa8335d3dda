/*
 * Shows a Bluetooth list read from the device and sends the tapped entry's address back to it. The
 * list is requested once in initData and again on each pull-to-refresh. Each reply is a JSON array
 * of BtInfo that replaces both mInfoList and the adapter's data, so a tapped position indexes the
 * row that is shown. A successful send closes the screen.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.BlueToolsAdapter;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.info.BtInfo;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DCBtListActivity extends BaseActivity {

    private BaseTitle mBaseTitle;

    private ListView mDeviceListView;

    /**
     * Starts empty so the adapter can be built before the first reply; each successful reply
     * replaces it rather than adding to it.
     */
    private List<BtInfo> mInfoList = new ArrayList<>();

    private BlueToolsAdapter mAdapter;

    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public void initView() {
        setContentView(R.layout.area_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mDeviceListView = findViewById(R.id.deviceListView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
    }

    @Override
    public void initData() {
        mBaseTitle.setTitle(getString(R.string.dl_bluetooth_setting));
        mAdapter = new BlueToolsAdapter(mContext, mInfoList, R.layout.area_view_item);
        mDeviceListView.setAdapter(mAdapter);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BtInfo btInfo = mInfoList.get(position);
                connectBtRequest(btInfo);
            }
        });
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initBtListRequest();
            }
        });
        // Makes the first request without a pull gesture, so the spinner is not shown for it.
        initBtListRequest();
    }

    private void initBtListRequest() {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.ReadBlueToolsList,0,4, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean success, Object obj) {
                // Stopped before the success check, so a failed request still ends the spinner and
                // keeps the old rows.
                mRefreshLayout.setRefreshing(false);
                if (success) {
                    String str = (String) obj;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<BtInfo>>(){}.getType();
                    List<BtInfo> list = gson.fromJson(str, type);
                    // Gson returns null for empty input. The adapter and mInfoList then keep
                    // their previous rows.
                    if (list == null)
                        return;
                    mInfoList = list;
                    // The field and the adapter must hold the same list, because onItemClick looks
                    // rows up in mInfoList by position.
                    mAdapter.setDataInfo(mInfoList);
                }
            }
        });
    }

    private void connectBtRequest(BtInfo btInfo) {
        DeviceManager.getmInstance().sendBtAddress(btInfo.getAddress(), new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean success, Object obj) {
                // On failure the screen stays open and the user can pick again.
                if (success)
                    finish();
            }
        });
    }
}
