/*
 * Shows a paged two-column grid of either materials or material packages, chosen by the type kept
 * in the arguments. initData registers on the default EventBus, builds the adapter over one of two
 * lists and starts the loads. Pull-to-refresh and load-more then drive the same loaders through
 * the shared mPageNo. In material mode, actions arriving as events work on the adapter's current
 * selection and report back through toasts and more events: rename, add to package, delete, select
 * all and clear. Server calls go through HttpManager2 and reuse the inherited mUrl and mParams
 * fields.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.MaterialListAdapter;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.JoinMaterialPackageDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Material;
import com.belnetia.dseelabsuperapp.model.info.MaterialPackages;
import com.belnetia.dseelabsuperapp.model.info.MaterialPmList;
import com.belnetia.dseelabsuperapp.model.result.MaterialData;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type is given to the constructor and kept in the fragment arguments, so the system's
 * re-creation through the no-argument constructor keeps it.
 */
public class HomeMaterialsChildFragment extends BaseFragment {

    /**
     * Values for mCurrentType; initData treats any value other than MATERIAL as package mode.
     */
    public static final int MATERIAL = 1;
    private static final String TAG = "HomeMaterialsChildFragm";
    public static final int MATERIAL_PACKAGE = 2;
    private MaterialListAdapter mAdapter;
    private View mView;
    private CustomRecycleView mRecyclerView;
    /**
     * Defaults to MATERIAL, so the no-argument constructor without arguments gives material mode.
     */
    private int mCurrentType = 1;

    /**
     * Both lists are shared with the adapter by reference. The loaders append to them and refresh
     * clears them, so each new page adds to the pages already shown.
     */
    private List<Material> mMaterials = new ArrayList<>();
    private List<MaterialPmList> mMaterialsPackages = new ArrayList<>();
    /**
     * A single page counter serves the loader of the current mode. Refresh resets it to 1 and
     * load-more increments it.
     */
    private int mPageNo = 1;
    /**
     * Every list request asks for 20 items per page.
     */
    private int mPageSize = 20;

    public HomeMaterialsChildFragment() {
    }

    /**
     * Setting the field as well as the argument keeps the type right before onCreateView reads the
     * arguments back.
     */
    public HomeMaterialsChildFragment(int type) {
        mCurrentType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The argument wins over the field, and a missing key keeps the current value.
        if (getArguments() != null) mCurrentType = getArguments().getInt("type", mCurrentType);
        mView = mContext.getLayoutInflater().inflate(R.layout.material_list_view, null);
        initView();
        initData();
        return mView;
    }

    private void initView() {
        mRecyclerView = (CustomRecycleView) mView.findViewById(R.id.recyclerView);
    }

