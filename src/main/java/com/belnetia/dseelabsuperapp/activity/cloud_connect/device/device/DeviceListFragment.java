/*
 * Shows the user's cloud-bound devices as a two-column paged grid and sends taps on to the detail,
 * network-check, add, search and direct-connect screens. getDeviceListRequest fetches one page of
 * 15 devices at a time. mPageNo is the page cursor that refresh, load-more, the failure rollback
 * and the event handler all move, and the response callback reads it to decide whether to replace
 * or append mInfoList. Deleting a device goes through a confirm dialog and a DELETE request; on
 * success it posts a REFRASH_DEVICE_LIST event on EventBus, which this fragment receives and
 * answers by reloading from page 1. initData must run after initView, since the grid setup and the
 * response handling use the views that initView looks up.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect.NetCheckActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.device.DCDeviceDetailsActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.device.DCDeviceModeActivity;
import com.belnetia.dseelabsuperapp.adapter.DevicesAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.result.DeviceResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "DeviceListFragment";

    /**
     * Page size sent with each list request; with pages counted from 1, page 2 covers items 16 to
     * 30.
     */
    private static final int PAGE_SIZE = 15;

    private View mView;
    private Button mAddDevicesBtn;
    private Button mAddDevicesBtn2;
    private TextView mDeviceName;
    private TextView mConnectTv;
    private TextView mConnectTv2;
    private ImageView mSearchBtn;
    private LinearLayout mSearchLayout;
    private CustomRecycleView mRecyclerView;
    private LinearLayout mConnectLayout;
    private DevicesAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it is cleared only when a page-1 response arrives, and
     * later pages are appended to it.
     */
    private List<Device> mInfoList = new ArrayList<>();
    /**
     * Page cursor counted from 1; it is changed before a request is sent and read again when that
     * request's response comes back.
     */
    private int mPageNo = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, using mContext from the base class; the views found in
        // initView are kept in fields because the request callbacks update them later.
        mView = mContext.getLayoutInflater().inflate(R.layout.home_device_device_view, null);
        initView(mView);
        initData();
        return mView;
    }


    @SuppressLint("WrongViewCast")
    private void initView(View view) {
        mDeviceName = view.findViewById(R.id.deviceName);
        mSearchBtn = view.findViewById(R.id.searchBtn);
        mSearchBtn.setOnClickListener(this);

        mAddDevicesBtn = view.findViewById(R.id.addDevicesBtn);
        mAddDevicesBtn.setOnClickListener(this);

        mAddDevicesBtn2 = view.findViewById(R.id.addDevicesBtn2);
        mAddDevicesBtn2.setOnClickListener(this);

        mConnectTv = view.findViewById(R.id.connectTv);
        mConnectTv.setOnClickListener(this);

        mConnectTv2 = view.findViewById(R.id.connectTv2);
        mConnectTv2.setOnClickListener(this);

        mSearchLayout = view.findViewById(R.id.searchLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mConnectLayout = view.findViewById(R.id.connectLayout);
        mConnectLayout.setOnClickListener(this);
    }

    /**
     * Sets up a two-column grid over mInfoList and wires pull-to-refresh and load-more to the
     * shared page cursor.
     */
    private void initRecycleView() {
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DevicesAdapter(mContext, mInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnRefresh();
        mRecyclerView.setOnLoadMore(true);
        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {

            @Override
            public void onRefresh() {
                mPageNo = 1;
                getDeviceListRequest();
            }

            @Override
            public void onLoadMore() {
                // Moves the cursor forward before the call; if the request fails, the failure
                // callback steps it back.
                mPageNo++;
                getDeviceListRequest();
            }
        });

        mAdapter.setOnItemClickListener(new DevicesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Device info, int position, View view, int type) {
                LogUtils.d(TAG, "-- selector ---  " + position);
                // Type 0 is a tap that opens the device; any other type is handled as a delete.
                if (type == 0) {
                    Bundle bundle = new Bundle();
                    // Status 1 opens the details screen with the whole Device; any other status
                    // sends only the serial, under the key "name", to the network check screen.
                    if (info.getStatus() == 1) {
                        bundle.putSerializable("info", info);
                        startActivitys(DeviceDetailsActivity.class, bundle);
                    } else {
                        bundle.putSerializable("name", info.getDeviceSn());
                        startActivitys(NetCheckActivity.class, bundle);
                    }
                } else {
                    TipsDialogFragment deleteDialog = new TipsDialogFragment(getString(R.string.dl_delete_device_confirm),
                            getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                    deleteDialog.showDialog(mContext);
                    deleteDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                        }

                        @Override
                        public void onOk() {
                            deleteDialog.dismiss();
                            // The id is captured from the clicked item, so confirming deletes the
                            // device the dialog was opened for.
                            unbindDevice(info.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a DELETE for one device; with id 42 the URL becomes
     * manage-platform/rest/v2/devices?deviceIds=42. The list is not edited locally but reloads
     * through the event posted on success, and a failure leaves it as it was.
     */
    private void unbindDevice(int deviceId) {
        mUrl = String.format("manage-platform/rest/v2/devices?deviceIds=%d", deviceId);
        HttpManager2.getInstance().doDeleteRequest(mUrl, null, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // 23: device list changed, triggers a reload
                EventBusUtils.sendEvent(new Event(EventCode.REFRASH_DEVICE_LIST, null));
            }

            @Override
            public void failed(int code, String error) {

            }
        });
    }

    /**
     * Requests page mPageNo with an empty keys filter, keeping the URL and parameters in the
     * inherited mUrl and mParams fields.
     */
    private void getDeviceListRequest() {
        mUrl = "manage-platform/rest/v2/devices";
        mParams = new HashMap<>();
        mParams.put("pageNo", mPageNo);
        mParams.put("pageSize", PAGE_SIZE);
        mParams.put("keys", "");

        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    DeviceResult result = new Gson().fromJson(responseInfo.data, DeviceResult.class);
                    // mPageNo is read when the response arrives, so a refresh replaces the list
                    // and a later page is appended to it.
                    if (mPageNo == 1) {
                        mInfoList.clear();
                    }
                    if (result != null) {
                        DeviceResult.PageEntity pageEntity = result.getPage();
                        // The header shows the server's total, not the size of mInfoList, so after
                        // loading page 1 of 40 devices it still reads 40.
                        mDeviceName.setText(getString(R.string.dl_my_device) + "(" + pageEntity.getTotal() + ")");
                        mInfoList.addAll(result.getDevices());
                    }
                    // Hands the same list object back so the adapter redraws after either a clear
                    // or an append.
                    mAdapter.setDataInfoList(mInfoList);
                    mRecyclerView.endRefreshLoading();
                    // Runs after the list is updated so that the empty-state views match the new
                    // contents.
                    ivalidataView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String error) {
                // Loading ends as on success, and a failed later page is asked for again next time.
                mRecyclerView.endRefreshLoading();
                if (mPageNo > 1) {
                    mPageNo--;
                }
            }
        });
    }

    public void setDeviceListInfo(String info) {

    }

    /**
     * Registers for events, builds the grid and loads page 1; onCreateView calls it after
     * initView.
     */
    public void initData() {
        // Paired with the unregister in onDestroy; a view made again finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initRecycleView();
        getDeviceListRequest();
    }

    /**
     * Switches between the list and the empty state: with any devices the search layout is hidden
     * and the second add button shown, and with none the reverse.
     */
    private void ivalidataView() {
        if (mInfoList.size() != 0) {
            mSearchLayout.setVisibility(View.GONE);
            mAddDevicesBtn2.setVisibility(View.VISIBLE);
        } else {
            mSearchLayout.setVisibility(View.VISIBLE);
            mAddDevicesBtn2.setVisibility(View.GONE);
        }
    }


    /**
     * Delivered on the main thread, so the cursor reset and the new request start from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        switch (event.code) {
            // Reloads from page 1, so the list is replaced rather than a later page appended.
            case EventCode.REFRASH_DEVICE_LIST:
                mPageNo = 1;
                getDeviceListRequest();
                break;
        }
    }

    /**
     * Each tap opens another screen; search passes type 1 in its bundle, and both add buttons open
     * the same screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                startActivitys(SearchActivity.class, bundle);
                break;

            case R.id.addDevicesBtn:
                startActivitys(AddDeviceActivity.class, null);
                break;

            case R.id.addDevicesBtn2:
                startActivitys(AddDeviceActivity.class, null);
                break;

            // connectTv, connectTv2 and connectLayout behave alike: if DeviceManager reports a
            // successful direct connection they open the direct-connect details screen, otherwise
            // the mode screen.
            case R.id.connectTv:
                if (DeviceManager.getmInstance().isConnectSuccess()) {
                    startActivitys(DCDeviceDetailsActivity.class, null);
                } else {
                    startActivitys(DCDeviceModeActivity.class, null);
                }
                break;

            case R.id.connectTv2:
                if (DeviceManager.getmInstance().isConnectSuccess()) {
                    startActivitys(DCDeviceDetailsActivity.class, null);
                } else {
                    startActivitys(DCDeviceModeActivity.class, null);
                }
                break;

            case R.id.connectLayout:
                if (DeviceManager.getmInstance().isConnectSuccess()) {
                    startActivitys(DCDeviceDetailsActivity.class, null);
                } else {
                    startActivitys(DCDeviceModeActivity.class, null);
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
