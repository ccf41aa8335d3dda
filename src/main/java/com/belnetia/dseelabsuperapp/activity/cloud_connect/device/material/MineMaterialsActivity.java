/*
 * Lets the user pick materials or material packages and submit them, in one of two modes chosen by
 * the "type" extra: sending to a device's playlist, or adding materials to a package. initData
 * reads the extras, registers for events, builds the pager and then the listeners, which need the
 * fragments to exist. Child fragments report selections through listeners that store the choice
 * and show a count in the title; the title's right button then sends the matching POST and closes
 * the activity on success. A shared count event keeps the title text in step, with onPause and
 * onDestroy posting a reset and unregistering.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Material;
import com.belnetia.dseelabsuperapp.model.info.MaterialDownload;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineMaterialsActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitle mBaseTitle;
    private Button mMineSourceBtn;
    private Button mSourcesBtn;
    private ViewPager mViewPage;
    private LinearLayout mTabLayout;
    private MineMaterialsChildFragment mMaterialFragment;
    private MineMaterialsChildFragment mMaterialPmFragment;
    /**
     * The page on view, read by the title button to pick the request; it starts at MATERIAL
     * because the pager opens on page 0.
     */
    private int mCurrentType = MineMaterialsChildFragment.MATERIAL;
    /**
     * -1 means no package has been chosen, and materialPackageToVideo sends nothing in that case.
     */
    private int mSelectMaterialPmId = -1;
    private int mCurrentAddType;
    /**
     * From the "id" extra: the single device id in playlist mode, and the package id in the URL
     * when adding to a package.
     */
    private int mGroupId;
    /**
     * Empty until the materials selection listener sets it.
     */
    private List<Material> mMaterials = new ArrayList<>();
    /**
     * Only MATERIAL_TO_PLAYLIST is compared in this class; any other type, MATERIAL_IN_PACKAGES or
     * the -1 default alike, gives the single-tab, add-to-package path.
     */
    public final static int MATERIAL_TO_PLAYLIST = 1;
    public final static int MATERIAL_IN_PACKAGES = 2;
    /**
     * 资源的Fragment
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.mine_source_list_view);
        mBaseTitle = (BaseTitle) findViewById(R.id.baseTitle);
        mMineSourceBtn = (Button) findViewById(R.id.mineSourceBtn);
        mMineSourceBtn.setOnClickListener(this);
        mSourcesBtn = (Button) findViewById(R.id.sourcesBtn);
        mSourcesBtn.setOnClickListener(this);
        mViewPage = (ViewPager) findViewById(R.id.vpViews);
        mTabLayout = (LinearLayout) findViewById(R.id.tabLayout);
    }


    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy and lets onListenEvent receive selection counts
        // posted elsewhere.
        EventBus.getDefault().register(this);
        mCurrentAddType = getIntent().getIntExtra("type", -1);
        mGroupId = getIntent().getIntExtra("id", -1);
        // Must precede initListener, which sets listeners on the fragments created here.
        initFragment();
        initListener();
    }

    /**
     * Page 0 is always the materials list; the package page exists only in playlist mode, so in
     * the other mode the tab buttons are hidden and mMaterialPmFragment stays null.
     */
    private void initFragment() {
        //素材
        mMaterialFragment = new MineMaterialsChildFragment(MineMaterialsChildFragment.MATERIAL);
        mFragmentList.add(mMaterialFragment);
        if (mCurrentAddType == MATERIAL_TO_PLAYLIST) {
            mTabLayout.setVisibility(View.VISIBLE);
            //素材包
            mMaterialPmFragment = new MineMaterialsChildFragment(MineMaterialsChildFragment.MATERIAL_PACKAGE);
            mFragmentList.add(mMaterialPmFragment);
        } else {
            mTabLayout.setVisibility(View.GONE);
        }
        //加入列表
        DeviceViewPageAdapter adapter = new DeviceViewPageAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPage.setAdapter(adapter);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {
        mBaseTitle.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View view) {
                // Playlist mode sends the chosen materials or the chosen package depending on the
                // visible page; every other mode adds the chosen materials to the package in
                // mGroupId.
                if (mCurrentAddType == MATERIAL_TO_PLAYLIST) {
                    if (mCurrentType == MineMaterialsChildFragment.MATERIAL) {
                        materialToPlaylist();
                    } else {
                        materialPackageToVideo();
                    }
                } else {
                    materialInPackage();
                }
            }
        });

        mMaterialFragment.setOnSelectorListener(new MineMaterialsChildFragment.OnSelectorListener() {
            @Override
            public void onListener(int count, Object object) {
                // object is the selected list and count the selection count, e.g. 3 shows dl_add
                // followed by "(3)".
                mMaterials = (List<Material>) object;
                if (count == 0) {
                    mBaseTitle.setRightText("");
                } else {
                    mBaseTitle.setRightText(getString(R.string.dl_add) + "(" + count + ")");
                }
            }
        });

        // Guarded because mMaterialPmFragment is created only in this mode.
        if (mCurrentAddType == MATERIAL_TO_PLAYLIST) {
            mMaterialPmFragment.setOnSelectorListener(new MineMaterialsChildFragment.OnSelectorListener() {
                @Override
                public void onListener(int count, Object object) {
                    // The package page passes one package id rather than a list, so a new choice
                    // replaces the earlier one.
                    mSelectMaterialPmId = (int) object;
                    if (count == 0) {
                        mBaseTitle.setRightText("");
                    } else {
                        mBaseTitle.setRightText(getString(R.string.dl_add) + "(" + count + ")");
                    }
                }
            });
        }
    }

    private void materialPackageToVideo() {
        if (mSelectMaterialPmId == -1) {
            return;
        }
        // For example, package 7 gives manage-platform/rest/v3/materialPackage/7/deliver, with a
        // JSON body carrying deviceIds as a one-element list holding mGroupId.
        mUrl = "manage-platform/rest/v3/materialPackage/ID/deliver".replace("ID", String.valueOf(mSelectMaterialPmId));
        List<Integer> deviceIds = new ArrayList<>();
        deviceIds.add(mGroupId);
        mParams = new HashMap<>();
        mParams.put("deviceIds", deviceIds);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                EventBusUtils.sendEvent(new Event(EventCode.ADD_MATERIAL_IN_PLAYLIST, null));
                finish();
            }

            // On failure nothing is posted and the activity stays open.
            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    /**
     * Each chosen material becomes a MaterialDownload with an empty string and 1, and materialIds
     * lists the same ids in the same order; materials 4 and 9 give operation 1, materialIds [4, 9]
     * and two download entries. With nothing chosen the request still goes out with empty lists.
     */
    private void materialToPlaylist() {
        List<Integer> deviceIds = new ArrayList<>();
        deviceIds.add(mGroupId);
        List<MaterialDownload> downloads = new ArrayList<>();
        // mMaterials is set by the materials selection listener; it is empty until then.
        if (mCurrentType == MineMaterialsChildFragment.MATERIAL) {
            for (Material material : mMaterials) {
                downloads.add(new MaterialDownload(material.getId(), "", 1));
            }
        }

        List<Integer> materialIds = new ArrayList<>();
        for (MaterialDownload material : downloads) {
            materialIds.add(material.getMaterialId());
        }
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("operation", 1);
        mParams.put("deviceIds", deviceIds);
        mParams.put("materialIds", materialIds);
        mParams.put("materials", downloads);

        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                EventBusUtils.sendEvent(new Event(EventCode.ADD_MATERIAL_IN_PLAYLIST, null));
                finish();
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
    }

    /**
     * 素材添加到素材包
     */
    private void materialInPackage() {
        // mGroupId is the package id here; 12 gives
        // manage-platform/rest/v2/materialPackage/12/material.
        mUrl = "manage-platform/rest/v2/materialPackage/ID/material".replace("ID", String.valueOf(mGroupId));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mMaterials.size(); i++) {
            ids.add(mMaterials.get(i).getId());
        }
        // One form POST per material, each with a fresh map, so reassigning mParams does not alter
        // maps already passed. With nothing chosen no request is made and the activity stays open.
        for (int i = 0; i < ids.size(); i++) {
            mParams = new HashMap<>();
            mParams.put("materialId", ids.get(i));
            final int finalI = i;
            HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Form, new HttpManager2.OnHttpRequestListner() {
                @Override
                public void successful(ResponseInfo response) {
                    // Only the callback for the last index closes the activity, and only when that
                    // request succeeds; no event is posted on this path.
                    if (finalI == ids.size() - 1) {
                        finish();
                    }
                }

                @Override
                public void failed(int code, String msg) {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        // Same title rule as the selection listeners; HomeMaterialsFragment posts this code with 0
        // when it leaves its materials page.
        if (event.code == EventCode.MATERIAL_SELECTOR_COUNT_CODE) {
            int count = (int) event.data;
            if (count == 0) {
                mBaseTitle.setRightText("");
            } else {
                mBaseTitle.setRightText(getString(R.string.dl_add) + "(" + count + ")");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the screen is leaving: other subscribers clear their selection, and this
        // activity, still registered, its count. A pause that keeps it (a preview) keeps the count.
        if (isFinishing()) EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mineSourceBtn:
                refreshView(0);
                break;
            case R.id.sourcesBtn:
                refreshView(1);
                break;
        }
    }

    private void refreshView(int pos) {
        // A tab switch clears the count shown, while mMaterials and mSelectMaterialPmId keep their
        // last values.
        mBaseTitle.setRightText("");
        if (pos == 0) {
            mCurrentType = MineMaterialsChildFragment.MATERIAL;
            mMineSourceBtn.setBackgroundResource(R.drawable.circle30_blue_bg);
            mSourcesBtn.setBackgroundResource(0);
            mMineSourceBtn.setTextColor(mContext.getResources().getColor(R.color.white));
            mSourcesBtn.setTextColor(mContext.getResources().getColor(R.color.word_gray_black));
            mViewPage.setCurrentItem(0);
        } else {
            mCurrentType = MineMaterialsChildFragment.MATERIAL_PACKAGE;
            mSourcesBtn.setBackgroundResource(R.drawable.circle30_blue_bg);
            mMineSourceBtn.setBackgroundResource(0);
            mSourcesBtn.setTextColor(mContext.getResources().getColor(R.color.white));
            mMineSourceBtn.setTextColor(mContext.getResources().getColor(R.color.word_gray_black));
            mViewPage.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in initData, so the bus stops delivering events to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
