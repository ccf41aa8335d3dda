/*
 * Shows the user's materials screen: a pager with two child list fragments (materials and material
 * packages), a pair of tab buttons that mirror the pager, a storage-usage bar and an add button.
 * onCreateView inflates the layout, initView binds the widgets into fields, and initData builds
 * the pager, attaches listeners and requests the user's storage figures. Tab clicks and pager
 * swipes both go through refreshView, which keeps button styling, the add button and the current
 * page in step. The storage numbers come from an asynchronous GET whose success callback writes
 * straight into the capacity views, and tapping the expansion area resets them and asks again.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.MineMaterialActivity;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.dialog.AddSourceDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.UserInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.FileUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HomeMaterialsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeMaterialsFragment";
    private View mView;
    private SeekBar mCapacityBar;
    private TextView mCapacityText;
    private TextView mAllCapacityText;
    private ImageView mEditNameImg;
    private LinearLayout mExpansionLayout;
    private Button mMineSourceBtn;
    private Button mSourcesBtn;
    private ViewPager mViewPage;
    private HomeMaterialsChildFragment mMaterialFragment;
    private HomeMaterialsChildFragment mMaterialPmFragment;
    private Button mAddBtn;
    private int mPageNo = 1;
    private int mPageSize = 50;
    private  View view;

    /**
     * 首页资源的Fragment
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();

    /**
     * Runs on each view creation, so widgets, pager adapter and listeners are rebuilt every time;
     * initView must come before initData because the listeners and the request callback use the
     * fields it fills.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = mContext.getLayoutInflater().inflate(R.layout.source_list_view, null);
        initView(mView);
        initData();
        return mView;
    }

    /**
     * Reads widgets from the mView field rather than its parameter, so mView has to be assigned
     * before this is called, as onCreateView does.
     */
    private void initView(View view) {
        mCapacityBar = (SeekBar) mView.findViewById(R.id.capacityBar);
        mCapacityText = (TextView) mView.findViewById(R.id.capacityText);
        mAllCapacityText = (TextView) mView.findViewById(R.id.allCapacityText);
        mExpansionLayout = (LinearLayout) mView.findViewById(R.id.expansionLayout);
        mExpansionLayout.setOnClickListener(this);
        mMineSourceBtn = (Button) mView.findViewById(R.id.mineSourceBtn);
        mMineSourceBtn.setOnClickListener(this);
        mSourcesBtn = (Button) mView.findViewById(R.id.sourcesBtn);
        mSourcesBtn.setOnClickListener(this);
        mViewPage = (ViewPager) mView.findViewById(R.id.vpViews);
        mEditNameImg = (ImageView) mView.findViewById(R.id.editNameImg);
        mAddBtn = (Button) mView.findViewById(R.id.addMaterialBtn);

    }

    private void initFragment() {
        //素材
        mMaterialFragment = new HomeMaterialsChildFragment(HomeMaterialsChildFragment.MATERIAL);

        //素材包
        mMaterialPmFragment = new HomeMaterialsChildFragment(HomeMaterialsChildFragment.MATERIAL_PACKAGE);

        //加入列表（视图再次创建时先清空，免得页数翻倍）
        mFragmentList.clear();
        mFragmentList.add(mMaterialFragment);
        mFragmentList.add(mMaterialPmFragment);

        // The child fragment manager makes the two pages belong to this fragment; page 0 is
        // materials and page 1 is packages, matching the indexes refreshView passes to
        // setCurrentItem.
        DeviceViewPageAdapter adapter = new DeviceViewPageAdapter(getChildFragmentManager(), mFragmentList);
        mViewPage.setAdapter(adapter);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe reaches the same styling code as a tab click, so the buttons follow the
                // visible page.
                refreshView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initListener() {

        // Returning true consumes every touch, so the bar only displays usage and cannot be
        // dragged.
        mCapacityBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //添加素材
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the store flag set the user chooses from a dialog; otherwise the local
                // picker opens at once.
                if (Url.mStoreVisible) {
                    final AddSourceDialog addSourceDialog = new AddSourceDialog(R.layout.add_material_in_list_view);
                    addSourceDialog.showDialog(mContext);
                    addSourceDialog.setOnDialogListener(new OnDialogListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public <T> void ok(T option) {
                            addSourceDialog.dismiss();
                            // The dialog reports the chosen row as an int: 0 opens the user's
                            // material activity, 2 opens the local picker, and any other position
                            // only closes the dialog.
                            int pos = (int) option;
                            if (pos == 0) {
                                startActivitys(MineMaterialActivity.class, null);
                            } else if (pos == 2) {
                                PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.All, PictureSelectorUtils2.DoType.None, 9);
                            }
                        }

                        @Override
                        public void cancel() {
                            addSourceDialog.dismiss();
                        }
                    });
                } else {
                    //选择本地素材
                    PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.All, PictureSelectorUtils2.DoType.None, 9);
                }
            }
        });
    }

    private void initUserInfo() {
        mUrl = "manage-platform/rest/v2/user";
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo response) {
                try {
                    // A parse error or a missing user object throws inside this block and is only
                    // printed, leaving the views as they were.
                    UserInfo userDescribe = (new Gson()).fromJson(response.data, UserInfo.class);
                    if (userDescribe != null) {
                        // The cast makes this a float division before the multiplication; for
                        // example 512 used of 2048 gives 25.0, so the bar is set to 25 and the
                        // text reads 25.00%.
                        float percent = (float) userDescribe.getUser().getStorage() / userDescribe.getUser().getStorageUpper() * 100;
                        String all = FileUtils.getFileSize(userDescribe.getUser().getStorageUpper());
                        mCapacityBar.setProgress((int) percent);
                        String percentString = String.format("%.2f", percent) + "%";
                        mCapacityText.setText(percentString);
                        String useString = FileUtils.getFileSize(userDescribe.getUser().getStorage());
                        mAllCapacityText.setText(useString + "/" + all);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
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
            // Shows placeholder values, then repeats the storage request; since the failure
            // callback does nothing, the placeholders remain unless the request succeeds.
            case R.id.expansionLayout:
                mCapacityText.setText("0%");
                mAllCapacityText.setText("0G");
                initUserInfo();
                break;
        }
    }

    /**
     * Takes 0 for materials and any other value for packages. setCurrentItem fires onPageSelected
     * when the page actually changes, which calls back in here with the same position and repeats
     * the same styling.
     */
    private void refreshView(int pos) {
        if (pos == 0) {
            mAddBtn.setVisibility(View.VISIBLE);
            mMineSourceBtn.setBackgroundResource(R.drawable.circle30_blue_bg);
            mSourcesBtn.setBackgroundResource(0);
            mMineSourceBtn.setTextColor(mContext.getResources().getColor(R.color.white));
            mSourcesBtn.setTextColor(mContext.getResources().getColor(R.color.word_gray_black));
            mViewPage.setCurrentItem(0);
        } else {
            mAddBtn.setVisibility(View.GONE);
            // Leaving the materials page broadcasts a selection count of zero, so subscribers
            // handling this code, as MineMaterialsActivity does, reset their count display.
            EventBusUtils.sendEvent(new Event(EventCode.MATERIAL_SELECTOR_COUNT_CODE, 0));
            mSourcesBtn.setBackgroundResource(R.drawable.circle30_blue_bg);
            mMineSourceBtn.setBackgroundResource(0);
            mSourcesBtn.setTextColor(mContext.getResources().getColor(R.color.white));
            mMineSourceBtn.setTextColor(mContext.getResources().getColor(R.color.word_gray_black));
            mViewPage.setCurrentItem(1);
        }
    }

    /**
     * Each step relies on widget fields set by initView; initFragment clears the page list first,
     * so a repeated call does not add duplicate pages.
     */
    public void  initData(){
        initFragment();
        initListener();
        initUserInfo();
    }
}
