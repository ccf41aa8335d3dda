/*
 * Shows the materials of one package, whose id comes from the launching intent, and reloads them
 * from the server each time the activity resumes. Tapping a row's play-count view opens a picker
 * pop-up, and confirming it updates the row locally and sends a PUT. Selecting rows swaps the
 * title bar for a delete bar with an animation, and the title bar's tag records whether that edit
 * mode is on. Confirmed deletion sends one DELETE per selected material and reloads after each
 * success. An overflow pop-up deletes the whole package, after which a refresh event is posted and
 * the screen closes. Further buttons open the add-material and sort screens for this package.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.AdapterListener;
import com.belnetia.dseelabsuperapp.adapter.PackageMaterailListAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.MaterialPackageDetails;
import com.belnetia.dseelabsuperapp.model.info.TimesInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.belnetia.dseelabsuperapp.widget.PickerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn, mMoreBtn;
    private ListView mRecyclerView;
    private LinearLayout mAddSourceLayout, mSortLayout;
    /**
     * mPackageId is -1 when the intent lacks "materialId". mCurrentClickPosition is the adapter
     * row last reported through the adapter listener.
     */
    private int mPackageId, mCurrentClickPosition;
    private List<MaterialPackageDetails.MaterialsDetails> mMaterialInfoList = new ArrayList<>();
    private PackageMaterailListAdapter mAdapter;
    private TextView mTitleText, mSelectAllText, mCancelText, mCurrentPlayTimesTv, mTitleTv;
    private RelativeLayout mTabLayout;
    private LinearLayout mDeleteLayout;

    /**
     * Holds the play count under edit: it is seeded from the tapped view's tag, changed by the
     * picker and sent on confirm.
     */
    private Integer mPlayTime;
    private String mPackageName;

    @Override
    public void initView() {
        setContentView(R.layout.package_list_view);
        mTabLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        mBackBtn = (ImageView) findViewById(R.id.backBtn);
        mMoreBtn = (ImageView) findViewById(R.id.moreBtn);
        mRecyclerView = (ListView) findViewById(R.id.recyclerView);
        mAddSourceLayout = (LinearLayout) findViewById(R.id.addSourceLayout);
        mSortLayout = (LinearLayout) findViewById(R.id.sortLayout);
        mCancelText = (TextView) findViewById(R.id.cancelText);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mSelectAllText = (TextView) findViewById(R.id.selectAllText);
        mDeleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
        mTitleTv = (TextView) findViewById(R.id.titleTv);
        initListener();
        initPlayList();
    }

    private void initPlayList() {
        mAdapter = new PackageMaterailListAdapter(mContext, mMaterialInfoList, R.layout.play_source_list_item_view);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnAdapterListener(new AdapterListener() {
            @Override
            public <T> void onListeneer(View view, T item, int position) {
                // The row is read from the current list by position, so it reflects the list that
                // the last load set.
                MaterialPackageDetails.MaterialsDetails selectSourceInfo = mMaterialInfoList.get(position);
                mCurrentClickPosition = position;
                // A null view means the selection changed. Any other view is taken to be the row's
                // play-count TextView.
                if (view == null) {
                    List<Integer> list = mAdapter.getSelectedIdList();
                    // The {count} placeholder is filled with the number selected, e.g. 3 when
                    // three ids are selected.
                    String selectCount = getString(R.string.dl_selected_count).replace("{count}", list.size() + "");
                    mTitleText.setText(selectCount);
                    // The tag is the Boolean edit-mode flag. initListener sets it to false, so
                    // null only happens before that has run.
                    if (mTabLayout.getTag() == null) return;
                    boolean isEdit = (boolean) mTabLayout.getTag();
                    // In edit mode the bar hides only when the last selection is cleared; outside
                    // edit mode any selection change slides it in.
                    if (isEdit) {
                        if (list.size() == 0) hideDeleteLayout();
                    } else {
                        showDeleteLayout();
                    }
                } else {
                    mCurrentPlayTimesTv = (TextView) view;
                    // The view's tag is expected to hold the row's current play count as an
                    // Integer.
                    mPlayTime = (Integer) mCurrentPlayTimesTv.getTag();
                    changePlayTimeView(selectSourceInfo.getId());
                }
            }
        });
    }

    private void initListener() {
        // Must be set before any adapter callback reads the tag as a boolean.
        mTabLayout.setTag(false);
        mCancelText.setOnClickListener(this);
        mTitleText.setOnClickListener(this);
        mSelectAllText.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mAddSourceLayout.setOnClickListener(this);
        mSortLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addSourceLayout:
                Bundle bundle = new Bundle();
                // Opens the material screen in its add-to-package mode, with this package's id.
                bundle.putInt("type", MineMaterialsActivity.MATERIAL_IN_PACKAGES);
                bundle.putInt("id", mPackageId);
                startActivitys(MineMaterialsActivity.class, bundle);
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.cancelText:
                // Clears every selection, resets the title to a count of 0 and slides the delete
                // bar out.
                mAdapter.emptyAllSelector();
                String selectedCount = getString(R.string.dl_selected_count).replace("{count}", 0 + "");
                mTitleText.setText(selectedCount);
                hideDeleteLayout();
                break;
            case R.id.deleteLayout:
                TipsDialogFragment mTipDialog = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                mTipDialog.showDialog(mContext);
                mTipDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        mTipDialog.dismiss();
                    }

                    @Override
                    public void onOk() {
                        mTipDialog.dismiss();
                        // The bar is hidden before deletePackageMaterials runs, and the selected
                        // ids are read inside that method.
                        hideDeleteLayout();
                        deletePackageMaterials();
                    }
                });
                break;
            case R.id.moreBtn:
                CustomPopupWindow mSettigPopWindow = new CustomPopupWindow.Builder()
                        .setContext(this)
                        .setContentView(R.layout.device_setting_pop_view)
                        .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setFouse(true)
                        .setOutSideCancel(true)
                        .builder()
                        .showAsLaction(mMoreBtn, Gravity.BOTTOM, 30, 0);

                // The device_setting_pop_view layout is used here with its edit entry hidden and
                // its delete entry relabelled for the package.
                LinearLayout editLayout = (LinearLayout) mSettigPopWindow.getItemView(R.id.editLayout);
                editLayout.setVisibility(View.GONE);

                TextView mDeleteTv = (TextView) mSettigPopWindow.getItemView(R.id.deleteDeviceTv);
                mDeleteTv.setText(R.string.dl_delete_package);

                mDeleteTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipsDialogFragment mTipDialog = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm),
                                getString(R.string.dl_cancel), getString(R.string.dl_confirm));

                        mTipDialog.showDialog(mContext);
                        mTipDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                mTipDialog.dismiss();
                            }

                            @Override
                            public void onOk() {
                                // deletePackage posts a refresh event and finishes the activity on
                                // success; on failure it does nothing.
                                deletePackage();
                                mTipDialog.dismiss();
                            }
                        });

                        mSettigPopWindow.dismiss();
                    }
                });
                break;
            case R.id.selectAllText:
                // Guards the case where a load has set the list to null.
                if (mMaterialInfoList == null) return;
                // selectorAll returns the resulting selected count, which is shown in the title.
                int count = mAdapter.selectorAll();
                String title = getString(R.string.dl_selected_count).replace("{count}", count + "");
                mTitleText.setText(title);
                break;
            case R.id.sortLayout:
                Bundle sortBundle = new Bundle();
                // The sort screen gets the package id and name, so it can load and label the same
                // package.
                sortBundle.putInt("type", SourceSortActivity.PACKAGE_MARERIAL_SORT);
                sortBundle.putInt("id", mPackageId);
                sortBundle.putString("name",mPackageName);
                startActivitys(SourceSortActivity.class, sortBundle);
                break;
        }
    }

    private void showDeleteLayout() {
        // Slides the title bar down and the delete bar up, each by its own measured height over
        // 500 ms; a 120 px bar moves from 0 to 120 and from 0 to -120. The heights are read at
        // call time, so the views must already be laid out.
        ObjectAnimator mTabAni = ObjectAnimator.ofFloat(mTabLayout, "translationY", 0, mTabLayout.getHeight());
        mTabAni.setDuration(500);
        mTabAni.start();
        mTabLayout.setTag(true);

        ObjectAnimator mDeleteAni = ObjectAnimator.ofFloat(mDeleteLayout, "translationY", 0, -mDeleteLayout.getHeight());
        mDeleteAni.setDuration(500);
        mDeleteAni.start();
    }

    private void hideDeleteLayout() {
        // The exact reverse of showDeleteLayout, and it sets the edit flag back to false.
        ObjectAnimator mTabAni = ObjectAnimator.ofFloat(mTabLayout, "translationY", mTabLayout.getHeight(), 0);
        mTabAni.setDuration(500);
        mTabAni.start();
        mTabLayout.setTag(false);

        ObjectAnimator mDeleteAni = ObjectAnimator.ofFloat(mDeleteLayout, "translationY", -mDeleteLayout.getHeight(), 0);
        mDeleteAni.setDuration(500);
        mDeleteAni.start();
    }

    @Override
    public void initData() {
        // The package id arrives under "materialId" and the package name under "playlistName".
        mPackageId = getIntent().getIntExtra("materialId", -1);
        mPackageName = getIntent().getStringExtra("playlistName");
        mTitleTv.setText(mPackageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on the add-material and sort screens
        // after returning.
        loadPackagesInfo();
    }

    private void loadPackagesInfo() {
        // With package id 7 the URL becomes manage-platform/rest/v2/materialPackage/7/materials.
        mUrl = "manage-platform/rest/v2/materialPackage/ID/materials".replace("ID", mPackageId + "");
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                MaterialPackageDetails data = new Gson().fromJson(responseInfo.data, MaterialPackageDetails.class);
                // The list field is replaced by the server's list, and selection is cleared first
                // because its positions no longer match.
                mMaterialInfoList = data.getMaterials();
                mAdapter.emptyAllSelector();
                mAdapter.setDataInfo(mMaterialInfoList);
            }

            @Override
            public void failed(int resultCode, String message) {
            }
        });
    }

    private void deletePackage() {
        mUrl = "manage-platform/rest/v2/materialPackage/" + mPackageId;
        mParams = new HashMap<>();
        // The currently selected material ids are also sent as a JSON body with the package
        // DELETE.
        mParams.put("materialIds", mAdapter.getSelectedIdList());
        HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                // Tells other screens to refresh their package lists before this one closes.
                EventBusUtils.sendEvent(new Event(EventCode.PACKAGES_PM_REFRESH_CODE, null));
                finish();
            }

            @Override
            public void failed(int resultCode, String message) {

            }
        });
    }

    private void deletePackageMaterials() {
        // Each selected id gets its own DELETE, and each success reloads the whole list, so three
        // ids mean three requests and up to three reloads.
        List<Integer> selectSourceIds = mAdapter.getSelectedIdList();
        for (Integer sid : selectSourceIds) {
            mUrl = getEditPackagesListsURL(sid);
            HttpManager2.getInstance().doDeleteRequest(mUrl, null, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
                @Override
                public void successful(ResponseInfo responseInfo) {
                    loadPackagesInfo();
                }

                @Override
                public void failed(int resultCode, String message) {
                }
            });
        }
    }

    private void updateList(int id, int counts) {
        mUrl = getEditPackagesListsURL(id);
        mParams = new HashMap<>();
        // Sent as a form PUT. The row was already updated locally before this call, and neither
        // callback does anything.
        mParams.put("counts", counts);

        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {

            }

            @Override
            public void failed(int resultCode, String message) {

            }
        });
    }

    private void changePlayTimeView(final int id) {
        CustomPopupWindow mSettigPopWindow = new CustomPopupWindow
                .Builder()
                .setContext(this)
                .setContentView(R.layout.change_play_times_popview)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder()
                .showAsLaction(R.layout.play_source_list_view, Gravity.BOTTOM, 0, 0);

        PickerView mPickerView = (PickerView) mSettigPopWindow.getItemView(R.id.pickerView);
        TextView cancelText = (TextView) mSettigPopWindow.getItemView(R.id.cancelText);
        TextView configText = (TextView) mSettigPopWindow.getItemView(R.id.configText);
        // The picker opens on the row's current play count.
        mPickerView.setSelected(mPlayTime);

        mPickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(TimesInfo timesInfo) {
                // The picked value is only kept in mPlayTime. It is applied to the row and the
                // server only by the confirm button, so cancel leaves the row unchanged.
                mPlayTime = timesInfo.timesPosition;
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettigPopWindow.dismiss();
            }
        });

        configText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is updated locally first, and then the new count is sent for this
                // material id.
                mAdapter.setPositionPlayNum(mCurrentClickPosition, mPlayTime);
                mSettigPopWindow.dismiss();
                updateList(id, mPlayTime);
            }
        });
    }

    private String getEditPackagesListsURL(int sourceId) {
        // "ID" is replaced before "MATERIAL". With package 7 and material 42 the URL becomes
        // manage-platform/rest/v2/materialPackage/7/material/42.
        return "manage-platform/rest/v2/materialPackage/ID/material/MATERIAL"
                .replace("ID", mPackageId + "")
                .replace("MATERIAL", sourceId + "");
    }
}
