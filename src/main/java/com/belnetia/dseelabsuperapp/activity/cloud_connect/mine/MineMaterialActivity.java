/*
 * Shows the user's materials in a pager of MineMaterialsFragment pages and lets them push a
 * selection to the server. Fragments report their selection through an EventBus MINE_MATERIAL_URL
 * event; onListenEvent stores the id list and calls showTopView, which slides the count bar and,
 * through showBottomView, the add bar in or out. mCurrentType follows the visible page and routes
 * cancel and select-all clicks to that page's fragment. The add button posts the stored ids and
 * broadcasts MATERIAL_REFRASH_CODE. The EventBus registration made in initData is released in
 * onDestroy.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineMaterialActivity extends BaseActivity {

    private TextView mCancelText, mTitleText, mSelectAllText;

    private RelativeLayout mTitleLayout;

    private TabLayout mTabDescLayout;

    private ViewPager mVpViews;

    /**
     * The order here is the pager's page order, which onPageSelected maps back to fragment types
     * by position.
     */
    private ArrayList<BaseFragment> mAllFragment = new ArrayList<>();

    private MineMaterialsFragment mVideosFragment, mModelFragment, mEffectsFragment, mTemplateFragment;

    /**
     * All four labels are added even when only the video fragment exists; the tab bar is then
     * hidden, so the extra labels never show.
     */
    private ArrayList<String> mTabDescs = new ArrayList<>();

    /**
     * Type of the visible page, one of the MineMaterialsFragment constants; starts as VIDEOS and
     * changes only in onPageSelected.
     */
    private int mCurrentType;

    /**
     * True while the title bar, or the add bar, sits in its shifted position; they stop repeated
     * animations while the count changes without crossing zero.
     */
    private boolean isShowSelectTopView, isShowSelectBottomView;

    private LinearLayout mAddLayout;

    /**
     * Ids from the latest selection event; null until the first such event arrives.
     */
    private List<Integer> mSelectMaterials;

    @Override
    public void initView() {
        setContentView(R.layout.mine_material_view);
        mCancelText = findViewById(R.id.cancelText);
        mTitleText = findViewById(R.id.titleText);
        mSelectAllText = findViewById(R.id.selectAllText);
        mTitleLayout = findViewById(R.id.titleLayout);
        mTabDescLayout = findViewById(R.id.tabDescLayout);
        mVpViews = findViewById(R.id.vpViews);
        mAddLayout = findViewById(R.id.addLayout);
    }

    @Override
    public void initData() {
        // Registered before the fragments are created, so their selection events reach
        // onListenEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mTabDescs.add(getString(R.string.dl_material_type_video));
        mTabDescs.add(getString(R.string.dl_material_type_model));
        mTabDescs.add(getString(R.string.dl_material_type_effects));
        mTabDescs.add(getString(R.string.dl_material_type_template));
        // Fragment types 1-4 match tab positions 0-3. Without Url.mStoreAllType only type 1
        // exists, the tab bar is hidden, and the other three fragments stay null.
        mVideosFragment = new MineMaterialsFragment(MineMaterialsFragment.VIDEOS);
        mAllFragment.add(mVideosFragment);
        if (Url.mStoreAllType) {
            mModelFragment = new MineMaterialsFragment(MineMaterialsFragment.MODEL);
            mEffectsFragment = new MineMaterialsFragment(MineMaterialsFragment.SPECIAL_OFFECTS);
            mTemplateFragment = new MineMaterialsFragment(MineMaterialsFragment.TEMPLETE);
            mAllFragment.add(mModelFragment);
            mAllFragment.add(mEffectsFragment);
            mAllFragment.add(mTemplateFragment);
        } else {
            mTabDescLayout.setVisibility(View.GONE);
        }

        mCurrentType = MineMaterialsFragment.VIDEOS;
        mTabDescLayout.setBackgroud(R.drawable.circle_gray_30_unpre_bg, R.drawable.circle30_blue_bg);
        // Tab clicks only move the pager; the tab highlight and mCurrentType are updated in
        // onPageSelected when the page changes.
        mTabDescLayout.initData(mTabDescs, new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                mVpViews.setCurrentItem(position);
            }
        });

        DeviceViewPageAdapter viewPageAdapter = new DeviceViewPageAdapter(getSupportFragmentManager(), mAllFragment);
        mVpViews.setAdapter(viewPageAdapter);
        mVpViews.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 1-3 can only be selected when all four fragments were added, so
                // their fragments are non-null in those branches.
                if (position == 0) {
                    mCurrentType = MineMaterialsFragment.VIDEOS;
                    // Every page switch makes the newly shown fragment reload its data.
                    mVideosFragment.reInitData();
                } else if (position == 1) {
                    mCurrentType = MineMaterialsFragment.MODEL;
                    mModelFragment.reInitData();
                } else if (position == 2) {
                    mCurrentType = MineMaterialsFragment.SPECIAL_OFFECTS;
                    mEffectsFragment.reInitData();
                } else if (position == 3) {
                    mCurrentType = MineMaterialsFragment.TEMPLETE;
                    mTemplateFragment.reInitData();
                }
                mTabDescLayout.setCurrentText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the selection only in the fragment of the visible page.
                if (mCurrentType == MineMaterialsFragment.TEMPLETE) {
                    mTemplateFragment.cancelSelectItems();
                } else if (mCurrentType == MineMaterialsFragment.VIDEOS) {
                    mVideosFragment.cancelSelectItems();
                } else if (mCurrentType == MineMaterialsFragment.SPECIAL_OFFECTS) {
                    mEffectsFragment.cancelSelectItems();
                } else if (mCurrentType == MineMaterialsFragment.MODEL) {
                    mModelFragment.cancelSelectItems();
                }
            }
        });

        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all acts only on the videos page; on other pages the click does nothing.
                if (mCurrentType == MineMaterialsFragment.VIDEOS) {
                    mVideosFragment.selectAllItems();
                }
            }
        });

        mAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUrl and mParams are not declared in this class, so they are inherited fields,
                // overwritten on every click.
                mUrl = "juri/rest/v1/user/resources/push";
                mParams = new HashMap<>();
                // Sends the latest reported id list under "ids" as a JSON body; if no selection
                // event has arrived yet, the value is null.
                mParams.put("ids", mSelectMaterials);
                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo success) {
                        ToastUtil.show(getString(R.string.dl_add_success));
                        // 发送通知，刷新数据
                        EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_REFRASH_CODE, null));
                        if (mCurrentType == MineMaterialsFragment.VIDEOS) {
                            mVideosFragment.cancelSelectItems();
                        }
                    }

                    @Override
                    public void failed(int code, String msg) {

                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        if (event.code == EventCode.MINE_MATERIAL_URL) {
            // The payload must be a List of ids; its size drives both bars.
            mSelectMaterials = (List<Integer>) event.data;
            showTopView(mSelectMaterials.size());
        }
    }

    /**
     * 显示选中的个数和取消按钮
     *
     * @param selectCount
     */
    public void showTopView(int selectCount) {
        if (selectCount > 0) {
            // The "{count}" placeholder in the string resource is replaced by the number, so 3
            // selected items put "3" in its place.
            String countStr = getString(R.string.dl_selected_count).replace("{count}", selectCount + "");
            mTitleText.setText(countStr);
            // The text updates on every call, but the slide runs only when the count crosses
            // between zero and non-zero; these early returns also skip showBottomView, so the add
            // bar moves only when the title bar does.
            if (isShowSelectTopView) {
                return;
            }
            isShowSelectTopView = true;
            // Moves the title layout down by its own measured height over 500 ms; the else branch
            // animates from that height back to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTitleLayout, "translationY", 0, mTitleLayout.getHeight());
            animator.setDuration(500);
            animator.start();
        } else {
            // At zero the title text keeps the last count while the bar slides back.
            if (!isShowSelectTopView) {
                return;
            }
            isShowSelectTopView = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTitleLayout, "translationY", mTitleLayout.getHeight(), 0);
            animator.setDuration(500);
            animator.start();
        }
        showBottomView(selectCount);
    }

    /**
     * 显示底部按钮
     *
     * @param selectCount
     */
    public void showBottomView(int selectCount) {
        if (selectCount > 0) {
            if (isShowSelectBottomView) {
                return;
            }
            isShowSelectBottomView = true;
            // The negative translation moves the add layout up by its own height; the else branch
            // returns it to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mAddLayout, "translationY", 0, -mAddLayout.getHeight());
            animator.setDuration(500);
            animator.start();
        } else {
            if (!isShowSelectBottomView) {
                return;
            }
            isShowSelectBottomView = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(mAddLayout, "translationY", -mAddLayout.getHeight(), 0);
            animator.setDuration(500);
            animator.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
