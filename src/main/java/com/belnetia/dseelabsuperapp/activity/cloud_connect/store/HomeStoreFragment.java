/*
 * Shows the store home: a banner carousel, a tab bar of material types, and a ViewPager with one
 * HomeStoreItemFragment per type, all inside a scroll view with pull-to-refresh and load-more.
 * When Url.mStoreAllType is true there are five tabs (template, video, effects, model, all);
 * otherwise only video. mCurrentType records the visible type and decides which child fragment
 * gets refresh and load calls. Child fragments report their content height through EventBus, and
 * the pager is resized to the height for the current type. The view is inflated in onCreate, wired
 * in onCreateView, and EventBus registration runs from initData until onDestroy.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.SearchActivity;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.event.StoreVPHeaghtEvent;
import com.belnetia.dseelabsuperapp.model.result.BannerInfoResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.widget.ObservableScrollView;
import com.belnetia.dseelabsuperapp.widget.TabLayout;
import com.belnetia.dseelabsuperapp.widget.banner.BannerViewHolder;
import com.google.gson.Gson;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeStoreFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG=HomeStoreFragment.class.getSimpleName();
    private View view;
    private TabLayout mTabDescLayout;
    private ViewPager mViewPager;
    private ArrayList<String> mTabDescs = new ArrayList<>();
    private ArrayList<BaseFragment> mAllFragment=new ArrayList<>();
    /**
     * Only videoFragment is created in every configuration; the other four exist only when
     * Url.mStoreAllType is true.
     */
    private HomeStoreItemFragment templateFragment, videoFragment, effectsFragment, modelFragment, allTypesFragment;
    private ObservableScrollView mScrollView;
    private LinearLayout mTitleLayout, mTitleLayout2;
    /**
     * Scroll offset at which the tab bar is pinned to the top; it is computed after layout in
     * initData.
     */
    private int mHeight;
    private MZBannerView mMZBanner;
    private ArrayList<String> mBannerUrl = new ArrayList<>();
    private int mCurrentType;
    private RelativeLayout mSearchBtn;
    private ImageButton mShoppingBtn;
    /**
     * Maps a HomeStoreItemFragment type constant to the last content height that fragment
     * reported.
     */
    private HashMap<Integer, Integer> mViewPageHeightMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated once here and returned by onCreateView, so the same view instance is reused.
        view = View.inflate(getActivity(), R.layout.home_store_view, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mSearchBtn = (RelativeLayout) view.findViewById(R.id.searchLayout);
        mSearchBtn.setOnClickListener(this);

        mTabDescLayout = (TabLayout) view.findViewById(R.id.tabDescLayout);
        mViewPager = (ViewPager) view.findViewById(R.id.vpViews);
        mMZBanner = (MZBannerView) view.findViewById(R.id.banner);

        mScrollView = (ObservableScrollView) view.findViewById(R.id.sv_contentView);
        mTitleLayout = (LinearLayout) view.findViewById(R.id.ll_contentView);
        mTitleLayout2 = (LinearLayout) view.findViewById(R.id.ll_contentView2);

        mShoppingBtn = (ImageButton) view.findViewById(R.id.shoppingBtn);
    }

    public void initData() {
        EventBus.getDefault().register(this);

        // Tab labels and fragments are appended in the same order, so a tab index equals the pager
        // position.
        if(Url.mStoreAllType) {
            mTabDescs.add(getString(R.string.dl_material_type_template));
        }

        mTabDescs.add(getString(R.string.dl_material_type_video));

        if(Url.mStoreAllType) {
            mTabDescs.add(getString(R.string.dl_material_type_effects));
            mTabDescs.add(getString(R.string.dl_material_type_model));
            mTabDescs.add(getString(R.string.dl_material_type_all));
        }

        // The starting type matches whatever fragment is at position 0.
        mCurrentType = Url.mStoreAllType ? HomeStoreItemFragment.TEMPLETE : HomeStoreItemFragment.VIDEOS;

        if(Url.mStoreAllType) {
            templateFragment = new HomeStoreItemFragment(HomeStoreItemFragment.TEMPLETE);
            mAllFragment.add(templateFragment);
        }

        videoFragment = new HomeStoreItemFragment(HomeStoreItemFragment.VIDEOS);
        mAllFragment.add(videoFragment);

        if(Url.mStoreAllType) {
            effectsFragment = new HomeStoreItemFragment(HomeStoreItemFragment.SPECIAL_OFFECTS);
            modelFragment = new HomeStoreItemFragment(HomeStoreItemFragment.MODEL);
            allTypesFragment = new HomeStoreItemFragment(HomeStoreItemFragment.ALL);
            mAllFragment.add(effectsFragment);
            mAllFragment.add(modelFragment);
            mAllFragment.add(allTypesFragment);
        }

        // Posted so it runs after layout, when getTop and getHeight return measured values. It
        // sets the threshold to the tab top plus the banner height. The pager starts at the full
        // window size until a child reports its real height.
        mTabDescLayout.post(new Runnable() {
            @Override
            public void run() {
                mHeight = mTabDescLayout.getTop() + mMZBanner.getHeight();
                int width = mContext.getWindow().getDecorView().getWidth();
                int height = mContext.getWindow().getDecorView().getHeight();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);
                mViewPager.setLayoutParams(linearParams);
            }
        });

        mScrollView.setOnObservableScrollViewScrollChanged(new ObservableScrollView.OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {

                // Moves the single tab bar view between the in-scroll holder and the pinned
                // holder. For example, with tab top 40 and banner height 360, mHeight is 400: t =
                // 410 pins it and t = 390 puts it back. The child-count checks make each move
                // happen once per crossing, not on every scroll event.
                if (t >= mHeight) {
                    if (mTitleLayout.getChildCount() != 0) {
                        mTitleLayout.removeAllViews();
                        mTitleLayout2.removeAllViews();
                        mTitleLayout2.addView(mTabDescLayout);
                        mTitleLayout2.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    if (mTitleLayout2.getChildCount() != 0) {
                        mTitleLayout2.removeAllViews();
                        mTitleLayout.removeAllViews();
                        mTitleLayout.addView(mTabDescLayout);
                        mTitleLayout2.setBackgroundResource(0);
                    }
                }
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads both the banners and the list of the current tab.
                getBannerRequest();
                refreshStoreList();
            }

            @Override
            public void onLoad() {
                loadStoreList();
            }
        });

        mTabDescLayout.initData(mTabDescs, new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int pos) {
                // Only moves the pager; onPageSelected then updates mCurrentType and highlights
                // the tab.
                mViewPager.setCurrentItem(pos);
            }
        });

        mViewPager.setAdapter(new DeviceViewPageAdapter(getChildFragmentManager(), mAllFragment));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {

                // Maps a position to a type in the five-tab order, tells that fragment to reload,
                // and then applies any height already cached for the type.
                if(position==0) {
                    mCurrentType=HomeStoreItemFragment.TEMPLETE;
                    templateFragment.reInitData();
                } else if(position==1) {
                    mCurrentType=HomeStoreItemFragment.VIDEOS;
                    videoFragment.reInitData();
                } else if(position==2) {
                    mCurrentType=HomeStoreItemFragment.SPECIAL_OFFECTS;
                    effectsFragment.reInitData();
                } else if(position==3) {
                    mCurrentType=HomeStoreItemFragment.MODEL;
                    modelFragment.reInitData();
                } else {
                    mCurrentType=HomeStoreItemFragment.ALL;
                    allTypesFragment.reInitData();
                }
                mTabDescLayout.setCurrentText(position);
                setRecycleViewHeight();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mShoppingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivitys(ShoppingCartActivity.class, null);
            }
        });

        getBannerRequest();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        // Delivered on the main thread, so the layout change below runs on the UI thread.
        if(event.code== EventCode.STORE_RECYCLE_HEIGHT) {
            StoreVPHeaghtEvent eventData = (StoreVPHeaghtEvent) event.data;
            mViewPageHeightMap.put(eventData.fragmentType, eventData.height);
            setRecycleViewHeight();
        }
    }

    private void setRecycleViewHeight() {
        // Does nothing until the current type has reported a height; the pager keeps its earlier
        // size.
        if(!mViewPageHeightMap.containsKey(mCurrentType)) {
            return;
        }
        int height = mViewPageHeightMap.get(mCurrentType);
        // Keeps the window's width and only changes the height.
        int width = mContext.getWindow().getDecorView().getWidth();
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);
        mViewPager.setLayoutParams(linearParams);
    }

    /**
     * Passes the scroll view to the current child fragment; a type with no matching branch does
     * nothing.
     */
    private void refreshStoreList() {

        if(mCurrentType == HomeStoreItemFragment.TEMPLETE) {
            templateFragment.onRefresh(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.VIDEOS) {
            videoFragment.onRefresh(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.SPECIAL_OFFECTS) {
            effectsFragment.onRefresh(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.MODEL) {
            modelFragment.onRefresh(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.ALL) {
            allTypesFragment.onRefresh(mScrollView);
        }
    }

    private void loadStoreList() {
        if(mCurrentType == HomeStoreItemFragment.TEMPLETE) {
            templateFragment.onLoadMore(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.VIDEOS) {
            videoFragment.onLoadMore(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.SPECIAL_OFFECTS) {
            effectsFragment.onLoadMore(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.MODEL) {
            modelFragment.onLoadMore(mScrollView);
        } else if(mCurrentType == HomeStoreItemFragment.ALL) {
            allTypesFragment.onLoadMore(mScrollView);
        }
    }

    private void getBannerRequest() {

        // Uses whatever mParams currently holds, since this method does not set it.
        mUrl = "juri/rest/v1/open/banners";
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // The old URLs are cleared before parsing. A null parse result leaves the list
                // empty and does not rebuild the banner.
                mBannerUrl.clear();
                Gson gson = new Gson();
                BannerInfoResult result = gson.fromJson(info.data, BannerInfoResult.class);

                if(result!=null) {

                    List<BannerInfoResult.BannersEntity> banners = result.getBanners();
                    if(banners!=null && banners.size()!=0) {

                        for(int i=0; i<banners.size(); i++) {
                            mBannerUrl.add(banners.get(i).getImagePath());
                        }
                    }

                    // Runs even when the list is empty or null, so the banner is rebuilt with
                    // whatever was collected.
                    showBannerView();
                }
            }

            @Override
            public void failed(int error, String message) {

            }
        });

    }

    private void showBannerView() {
        // Sets the auto-scroll delay to 3000 and rebuilds the pages each time banner data arrives.
        mMZBanner.setDelayedTime(3000);
        mMZBanner.setPages(mBannerUrl, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        mMZBanner.start();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.searchLayout) {
            Bundle bundle=new Bundle();
            // SearchActivity receives type 2 under the "type" key.
            bundle.putInt("type", 2);
            startActivitys(SearchActivity.class, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel is paused while the fragment is not resumed and restarted in onResume.
        mMZBanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMZBanner.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