    /**
     * Asks for page mPageNo of materials with an empty keys filter and appends the result to
     * mMaterials. Loading page 2 after page 1 leaves 40 items in order, and the whole list is then
     * rebound to the adapter.
     */
    private void loadMaterialList() {
        mParams = new HashMap<>();
        mParams.put("pageNo", mPageNo);
        mParams.put("pageSize", mPageSize);
        mParams.put("keys", "");
        HttpManager2.getInstance().doGetRequest("manage-platform/rest/v3/materials", mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                Gson gson = new Gson();
                MaterialData data = gson.fromJson(info.data, MaterialData.class);
                // A null reply or a null list adds nothing, but the adapter is still rebound and
                // the refresh indicator still stops.
                if (data != null && data.getMaterials() != null) {
                    mMaterials.addAll(data.getMaterials());
                }
                mAdapter.setDataInfo(mMaterials);
                mRecyclerView.endRefreshLoading();
            }

            @Override
            public void failed(int code, String error) {
                // The page that was not loaded is asked again by the next load-more.
                mRecyclerView.endRefreshLoading();
                // Page 1 is the floor: a failed page 3 sets the counter back to 2, so the next
                // load-more asks for page 3 again.
                if (mPageNo > 1) mPageNo--;
            }
        });
    }

    /**
     * Runs in both modes. In material mode it fills mMaterialsPackages for the join dialog from
     * page 1 without binding it to the adapter.
     */
    private void loadMaterialPackageList() {
        mParams = new HashMap<>();
        // After two load-mores in material mode mPageNo is 3, yet this request still asks for page
        // 1.
        mParams.put("pageNo", mCurrentType == MATERIAL ? 1 : mPageNo);
        mParams.put("pageSize", mPageSize);
        HttpManager2.getInstance().doGetRequest("manage-platform/rest/v2/materialPackages", mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                Gson gson = new Gson();
                MaterialPackages data = gson.fromJson(info.data, MaterialPackages.class);
                if (data != null && data.getMaterials() != null) {
                    mMaterialsPackages.addAll(data.getMaterials());
                }
                // Only package mode binds this list and stops the indicator, because in material
                // mode the grid shows materials.
                if (mCurrentType == MATERIAL_PACKAGE) {
                    mAdapter.setDataInfo(mMaterialsPackages);
                    mRecyclerView.endRefreshLoading();
                }
            }

            @Override
            public void failed(int code, String error) {
                // In material mode a failure leaves mPageNo alone, because that counter belongs to
                // the materials paging.
                if (mCurrentType == MATERIAL_PACKAGE) {
                    mRecyclerView.endRefreshLoading();
                    if (mPageNo > 1) mPageNo--;
                }
            }
        });
    }

    public void initData() {
        // Pairs with the unregister call in onDestroy. A view created again keeps the
        // registration, and its lists load again from page 1.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Clearing both lists stops the appending loaders from stacking new pages on top of data
        // left by an earlier view.
        mPageNo = 1;
        mMaterials.clear();
        mMaterialsPackages.clear();
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // Turns on both pull-to-refresh and load-more; the listener set below decides what each
        // one loads.
        mRecyclerView.setOnRefresh();
        mRecyclerView.setOnLoadMore(true);
        if (mCurrentType == MATERIAL) {
            mAdapter = new MaterialListAdapter(mContext, mMaterials);
            mAdapter.setType(MATERIAL);
            mAdapter.setMaterialCanSelector(true);
            mRecyclerView.setAdapter(mAdapter);
            loadMaterialList();
            loadMaterialPackageList();
        } else {
            mAdapter = new MaterialListAdapter(mContext, mMaterialsPackages);
            mAdapter.setType(MATERIAL_PACKAGE);
            mAdapter.setMaterialCanSelector(false);
            mRecyclerView.setAdapter(mAdapter);
            loadMaterialPackageList();
        }

        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                // Refresh clears only the current mode's list and asks for page 1 again.
                mPageNo = 1;
                if (mCurrentType == MATERIAL) {
                    mMaterials.clear();
                    loadMaterialList();
                } else {
                    mMaterialsPackages.clear();
                    loadMaterialPackageList();
                }
            }

            @Override
            public void onLoadMore() {
                // The counter is raised before the request is sent, and the failure handlers lower
                // it again.
                mPageNo++;
                if (mCurrentType == MATERIAL) {
                    loadMaterialList();
                } else {
                    loadMaterialPackageList();
                }
            }
        });

        mAdapter.setOnItemClickListener(new MaterialListAdapter.OnItemClickListener() {
            @Override
            public <T> void onItemClick(int viewType, T t, int position) {
                Bundle bundle = new Bundle();
                // PLAY_MATERIAL plays the material's URL. SELECTOR_CHANGED is a change in selection,
                // broadcast as code 3 with the count. Any other viewType opens a package.
                if (viewType == MaterialListAdapter.PLAY_MATERIAL) {
                    Material material = (Material) t;
                    bundle.putString("url", material.getUrl());
                    startActivitys(VideoPlayActivity.class, bundle);
                } else if (viewType == MaterialListAdapter.SELECTOR_CHANGED) {
                    EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, mAdapter.getSelectCounts()));
                } else {
                    // Any other viewType is treated as a package tap, and the package's id and
                    // name are passed to the package screen.
                    MaterialPmList packageData = (MaterialPmList) t;
                    bundle.putInt("materialId", packageData.getId());
                    bundle.putString("playlistName", packageData.getName());
                    startActivitys(PackageListActivity.class, bundle);

                }
            }
        });
    }

    /**
     * MATERIAL_REFRASH_CODE and codes 3, 4, 5, 6 and 7 are handled only in material mode, and each
     * returns before the code 8 check. Code 8 reloads packages in both modes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        if (mCurrentType == MATERIAL) {
            if (event.code == EventCode.MATERIAL_REFRASH_CODE) {
                if (mCurrentType == MATERIAL) {
                    mPageNo = 1;
                    mAdapter.emptyAllSelector();
                    mMaterials.clear();
                    loadMaterialList();
                }
                return;
            } else if (event.code == EventCode.MATERIAL_SELECTOR_COUNT_CODE) {
                // The data is unboxed as the selection count. Only 0 clears the selection, which
                // is the value sent after a rename, a join or a delete.
                if ((int) event.data == 0) {
                    mAdapter.emptyAllSelector();
                }
                return;
            } else if (event.code == EventCode.MATERIAL_SELECT_ALL_CODE) {
                // selectorAll's return value is broadcast as the new selection count.
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, mAdapter.selectorAll()));
                return;
            } else if (event.code == EventCode.MATERIAL_EDIT_NAME_CODE) {
                editMaterialName();
                return;
            } else if (event.code == EventCode.MATERIAL_ADD_TO_PACKAGES) {
                joinMaterialPackage();
                return;
            } else if (event.code == EventCode.MATERIAL_DELETE_CODE) {
                deleteMaterial();
            }
        }

        // In material mode mPageNo is left alone because it tracks the materials paging; the
        // packages are asked from page 1 there.
        if (event.code == EventCode.PACKAGES_PM_REFRESH_CODE) {
            if (mCurrentType == MATERIAL_PACKAGE) {
                mPageNo = 1;
                mAdapter.emptyAllSelector();
            }
            mMaterialsPackages.clear();
            loadMaterialPackageList();
        }
    }

    /**
     * The loop keeps the name of the last id in the selection, so with several materials selected
     * the dialog is filled from the last one.
     */
    private void editMaterialName() {
        String fileName = null;
        for (int id : mAdapter.getSelectedIdList()) {
            fileName = mAdapter.getSelectedMaterialName(id);
        }

        // Names without an extension are shown as they are
        int dotIndex = fileName.lastIndexOf(".");
        // Only the last dot splits off the extension, so "clip.v2.mp4" is shown as "clip.v2".
        String name = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        final EditDialog renameDialog = new EditDialog(getString(R.string.dl_rename),
                getString(R.string.dl_input_package_name),
                name,
                getString(R.string.dl_cancel),
                getString(R.string.dl_confirm));
        renameDialog.showDialog(mContext);

        renameDialog.setOnDialogListener(new OnDialogListener() {
            @Override
            public <T> void ok(T t) {
                String newName = (String) t;
                // Spaces become underscores before the suffix is added, so "my clip" is sent as
                // "my_clip".
                newName = newName.replace(" ", "_");

                for (final int id : mAdapter.getSelectedIdList()) {
                    String suffixName = mAdapter.getMaterialSuffixName(id);
                    // The stored suffix is added back to the typed name for each material, so
                    // "my_clip" plus ".mp4" gives "my_clip.mp4".
                    final String finalName = suffixName != null ? newName + suffixName : newName;
                    // A name the adapter already holds shows a toast and returns, leaving the
                    // dialog open; PUTs already sent for earlier ids are not taken back.
                    if (mAdapter.checkFileNameExist(finalName)) {
                        ToastUtil.show(getString(R.string.dl_repeat_file_name));
                        return;
                    }

                    // Each selected id gets its own PUT with groupId 0 and an empty tag. id and
                    // finalName are captured per pass, so each reply renames its own item.
                    mUrl = "manage-platform/rest/v3/material/" + id;
                    mParams = new HashMap<>();
                    mParams.put("name", finalName);
                    mParams.put("groupId", 0);
                    mParams.put("tag", "");

                    HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                        @Override
                        public void successful(ResponseInfo info) {
                            // Broadcasting count 0 clears the selection wherever that event is
                            // handled.
                            EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, 0));
                            //刷新名字
                            mAdapter.editMaterialName(id, finalName);
                        }

                        @Override
                        public void failed(int code, String error) {

                        }
                    });

                }
                renameDialog.dismiss();
            }

            @Override
            public void cancel() {
                renameDialog.dismiss();
            }
        });
    }

    /**
     * POSTs a form with the selected ids and the new package name. On success it shows a toast and
     * sends PACKAGES_PM_REFRESH_CODE, which onListenEvent answers by reloading the packages.
     */
    private void createNeaPackage(String name) {
        mUrl = "manage-platform/rest/v2/materialPackage";
        mParams = new HashMap<>();
        mParams.put("materialIds", mAdapter.getSelectedIdList());
        mParams.put("name", name);

        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                ToastUtil.show(getString(R.string.dl_add_success));
                EventBusUtils.sendEvent(new Event(EventCode.PACKAGES_PM_REFRESH_CODE, null));
            }

            @Override
            public void failed(int code, String error) {

            }
        });

    }

    /**
     * The dialog lists mMaterialsPackages, filled in material mode from page 1. It returns either
     * an existing MaterialPmList or a String naming a new package.
     */
    private void joinMaterialPackage() {
        final JoinMaterialPackageDialog dialog = new JoinMaterialPackageDialog(mMaterialsPackages);
        dialog.showDialog(mContext);
        dialog.setOnDialogListener(new OnDialogListener() {
            @Override
            public <T> void ok(T t) {
                if (t instanceof MaterialPmList) {
                    MaterialPmList materialPackage = (MaterialPmList) t;
                    mUrl = "manage-platform/rest/v2/materialPackage/ID/material".replace("ID", String.valueOf(materialPackage.getId()));

                    // One form POST per selected material id goes to the chosen package's material
                    // endpoint. A fresh mParams map is built on each pass, and each request is
                    // handed the map built for it.
                    final List materialIds = mAdapter.getSelectedIdList();
                    for (int i = 0; i < materialIds.size(); i++) {
                        mParams = new HashMap<>();
                        mParams.put("materialId", materialIds.get(i));

                        final int finalI = i;
                        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
                            @Override
                            public void successful(ResponseInfo info) {
                                // Only the callback for the last index in the list clears the
                                // selection and shows the success toast.
                                if (finalI == materialIds.size() - 1) {
                                    mAdapter.emptyAllSelector();
                                    ToastUtil.show(getString(R.string.dl_add_success));
                                }
                            }

                            @Override
                            public void failed(int code, String error) {
                            }
                        });
                    }

                } else {
                    //创建素材包
                    String packageName = (String) t;
                    createNeaPackage(packageName);
                }
                // This is sent as soon as the requests are started, in both branches, without
                // waiting for their replies.
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, 0));

            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Nothing happens until the user confirms. After that, one JSON DELETE carries all selected
     * ids; on success the adapter drops its selected items and count 0 is broadcast.
     */
    private void deleteMaterial() {
        final TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm),
                getString(R.string.dl_cancel), getString(R.string.dl_confirm));
        dialogFragment.showDialog(mContext);
        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }

            @Override
            public void onOk() {
                dialogFragment.dismiss();
                mUrl = "manage-platform/rest/v3/materials";
                mParams = new HashMap<>();
                mParams.put("materialIds", mAdapter.getSelectedIdList());
                HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo info) {
                        mAdapter.removeItems();
                        EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, 0));
                    }

                    @Override
                    public void failed(int code, String error) {
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in initData, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
