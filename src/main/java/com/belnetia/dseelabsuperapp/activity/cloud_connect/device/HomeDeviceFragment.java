/*
 * Hosts three pages (devices, materials, tasks) in a ViewPager under three tab labels, plus a
 * title bar that slides in while materials are selected. Tab clicks move the pager, and its
 * page-change callback sets mCurrentTopType and restyles the tabs, posting a zero selection count
 * each time. Counts arrive as EventBus events on the main thread; the fragment registers on the
 * default bus in initData and unregisters in onDestroy. Cancel and select-all labels post further
 * events.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceListFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material.HomeMaterialsFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.task.TaskListFragment;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：设备主页
 */

public class HomeDeviceFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomeDeviceFragment";

    /**
     * 组件
     */
    private ViewPager mViewPager;
    private TextView mDeviceTv;
    private TextView mSourceTv;
    private TextView mTaskTv;


    /**
     * initData fixes the page order: 0 devices, 1 materials, 2 tasks, which onPageSelected and
     * onClick both assume.
     */
    private List<BaseFragment> mInfoListFragments = new ArrayList<>();
    private View mView;

    /**
     * Null until the first page change, and set before every initTopTabView call, which switches
     * on it.
     */
    private String mCurrentTopType;
    private DeviceListFragment mDeviceListFragment;
    private HomeMaterialsFragment mSourceListFragment;
    private TaskListFragment mTaskListFragment;
    /**
     * Used only as switch cases against one another, so their text matters only in being distinct.
     */
    private static final String DEVICE_TYPE = "device";
    private static final String SOURCE_TYPE = "souce";
    private static final String TASK_TYPE = "type";

    private TextView mTitleText,mCancelText,mSelectAllText;
    private RelativeLayout mTitleLayout;
    /**
     * True while the title bar is slid into view; stops onListenEvent from replaying the show
     * animation.
     */
    private boolean mMaterialSelectedStatus;
    private LinearLayout mTabLayout;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the layout's root are not applied
        // against the container.
        mView = inflater.inflate(R.layout.home_device_view, null);
        // initView must come first, because initData uses mViewPager found there.
        initView();
        initData();
        return mView;
    }


    public void initView() {
        mTabLayout = mView.findViewById(R.id.tabLayout);
        mDeviceTv =  mView.findViewById(R.id.deviceTv);
        mSourceTv =  mView.findViewById(R.id.sourceTv);
        mTaskTv =  mView.findViewById(R.id.taskTv);
        mTitleLayout=mView.findViewById(R.id.titleLayout);
        mViewPager = mView.findViewById(R.id.vpViews);
        mCancelText=mView.findViewById(R.id.cancelText);
        mCancelText.setOnClickListener(this);
        mTitleText =mView.findViewById(R.id.titleText);
        mTitleText.setOnClickListener(this);
        mSelectAllText=mView.findViewById(R.id.selectAllText);
        mSelectAllText.setOnClickListener(this);

        mDeviceTv.setOnClickListener(this);
        mSourceTv.setOnClickListener(this);
        mTaskTv.setOnClickListener(this);
    }

    public void initData() {
        // Paired with the unregister in onDestroy; EventBus throws on a second register, so
        // initData must run once per instance.
        EventBus.getDefault().register(this);

        mDeviceListFragment = new DeviceListFragment();    //设备列表
        mSourceListFragment = new HomeMaterialsFragment();    //素材商城
        mTaskListFragment = new TaskListFragment();//任务列表
        mInfoListFragments.add(mDeviceListFragment);
        mInfoListFragments.add(mSourceListFragment);
        mInfoListFragments.add(mTaskListFragment);

        //viewpager adapter
        DeviceViewPageAdapter deviceViewPageAdapter = new DeviceViewPageAdapter(getChildFragmentManager(), mInfoListFragments);
        //setAdapter
        mViewPager.setAdapter(deviceViewPageAdapter);
        // Fires only when the selected page changes, so clicking the tab already shown neither
        // restyles nor posts a zero count.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 or 1 maps to tasks; with three pages that is position
                // 2.
                if (position == 0) {
                    mCurrentTopType = DEVICE_TYPE;
                } else if (position == 1) {
                    mCurrentTopType = SOURCE_TYPE;
                } else {
                    mCurrentTopType = TASK_TYPE;
                }
                initTopTabView();

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        if(event.code == EventCode.MATERIAL_SELECTOR_COUNT_CODE) {
            // The payload must be an Integer; a null or other type fails the cast.
            int selectedCount = (int)event.data;
            // A zero count while the bar is hidden changes nothing, so tab switches with no
            // selection leave the title alone.
            if(selectedCount == 0 && mMaterialSelectedStatus == false) {
                //第一次未选择，不显示
                return;
            }
            String selectedText = getString(R.string.dl_selected_count);
            selectedText = selectedText.replace("{count}", selectedCount+"");
            mTitleText.setText(selectedText);
            // Example: counts 0, 2, 3, 0 in order: the first 0 is dropped, 2 sets the text and
            // slides the bar in, 3 only updates the text, and the last 0 updates the text and
            // slides it back.
            if(selectedCount > 0 && mMaterialSelectedStatus == true) {
                //已经在显示,不再显示一次
                return;
            } else if(selectedCount > 0) {
                // translationY animates from 0 to the layout's height over 500 ms, moving the bar
                // down by its own height.
                mMaterialSelectedStatus = true;
                //从上至下，设置为0，翻转。显示出来
                ObjectAnimator animator = ObjectAnimator.ofFloat(mTitleLayout, "translationY", 0.0f,mTitleLayout.getHeight());
                animator.setDuration(500);
                animator.start();
            } else {
                //选择数为0，按钮从下往上显示隐藏
                mMaterialSelectedStatus = false;
                // Reverses the show animation; getHeight() is read at event time, so a bar not yet
                // laid out has height 0 and does not move.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mTitleLayout,"translationY",mTitleLayout.getHeight(),0.0f);
                animator.setDuration(500);
                animator.start();
            }
        }

    }
    /**
     * 更新导航栏状态
     */
    private void initTopTabView() {

        // Each branch posts a zero selection count, then shows the chosen tab black at dp_22 and
        // the other two word_gray at dp_18; getDimension returns pixels, hence COMPLEX_UNIT_PX.
        switch (mCurrentTopType) {
            case DEVICE_TYPE:
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE,0));      //点击时，选择数为0

                mDeviceTv.setTextColor(mContext.getResources().getColor(R.color.black));
                mSourceTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));
                mTaskTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));

                mDeviceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_22));
                mSourceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_18));
                mTaskTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_18));
                break;
            case SOURCE_TYPE:
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE,0));      //点击时，选择数为0

                mSourceTv.setTextColor(mContext.getResources().getColor(R.color.black));
                mDeviceTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));
                mTaskTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));

                mSourceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_22));
                mDeviceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_18));
                mTaskTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_18));

                break;
            case TASK_TYPE:
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE,0));      //点击时，选择数为0

                mTaskTv.setTextColor(mContext.getResources().getColor(R.color.black));
                mSourceTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));
                mDeviceTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));

                mTaskTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_22));
                mSourceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_18));
                mDeviceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.dp_18));


                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.deviceTv://设备
                mCurrentTopType = DEVICE_TYPE;
                // Only moves the pager; tab styling follows through onPageSelected.
                mViewPager.setCurrentItem(0);

                break;
            case R.id.sourceTv://素材
                mCurrentTopType = SOURCE_TYPE;
                mViewPager.setCurrentItem(1);

                break;
            case R.id.taskTv://任务
                mCurrentTopType = TASK_TYPE;
                mViewPager.setCurrentItem(2);

                break;
            case R.id.cancelText://取消选中
                // Posts the same zero-count event as a tab switch, which onListenEvent treats as
                // no selection.
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE,0));

                break;
            case R.id.selectAllText://全选
                // Carries no payload; onListenEvent ignores this code.
                EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECT_ALL_CODE,null));

                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after BaseFragment's own onDestroy and matches the register in initData.
        EventBus.getDefault().unregister(this);
    }
}
