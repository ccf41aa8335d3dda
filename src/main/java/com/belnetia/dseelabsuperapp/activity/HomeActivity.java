/*
 * Runs the app's main screen: a ViewPager of home, optional store, device and mine fragments,
 * steered by a bottom tab bar, plus a creation tab that opens a dialog instead of a page. initData
 * builds the tab list and the page list side by side, and the two listeners convert between tab
 * index and page index. The creation entry leads into free or template making, depending on the
 * current mode held by UnityPresentHelper. Over EventBus the activity slides a multi-select action
 * bar in and out as material selection counts arrive, and it posts rename, add and delete requests
 * back. Picked images and videos are uploaded and turned into materials, and a shared counter
 * posts one refresh event when the batch is done.
 */
package com.belnetia.dseelabsuperapp.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.HomeDeviceFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.HomePageFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.HomeMineFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.VideoRecorderActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.HomeStoreFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.SelectorMaterialActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs.CreateDialog;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.InitManager;
import com.belnetia.dseelabsuperapp.manager.UploadManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.TabBottomLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 主页面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public static final String HOME_TYPE = "home";
    public static final String STORE_TYPE = "store";
    public static final String MINE_TYPE = "mine";
    public static final String DEVICE_TYPE = "device";

    private static final String TAG = "HomeActivity";
    private ViewPager mViewPager;
    private TabBottomLayout mBottomLayout;
    /**
     * Pages in ViewPager order; filled once in initData and handed to the adapter, so this order
     * fixes what each page index means.
     */
    private List<BaseFragment> mInfoListFragments = new ArrayList<>();
    private HomePageFragment homePageFragment; // 首页
    private HomeStoreFragment storeFragment;  // 商城
    private HomeDeviceFragment deviceFrament; // 设备
    private HomeMineFragment mineFragment;    // 我的
    /**
     * Count of finished results in the current upload batch, shared by the uploadFiles and
     * addMaterial callbacks; set back to 0 each time it reaches the batch total.
     */
    private int index = 0;

    /**
     * 多选时底部功能栏
     */
    private LinearLayout mEditNameLayout;
    private LinearLayout mAddPackageLayout;
    private LinearLayout mDeleteLayout;
    private LinearLayout mMaterialLayout;
    /**
     * True while the multi-select bar is slid up; stops onListenEvent from replaying the show or
     * hide animation.
     */
    private boolean mMaterialSelectedStatus;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * Tab entries in bar order. When Url.mHomeVisible is set, this list holds one entry more than
     * mInfoListFragments: the creation entry, which has no page.
     */
    private ArrayList<TabBottomLayout.BottomInfo> mBttomInfoList = new ArrayList<>();

    /**
     * Start index taken from the launching intent's "type" extra, 0 if absent; it is used both as
     * the pager item and as the first selected tab.
     */
    private int mCurrentPage = 0;

    @Override
    public void initView() {
        // initData uses the views found here, so this must run before it.
        setContentView(R.layout.home_view);
        mEditNameLayout = findViewById(R.id.editNameLayout);
        mEditNameLayout.setOnClickListener(this);
        mAddPackageLayout = findViewById(R.id.addPackageLayout);
        mAddPackageLayout.setOnClickListener(this);
        mDeleteLayout = findViewById(R.id.deleteLayout);
        mDeleteLayout.setOnClickListener(this);
        // The bar container itself gets no click listener; only its three action rows do, and
        // onClick maps each of them to an event.
        mMaterialLayout = findViewById(R.id.materialLayout);
        mBottomLayout = findViewById(R.id.bottomLayout);
        mViewPager = findViewById(R.id.vpViews);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy; onListenEvent receives events only in
        // between.
        EventBus.getDefault().register(this);
        InitManager.getmInstance().init(getApplicationContext());
        mCurrentPage = getIntent().getIntExtra("type", 0);
        // 检测APP更新
        if (!AppManager.ignoreUpdate) {
            AppManager.checkVersion(mContext, false);
        }
        String homeTitle = getString(R.string.dl_home);
        mBttomInfoList.add(new TabBottomLayout.BottomInfo(R.drawable.nav_button_home, R.drawable.nav_button_home_pre, homeTitle));
        homePageFragment = new HomePageFragment();
        mInfoListFragments.add(homePageFragment);
        // The store tab and the store page are added together, so both lists shift by one when the
        // store is hidden.
        if (Url.mStoreVisible) {
            String storeTitle = getString(R.string.dl_store);
            mBttomInfoList.add(new TabBottomLayout.BottomInfo(R.drawable.nav_button_shopping, R.drawable.nav_button_shopping_pre, storeTitle));
            storeFragment = new HomeStoreFragment();
            mInfoListFragments.add(storeFragment);
        }
        if (Url.mHomeVisible) {
            // 底部创作入口，没有对应的页面
            mBttomInfoList.add(new TabBottomLayout.BottomInfo(R.drawable.make3d_icon, R.drawable.make3d_icon, ""));
        }
        String deviceTitle = getString(R.string.dl_device);
        mBttomInfoList.add(new TabBottomLayout.BottomInfo(R.drawable.icon_device_unpre, R.drawable.icon_devices, deviceTitle));
        // Device and mine are always added last, so with the store hidden, mine is page 2.
        deviceFrament = new HomeDeviceFragment();
        mInfoListFragments.add(deviceFrament);
        String mineTitle = getString(R.string.dl_mine);
        mBttomInfoList.add(new TabBottomLayout.BottomInfo(R.drawable.icon_mine_unpre, R.drawable.icon_mine, mineTitle));
        mineFragment = new HomeMineFragment();
        mInfoListFragments.add(mineFragment);
        // The adapter gets only the page list, never the tab list.
        DeviceViewPageAdapter adapter = new DeviceViewPageAdapter(getSupportFragmentManager(), mInfoListFragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mCurrentPage);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored in AppManager so that code outside this activity can read the selected
                // page.
                AppManager.mHomeCurrentPage = position;
                if (Url.mHomeVisible) {
                    // Converts a page index to a tab index by skipping the creation tab at
                    // position 2. With all tabs shown, page 2 (device) selects tab 3 and page 3
                    // (mine) selects tab 4, while pages 0 and 1 map unchanged.
                    mBottomLayout.setCurrentText(position > 1 ? position + 1 : position);
                } else {
                    mBottomLayout.setCurrentText(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tab layout gets the full tab list, creation entry included, with mCurrentPage as its
        // starting tab.
        mBottomLayout.initData(mBttomInfoList, mCurrentPage, new TabBottomLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                if (Url.mHomeVisible) {
                    // Tab 2 is the creation entry: it opens a dialog and leaves the current page
                    // as it is. Mode 0 goes to template making; any other mode goes to free
                    // making.
                    if (position == 2) {
                        new CreateDialog(mContext, new CreateDialog.OnClickListenner() {
                            @Override
                            public void onListenner(int mode) {
                                if (mode == 0) {
                                    intoModeMaker();
                                } else {
                                    intoFreeMaker();
                                }
                            }
                        }).show();
                    } else {
                        // Reverse of onPageSelected: tab 3 shows page 2 and tab 4 shows page 3,
                        // while tabs 0 and 1 are pages 0 and 1.
                        mViewPager.setCurrentItem(position > 1 ? position - 1 : position);
                    }
                } else {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
    }

    /**
     * 进入自由模式
     */
    private void intoFreeMaker() {
        if (TextUtils.isEmpty(UnityPresentHelper.getInstance().getCurrentMode())) { // 没有任何模式，进入自由模式
            UnityPresentHelper.getInstance().setCurrentUnityData("free", -1, "");
            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
        } else {
            // Reached only with a non-empty mode, so the equals calls below cannot see null.
            String mode = UnityPresentHelper.getInstance().getCurrentMode();
            if (mode.equals("template") || mode.equals("3dTool")) { // 模版模式或 3D工具模式下，确认后切换为自由模式
                String modeName = getString(mode.equals("template") ? R.string.dl_unity_mode_name_template : R.string.dl_unity_mode_name_tool);
                String message = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}", modeName);
                String cancelText = getString(R.string.dl_cancel);
                String confirmText = getString(R.string.dl_confirm);
                // Cancel only closes the dialog and leaves the current mode and its data
                // untouched.
                TipsDialogFragment dialogFragment = new TipsDialogFragment(message, cancelText, confirmText);
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        dialogFragment.dismiss();
                        // 直接进入自由模式
                        UnityPresentHelper.getInstance().setCurrentUnityData("free", -1, "");
                        UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                    }
                });
            } else {
                // Any other non-empty mode, such as "free", is set to free again with no dialog
                // and started with false instead of true.
                UnityPresentHelper.getInstance().setCurrentUnityData("free", -1, "");
                UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, false);
            }
        }
    }

    /**
     * 进入模版模式
     */
    private void intoModeMaker() {
        if (TextUtils.isEmpty(UnityPresentHelper.getInstance().getCurrentMode())) { // 没有任何模式，进入模版模式
            UnityPresentHelper.getInstance().setCurrentUnityData("template", 4, "");
            // The mode is recorded as template before the material selector opens.
            startActivitys(SelectorMaterialActivity.class, null);
        } else {
            if (UnityPresentHelper.getInstance().getCurrentMode().equals("template")) { // 模版模式
                if (TextUtils.isEmpty(UnityPresentHelper.getInstance().getSelectorMaterials())) { // 没有任何素材
                    UnityPresentHelper.getInstance().setCurrentUnityData("template", 4, "");
                    startActivitys(SelectorMaterialActivity.class, null);
                } else {
                    String confirmMessage = getString(R.string.dl_template_create_confirm);
                    String changeText = getString(R.string.dl_change_template);
                    String continueText = getString(R.string.dl_continue_edit);
                    // The change-template label goes in the cancel slot and the continue label in
                    // the confirm slot, so onCancel here switches templates rather than only
                    // closing.
                    TipsDialogFragment dialogFragment = new TipsDialogFragment(confirmMessage, changeText, continueText);
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            dialogFragment.dismiss();
                            // 切换模版
                            UnityPresentHelper.getInstance().setCurrentUnityData("template", 4, "");
                            HomeActivity.this.startActivitys(SelectorMaterialActivity.class, null);
                        }

                        @Override
                        public void onOk() {
                            dialogFragment.dismiss();
                            // 继续编辑
                            UnityPresentHelper.getInstance().startUnityMaker((BaseActivity) mContext, true);
                        }
                    });
                }
            } else if (UnityPresentHelper.getInstance().getCurrentMode().equals("3dTool")) {
                // Tool mode, and any other mode in the else branch below, asks before switching.
                // Confirming resets to template and opens the selector; cancelling changes
                // nothing.
                String message = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}", getString(R.string.dl_unity_mode_name_tool));
                String cancelText = getString(R.string.dl_cancel);
                String confirmText = getString(R.string.dl_confirm);
                TipsDialogFragment dialogFragment = new TipsDialogFragment(message, cancelText, confirmText);
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        dialogFragment.dismiss();
                        // 切换为模版模式，进入素材选择
                        UnityPresentHelper.getInstance().setCurrentUnityData("template", 4, "");
                        HomeActivity.this.startActivitys(SelectorMaterialActivity.class, null);
                    }
                });
            } else {
                // 自由模式
                String message = getString(R.string.dl_change_unity_mode_confirm).replace("{mode}", getString(R.string.dl_unity_mode_name_free));
                String cancelText = getString(R.string.dl_cancel);
                String confirmText = getString(R.string.dl_confirm);
                TipsDialogFragment dialogFragment = new TipsDialogFragment(message, cancelText, confirmText);
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        dialogFragment.dismiss();
                        // 切换模版
                        UnityPresentHelper.getInstance().setCurrentUnityData("template", 4, "");
                        HomeActivity.this.startActivitys(SelectorMaterialActivity.class, null);
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread because it animates views. Only MATERIAL_SELECTOR_COUNT_CODE is
     * handled; events with other codes change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        switch (event.code) {
            case EventCode.MATERIAL_SELECTOR_COUNT_CODE: // 素材选中数量变化
                // event.data must be an Integer for this cast.
                int count = (int) event.data;
                // Trace: count 0 with the bar hidden returns at once. Count 1 enables rename and,
                // if the bar is hidden, slides it up. Count 3 dims rename to 0.3 and, with the bar
                // already up, returns before animating. Count 0 with the bar up slides it back
                // down.
                if (count == 0 && !mMaterialSelectedStatus) { // 不适合隐藏
                    return;
                }
                // The rename row is enabled only for a count of exactly 1. This runs before the
                // early return below, so rename follows every count change even while the bar
                // stays up.
                if (count == 1) {
                    mEditNameLayout.setEnabled(true);
                    mEditNameLayout.setAlpha(1f);
                } else {
                    mEditNameLayout.setEnabled(false);
                    mEditNameLayout.setAlpha(0.3f);
                }
                if (count > 0 && mMaterialSelectedStatus) { // 不适合重复拉起
                    return;
                }
                if (count > 0) { // 显示底部功能栏
                    mMaterialSelectedStatus = true;
                    // Slides the bar up by its own height over 500 ms; the hide branch plays the
                    // reverse.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mMaterialLayout, "translationY", 0, -mMaterialLayout.getHeight());
                    animator.setDuration(500);
                    animator.start();
                } else { // 隐藏底部功能栏
                    mMaterialSelectedStatus = false;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mMaterialLayout, "translationY", -mMaterialLayout.getHeight(), 0);
                    animator.setDuration(500);
                    animator.start();
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each row only posts an event with no data; this activity does not act on the selected
        // materials itself.
        switch (view.getId()) {
            case R.id.editNameLayout: // 修改名字
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_EDIT_NAME_CODE, null));
                break;
            case R.id.addPackageLayout: // 添加素材包
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_ADD_TO_PACKAGES, null));
                break;
            case R.id.deleteLayout: // 删除
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_DELETE_CODE, null));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only the picture selector's request is handled, and the whole picked list is
                // uploaded.
                case PictureConfig.CHOOSE_REQUEST: // 图片选择结果返回
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // 上传文件
                    uploadFiles(selectList);
                    break;
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the current camera permission state rather than grantResults, so the recorder
        // opens only if the camera permission is held when the dialog closes.
        if (requestCode == 0 && PermissionUtils.checkPermission(mContext, PermissionUtils.CAMERA_PERMISSION)) {
            startActivitys(VideoRecorderActivity.class, null);
        }
    }

    /**
     * 上传文件
     */
    public void uploadFiles(List<LocalMedia> selectList) {
        // One upload starts per item; an empty selection starts none and so sends no refresh
        // event.
        for (LocalMedia media : selectList) {
            String path = "";
            boolean isVideo = false;
            // Only the type decides the flag. Anything whose type does not contain "image", for
            // example "video/mp4", is sent with isVideo true. The path is taken the same way in
            // both branches. A null type throws here.
            if (media.getPictureType().toLowerCase(Locale.US).contains("image")) {
                path = media.getPath();
                isVideo = false;
            } else {
                path = media.getPath();
                isVideo = true;
            }
            UploadManager.getInstance().upLoadMaterialToCloud(path, isVideo, new UploadManager.OnUploadListener() {
                @Override
                public void onListener(boolean result, int fileObjectId) {
                    if (result) { // 上传成功
                        // Every successful upload passes the full selection size as total, so
                        // addMaterial sees the same total for each file in the batch.
                        addMaterial(fileObjectId, selectList.size());
                    } else if (++index == selectList.size()) { // 失败的文件也计入这一批
                        EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_REFRASH_CODE, null));
                        index = 0;
                    }
                }
            });
        }
    }

    /**
     * 把上传的文件添加成素材
     */
    public void addMaterial(int fileObjectId, int total) {
        // mUrl and mParams are inherited fields and are overwritten on each call; the request is
        // built from the values set here.
        mUrl = "manage-platform/rest/v3/material";
        mParams = new HashMap<>();
        mParams.put("fileObjectId", fileObjectId); // 文件对象
        mParams.put("groupId", 0); //默认分组
        // Sent as a JSON body.
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String msg) {
                // The failed request still counts toward the batch, so the batch completes even
                // when its last request fails.
                index++;
                if (index == total) {
                    EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_REFRASH_CODE, null));
                    index = 0;
                }
            }

            @Override
            public void successful(ResponseInfo response) {
                // Logs the response only; the created material is not read back here.
                LogUtils.i(TAG, "---------response--------: " + response.data);
                index++;
                // index is a field shared by every addMaterial call, so overlapping batches count
                // together. Failures and successes both advance it and compare it with total. When
                // they match, the refresh event is sent and the counter starts over at 0.
                if (index == total) { // 全部处理完成，通知刷新
                    EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_REFRASH_CODE, null));
                    index = 0;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Trace: a press at 10000 ms with mExitTime 0 shows the toast and stores 10000. A second
        // press at 11500 ms falls within 2000 ms and calls AppManager.removeAll(), while one at
        // 12500 ms shows the toast again. super is never called, so back alone does not finish
        // this activity.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtil.show(getString(R.string.exit_app));
            mExitTime = System.currentTimeMillis();
        } else {
            AppManager.removeAll();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the InitManager init and EventBus registration made in initData.
        super.onDestroy();
        InitManager.getmInstance().unInit();
        EventBus.getDefault().unregister(this);
    }
}
