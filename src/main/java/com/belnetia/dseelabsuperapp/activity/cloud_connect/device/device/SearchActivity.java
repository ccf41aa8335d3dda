/*
 * Runs a search screen in one of two modes, chosen by the launching intent's "type" extra: devices
 * or store materials. A query can come from the field's search action, a tap on a saved history
 * label, a type tab (materials only) or a list-refresh event. Each of these sets the shared search
 * name and page number before calling the request method for that mode. Both request methods fill
 * a two-column list: page 1 replaces the shown items and later pages append to them. They also
 * switch the history and no-result panels. Past queries for each mode are kept in SPUtil as a JSON
 * string list under a key for that mode and drawn as labels.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.connect.NetCheckActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.StoreListDetailsActivity;
import com.belnetia.dseelabsuperapp.adapter.DevicesAdapter;
import com.belnetia.dseelabsuperapp.adapter.StoreMaterialListAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.StoreMaterialInfo;
import com.belnetia.dseelabsuperapp.model.result.DeviceResult;
import com.belnetia.dseelabsuperapp.model.result.StoreMaterialResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.SoftwareUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.belnetia.dseelabsuperapp.widget.LineBreakLayout;
import com.belnetia.dseelabsuperapp.widget.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the intent's "type" extra. Every branch tests only for SEARCH_DEVICE, so any
     * other value is handled as material mode.
     */
    public static final int SEARCH_DEVICE = 1;
    public static final int SEARCH_STORE_GOODS = 2;
    /**
     * Sent as pageSize with every device and material request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Read once in initData. loadHistoryData and initRecycleView both branch on it, so it must be
     * set before they run.
     */
    public int mCurrentType = SEARCH_DEVICE;
    private CustomRecycleView mRecyclerView;
    private LinearLayout mHistoryLayout;
    private LinearLayout mNothingLayout;
    private DevicesAdapter mDeviceAdapter;
    private EditText mDeviceName;
    private Button mSearchBtn;
    private Button mCancelBtn;
    private Button mCloseBtn;
    private Button mEmptyHistoryBtn;
    private LineBreakLayout mLineBreakLayout;
    private TabLayout mTabDescLayout;
    private StoreMaterialListAdapter mStoreAdapter;
    private ArrayList<String> mTabDescs = new ArrayList<>();
    private int mCurrentMaterialType = -1; //类型：-1,全部,1,视频,2,模型,3,特效,4,模板
    /**
     * Current material results. A page-1 response replaces this reference with the parsed list, so
     * the adapter is given it again through setDataInfo after each change.
     */
    private List<StoreMaterialInfo> mStoreInfoList = new ArrayList<>();
    /**
     * Saved material queries, oldest first. The list is rebuilt from SPUtil before each new search
     * is appended.
     */
    private List<String> mStoreLableList = new ArrayList<>();

    private List<Device> mDeviceInfoList = new ArrayList<>();
    private List<String> mDeviceLableList = new ArrayList<>();
    /**
     * The 1-based page of the current request. It is reset to 1 for any new query, moved up by
     * load-more and moved back down when a later page fails.
     */
    private int mPageNo = 1;
    /**
     * The last submitted query. It stays null until a search, history tap or refresh event sets
     * it, so a tab change before then sends a null keyWords value.
     */
    private String mSearchName;

    @Override
    public void initView() {
        setContentView(R.layout.search_device_view);
        this.mSearchBtn = findViewById(R.id.searchBtn);
        this.mCloseBtn = findViewById(R.id.closeBtn);
        this.mSearchBtn.setOnClickListener(this);
        this.mTabDescLayout = findViewById(R.id.tabDescLayout);
        this.mDeviceName = findViewById(R.id.deviceName);
        this.mCancelBtn = findViewById(R.id.cancelBtn);
        this.mCancelBtn.setOnClickListener(this);
        this.mEmptyHistoryBtn = findViewById(R.id.emptyHistoryBtn);
        this.mEmptyHistoryBtn.setOnClickListener(this);
        this.mLineBreakLayout = findViewById(R.id.lineBreakLayout);
        this.mHistoryLayout = findViewById(R.id.historyLayout);
        this.mRecyclerView = findViewById(R.id.recyclerView);
        this.mNothingLayout = findViewById(R.id.nothingLayout);
        SoftwareUtils.showSoftware(this.mDeviceName);
    }

    @Override
    public void initData() {
        // Registration here is undone in onDestroy. While registered, onListenEvent receives the
        // refresh event that unbindDevice posts.
        EventBus.getDefault().register(this);
        // The mode has to be known before the next two calls, because both branch on it. A missing
        // extra gives device mode.
        this.mCurrentType = getIntent().getIntExtra("type", SEARCH_DEVICE);

        loadHistoryData();
        initRecycleView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设备解绑后重新加载设备列表
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        // The query is read again from the text field rather than taken from mSearchName, and the
        // list is reloaded from page 1 so the removed device drops out.
        if (event.code == EventCode.REFRASH_DEVICE_LIST) {
            mSearchName = mDeviceName.getText().toString();
            mPageNo = 1;
            getDeviceListRequest(mSearchName);
        }
    }

    /**
     * Loads the saved query labels for the current mode. In material mode it also sets the hint
     * and builds the type tabs.
     */
    private void loadHistoryData() {
        if (mCurrentType == SEARCH_DEVICE) {
            // History is stored as a JSON array of strings. A null value means nothing was ever
            // saved under this key.
            String deviceHistory = SPUtil.getInstance().getString("sp_device_search_history_key", null);
            if (deviceHistory != null) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                mDeviceLableList = new Gson().fromJson(deviceHistory, type);
                // Gson returns null for an empty string, which is what the clear-history action
                // stores, so this falls back to an empty list rather than leaving the field null.
                mDeviceLableList = mDeviceLableList == null ? new ArrayList<>() : mDeviceLableList;
                mLineBreakLayout.setLables(mDeviceLableList, false);
            }
        } else {
            mDeviceName.setHint(getString(R.string.dl_material_search_hint));
            // Tab order is All, Template, Video, Effects, Model. The tab callback turns the label
            // back into a type code; for example, index 2 gives the Video label, and
            // getCurrentType returns 1 for it.
            mTabDescs.add(getString(R.string.dl_material_type_all));
            mTabDescs.add(getString(R.string.dl_material_type_template));
            mTabDescs.add(getString(R.string.dl_material_type_video));
            mTabDescs.add(getString(R.string.dl_material_type_effects));
            mTabDescs.add(getString(R.string.dl_material_type_model));
            String storeHistory = SPUtil.getInstance().getString("sp_store_search_history_key", null);
            if (storeHistory != null) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                mStoreLableList = new Gson().fromJson(storeHistory, type);
                mStoreLableList = mStoreLableList == null ? new ArrayList<>() : mStoreLableList;
                mLineBreakLayout.setLables(mStoreLableList, false);
            }
            // Each tab change restarts at page 1, using the last submitted query and the newly
            // chosen type.
            mTabDescLayout.initData(mTabDescs, new TabLayout.OnTabClickListener() {
                @Override
                public void onTabClick(int index) {
                    mCurrentMaterialType = getCurrentType(mTabDescs.get(index));
                    mPageNo = 1;
                    getMaterialListRequest(mSearchName);
                }
            });
        }
    }

    /**
     * Attaches the adapter for the current mode and wires every input that can start, page or
     * clear a search.
     */
    private void initRecycleView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        this.mRecyclerView.setLayoutManager(gridLayoutManager);
        if (mCurrentType == SEARCH_DEVICE) {
            initDeviceAdapter();
        } else {
            initStoreAdapter();
        }

        // Clearing resets the field and empties the result list for the mode before showing
        // history again. The text watcher below is what shows and hides this button.
        this.mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceName.setText("");
                mCloseBtn.setVisibility(View.GONE);
                if (mCurrentType == SEARCH_DEVICE) {
                    mDeviceInfoList.clear();
                    mDeviceAdapter.setDataInfoList(mDeviceInfoList);
                } else {
                    mStoreInfoList.clear();
                    mStoreAdapter.setDataInfo(mStoreInfoList);
                }
                mHistoryLayout.setVisibility(View.VISIBLE);
            }
        });

        // Pull-to-refresh and load-more reuse mSearchName, not the current field text, so edits
        // that have not been submitted do not change the paged query.
        this.mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                mPageNo = 1;
                if (mCurrentType == SEARCH_DEVICE) {
                    // The list is emptied at once. The page-1 response then replaces it anyway.
                    mDeviceInfoList.clear();
                    getDeviceListRequest(mSearchName);
                } else {
                    mStoreInfoList.clear();
                    getMaterialListRequest(mSearchName);
                }
            }

            @Override
            public void onLoadMore() {
                // The page moves up first because the request reads mPageNo when it builds its
                // parameters. A failed response steps it back.
                mPageNo++;
                if (mCurrentType == SEARCH_DEVICE) {
                    getDeviceListRequest(mSearchName);
                } else {
                    getMaterialListRequest(mSearchName);
                }
            }
        });

        this.mLineBreakLayout.setOnItemClickListener(new LineBreakLayout.OnItemClickListener() {
            @Override
            public void onListener(String name) {
                // A history label becomes the new query without being saved to history again. The
                // cursor is moved to the end of the inserted text.
                mSearchName = name;
                mPageNo = 1;
                mDeviceName.setText(mSearchName);
                mDeviceName.setSelection(mSearchName.length());
                if (mCurrentType == SEARCH_DEVICE) {
                    getDeviceListRequest(mSearchName);
                } else {
                    getMaterialListRequest(mSearchName);
                }
                mLoadingDialog.show();
            }
        });

        this.mDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft keyboard's search key comes with no KeyEvent; a hardware Enter comes with
                // one, and filtering on ACTION_DOWN keeps its key-up from starting a second
                // request. Every path returns false, so the editor's default handling still runs.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // IME_NULL covers the hardware Enter key, and IME_ACTION_SEARCH covers the
                    // keyboard's search key.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                        mSearchName = mDeviceName.getText().toString();
                        // An empty field shows a prompt and sends no request.
                        if (TextUtils.isEmpty(mSearchName)) {
                            ToastUtil.show(mContext.getString(R.string.dl_input));
                            return false;
                        }
                        mPageNo = 1;
                        if (mCurrentType == SEARCH_DEVICE) {
                            // History is read again from storage before the new query is added, so
                            // the stored JSON, not the in-memory list, is the base for the update.
                            String deviceHistory = SPUtil.getInstance().getString("sp_device_search_history_key", null);
                            if (deviceHistory != null) {
                                Type type = new TypeToken<List<String>>() {
                                }.getType();
                                mDeviceLableList = new Gson().fromJson(deviceHistory, type);
                                mDeviceLableList = mDeviceLableList == null ? new ArrayList<>() : mDeviceLableList;
                            }
                            // A repeated query is not added again and keeps its old place. Only
                            // one entry is dropped per search: for example, with 8 saved labels a
                            // new query makes 9, and the one at index 0 is removed, leaving 8.
                            if (!mDeviceLableList.contains(mSearchName)) {
                                mDeviceLableList.add(mSearchName);
                            }
                            if (mDeviceLableList.size() > 8) {
                                mDeviceLableList.remove(0);
                            }
                            // History is saved before the request is sent, so the query stays in
                            // history whether or not the search succeeds.
                            SPUtil.getInstance().putString("sp_device_search_history_key", new Gson().toJson(mDeviceLableList));
                            mLineBreakLayout.setLables(mDeviceLableList, false);
                            getDeviceListRequest(mSearchName);
                        } else {
                            String storeHistory = SPUtil.getInstance().getString("sp_store_search_history_key", null);
                            if (storeHistory != null) {
                                Type type = new TypeToken<List<String>>() {
                                }.getType();
                                mStoreLableList = new Gson().fromJson(storeHistory, type);
                                mStoreLableList = mStoreLableList == null ? new ArrayList<>() : mStoreLableList;
                            }
                            // Same rules as device history: no duplicates, and the oldest entry is
                            // removed once the list grows past 8.
                            if (!mStoreLableList.contains(mSearchName)) {
                                mStoreLableList.add(mSearchName);
                            }
                            if (mStoreLableList.size() > 8) {
                                mStoreLableList.remove(0);
                            }
                            SPUtil.getInstance().putString("sp_store_search_history_key", new Gson().toJson(mStoreLableList));
                            mLineBreakLayout.setLables(mStoreLableList, false);
                            getMaterialListRequest(mSearchName);
                        }

                        // Both the success and failure callbacks close this dialog through
                        // cancelLoadDialog.
                        mLoadingDialog.show();
                        return false;
                    }
                }
                return false;
            }
        });

        this.mDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change hides the no-result panel. The close button is shown only while the
                // field holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    mCloseBtn.setVisibility(View.VISIBLE);
                } else {
                    mCloseBtn.setVisibility(View.GONE);
                }
                mNothingLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping the field returns to the history view and empties the current results. In
        // material mode the type tabs are hidden until a successful material response may show
        // them again.
        this.mDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHistoryLayout.setVisibility(View.VISIBLE);
                if (mCurrentType != SEARCH_DEVICE) {
                    mStoreInfoList.clear();
                    mStoreAdapter.setDataInfo(mStoreInfoList);
                    mTabDescLayout.setVisibility(View.GONE);
                } else {
                    mDeviceInfoList.clear();
                    mDeviceAdapter.setDataInfoList(mDeviceInfoList);
                }
            }
        });
    }

    private void initStoreAdapter() {
        this.mStoreAdapter = new StoreMaterialListAdapter(mContext, mStoreInfoList);
        mStoreAdapter.showMoneyLayout(true);
        // Load-more is turned on in both modes, so onLoadMore can fire for either adapter.
        this.mRecyclerView.setOnLoadMore(true);
        this.mRecyclerView.setAdapter(mStoreAdapter);
        mStoreAdapter.setOnItemClickListener(new StoreMaterialListAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(int type, T data, int position) {
                // The adapter passes items back as a generic T, which in this screen is
                // StoreMaterialInfo. Only its id is passed on to the details screen, under the
                // "id" key.
                StoreMaterialInfo info = (StoreMaterialInfo) data;
                Bundle bundle = new Bundle();
                bundle.putSerializable("id", info.getId());
                SearchActivity.this.startActivitys(StoreListDetailsActivity.class, bundle);
            }
        });
    }

    private void initDeviceAdapter() {
        this.mDeviceAdapter = new DevicesAdapter(mContext, mDeviceInfoList);
        this.mRecyclerView.setOnLoadMore(true);
        this.mRecyclerView.setAdapter(mDeviceAdapter);

        this.mDeviceAdapter.setOnItemClickListener(new DevicesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Device info, int position, View v, int selector) {
                LogUtils.d(TAG, "-- selector ---  " + position);
                if (selector == 0) {// 在线设备进入详情，否则进入网络检测界面
                    Bundle bundle = new Bundle();
                    // A status of 1 opens details with the whole Device under "info". Any other
                    // status opens the network check with the device serial under "name".
                    if (info.getStatus() == 1) {
                        bundle.putSerializable("info", info);
                        SearchActivity.this.startActivitys(DeviceDetailsActivity.class, bundle);
                    } else {
                        bundle.putSerializable("name", info.getDeviceSn());
                        SearchActivity.this.startActivitys(NetCheckActivity.class, bundle);
                    }
                } else {// 确认后解绑设备
                    // Unbinding runs only after the user confirms; cancelling just closes the
                    // dialog.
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
                            unbindDevice(info.getId());
                        }
                    });
                }
            }
        });
    }

    /**
     * 删除已添加的设备
     *
     * @param deviceId
     */
    private void unbindDevice(int deviceId) {
        // The device id goes into the query string of a DELETE request with no body.
        mUrl = String.format("manage-platform/rest/v2/devices?deviceIds=%d", deviceId);
        HttpManager2.getInstance().doDeleteRequest(mUrl, null, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // The list is not edited here. The event comes back through onListenEvent, which
                // reloads page 1.
                EventBusUtils.sendEvent(new Event(EventCode.REFRASH_DEVICE_LIST, null));
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes the screen.
            case R.id.cancelBtn:
                this.finish();
                break;
            // Clearing writes an empty string for the current mode's key rather than removing it.
            // loadHistoryData later turns that empty string into an empty list.
            case R.id.emptyHistoryBtn:
                String msg = getString(R.string.dl_delete_item_confirm);
                TipsDialogFragment dialogFragment = new TipsDialogFragment(msg, getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        if (mCurrentType == SEARCH_DEVICE) {
                            SPUtil.getInstance().putString("sp_device_search_history_key", "");
                            mDeviceLableList.clear();
                        } else {
                            SPUtil.getInstance().putString("sp_store_search_history_key", "");
                            mStoreLableList.clear();
                        }
                        mLineBreakLayout.removeAllView();
                        dialogFragment.dismiss();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Maps a tab label back to the material type code sent as "type", comparing it with the
     * current locale's strings. An unmatched label falls back to -1, which getMaterialListRequest
     * treats as no type filter.
     */
    private int getCurrentType(String key) {
        if (key.equals(getString(R.string.dl_material_type_all))) {
            return -1;
        } else if (key.equals(getString(R.string.dl_material_type_template))) {
            return 4;
        } else if (key.equals(getString(R.string.dl_material_type_video))) {
            return 1;
        } else if (key.equals(getString(R.string.dl_material_type_effects))) {
            return 3;
        } else if (key.equals(getString(R.string.dl_material_type_model))) {
            return 2;
        } else {
            return -1;
        }
    }

    private void getMaterialListRequest(String name) {
        // Material search always sends pageNo and pageSize, and sends type only when a specific
        // type is chosen. orderBy and tagIds go as empty strings, and platform as a one-element
        // array.
        mUrl = "juri/rest/v1/open/resources";
        mParams = new HashMap<>();
        mParams.put("pageNo", mPageNo);
        mParams.put("pageSize", PAGE_SIZE);
        if (mCurrentMaterialType != -1) {
            mParams.put("type", mCurrentMaterialType);
        }
        mParams.put("orderBy", "");
        mParams.put("keyWords", name);
        mParams.put("tagIds", "");
        String[] platforms = {"android"};
        mParams.put("platform", platforms);
        // Both callbacks end the refresh or load-more indicator and close the loading dialog.
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {
                mRecyclerView.endRefreshLoading();
                cancelLoadDialog();
                // A failed later page is asked for again by the next load-more.
                if (mPageNo > 1) {
                    // For example, if page 3 fails, mPageNo goes back to 2, so the next load-more
                    // asks for page 3 again.
                    mPageNo--;
                }
            }

            @Override
            public void successful(ResponseInfo responseInfo) {
                // The type tabs appear on a result only when Url.mStoreAllType is set.
                if (Url.mStoreAllType) {
                    mTabDescLayout.setVisibility(View.VISIBLE);
                } else {
                    mTabDescLayout.setVisibility(View.GONE);
                }
                mRecyclerView.endRefreshLoading();
                // Any successful response replaces the history view with results.
                mHistoryLayout.setVisibility(View.GONE);
                String result = responseInfo.data;
                // Empty response data leaves the previous list in place. The empty-state check
                // below then runs against that list. Page 1 sets the list; a later page adds to it.
                if (!TextUtils.isEmpty(result)) {
                    StoreMaterialResult storeResult = new Gson().fromJson(result, StoreMaterialResult.class);
                    if (mPageNo == 1) {
                        // If page 1 has no resources field, the list becomes empty, and the check
                        // below shows the no-result panel.
                        mStoreInfoList = storeResult.getResources() != null ? storeResult.getResources() : new ArrayList<>();
                    } else if (storeResult.getResources() != null) {
                        mStoreInfoList.addAll(storeResult.getResources());
                    }
                    mStoreAdapter.setDataInfo(mStoreInfoList);
                }
                if (mStoreInfoList == null || mStoreInfoList.size() == 0) {
                    mNothingLayout.setVisibility(View.VISIBLE);
                } else {
                    mNothingLayout.setVisibility(View.GONE);
                }
                cancelLoadDialog();
            }
        });
    }

    private void getDeviceListRequest(String name) {
        // Device search sends the query as "keys" with the same paging fields as material search,
        // and has no type filter.
        mUrl = "manage-platform/rest/v2/devices";
        mParams = new HashMap<>();
        mParams.put("pageNo", mPageNo);
        mParams.put("pageSize", PAGE_SIZE);
        mParams.put("keys", name);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {
                mRecyclerView.endRefreshLoading();
                cancelLoadDialog();
                // A failed later page is asked for again by the next load-more.
                if (mPageNo > 1) {
                    mPageNo--;
                }
            }

            @Override
            public void successful(ResponseInfo responseInfo) {
                mRecyclerView.endRefreshLoading();
                mHistoryLayout.setVisibility(View.GONE);
                // A null parse result keeps the previous device list. The check below then decides
                // the empty state from that list. Page 1 sets the list; a later page adds to it.
                DeviceResult result = new Gson().fromJson(responseInfo.data, DeviceResult.class);
                if (result != null) {
                    if (mPageNo == 1) {
                        // For example, a page-2 response with 20 devices after a full page 1
                        // leaves 40 items in the list.
                        mDeviceInfoList = result.getDevices() != null ? result.getDevices() : new ArrayList<>();
                    } else if (result.getDevices() != null) {
                        mDeviceInfoList.addAll(result.getDevices());
                    }
                    mDeviceAdapter.setDataInfoList(mDeviceInfoList);
                }
                // Unlike material search, an empty device result shows the history panel together
                // with the no-result panel.
                if (mDeviceInfoList == null || mDeviceInfoList.size() == 0) {
                    mNothingLayout.setVisibility(View.VISIBLE);
                    mHistoryLayout.setVisibility(View.VISIBLE);
                } else {
                    mNothingLayout.setVisibility(View.GONE);
                }
                cancelLoadDialog();
            }
        });
    }
}
