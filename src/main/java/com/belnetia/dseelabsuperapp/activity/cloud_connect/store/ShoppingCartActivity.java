/*
 * Shows the user's shopping cart, lets them select or delete items, and sends the selection to
 * payment. initData wires the list, its adapter and the buttons, then fires the first page
 * request. getCartContentRequest appends items that are still on sale to mInfoList and asks the
 * server to delete the rest. Each selection change replaces mSelectoeList from the adapter, and
 * refreshView then recomputes the total, the settlement label and the select-all icon.
 * Pull-to-refresh and the order-created event both go through reloadCart. The EventBus
 * registration made in initData is undone in onDestroy.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.ShoppingCartAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.GoodsInfo;
import com.belnetia.dseelabsuperapp.model.result.GoodsResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity {
    /**
     * Custom list that raises refresh and load-more callbacks; endRefreshLoading is called in both
     * request callbacks to stop its loading indicator.
     */
    private CustomRecycleView mRecyclerView;
    private ShoppingCartAdapter mAdapter;

    /**
     * Rows on screen; the adapter is built on this list and given it again through setDataInfo
     * after every change; pages are appended to it, never replaced.
     */
    private List<GoodsInfo> mInfoList = new ArrayList<>();

    private LinearLayout mSelectorView;//全选
    private ImageView mSelectorImg;

    private TextView mPriceTv;
    private TextView mSettlementView;//结算

    /**
     * 1-based page sent as pageNo: load-more raises it, reloadCart resets it to 1, and a failed
     * load-more lowers it again.
     */
    private int mNowPage = 1;

    /**
     * Items currently selected, replaced from the adapter after each change; it feeds refreshView
     * and is what settlement sends to payment.
     */
    private List<GoodsInfo> mSelectoeList = new ArrayList<>();

    @Override
    public void initView() {
        // The layout must be set before the findViewById calls below can find the views.
        setContentView(R.layout.shopping_cart_view);

        mRecyclerView = findViewById(R.id.recyclerView);
        mSelectorView = findViewById(R.id.selectorLayout);
        mSelectorImg = findViewById(R.id.selectorView);
        mPriceTv = findViewById(R.id.priceTv);
        mSettlementView = findViewById(R.id.settlementView);
    }

    @Override
    public void initData() {
        // Needed for onListenEvent to receive events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setOnRefresh();

        // The adapter is given mInfoList itself, so later appends and removals on that list are
        // what it shows.
        mAdapter = new ShoppingCartAdapter<GoodsInfo>(mContext, mInfoList);
        mAdapter.setSelectorEnable(true);
        mAdapter.setDeleteEnable(true);
        mAdapter.setShowTypeLayout(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                // The selection holds list positions, so it is dropped with the list, as on event 39.
                reloadCart();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request so it asks for the next page; the failed
                // callback undoes this.
                mNowPage++;
                getCartContentRequest();
            }
        });

        mSelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result shows the selected icon; refreshView below sets the icon again
                // from the counts, so the two agree.
                if (mAdapter.setSelectorAll()) {
                    mSelectorImg.setImageResource(R.drawable.btn_selected);
                } else {
                    mSelectorImg.setImageResource(R.drawable.btn_selector);
                }
                mSelectoeList = mAdapter.getSelectedInfo();
                refreshView();
            }
        });

        mAdapter.setOnItemClickListener(new ShoppingCartAdapter.OnItemClickListener() {
            @Override
            public <T> void onListeneer(int type, final T object, final int position) {
                // Type 1 carries the whole selected list; any other type is a delete request
                // carrying one GoodsInfo and its row position.
                if (type == 1) {//选择item
                    mSelectoeList = (List<GoodsInfo>) object;
                    refreshView();
                } else {//删除
                    final GoodsInfo goodsInfo = (GoodsInfo) object;
                    // Deleting needs confirmation: cancel only closes the dialog, and OK closes it
                    // and sends the delete.
                    final TipsDialogFragment deleteDialog = new TipsDialogFragment(getString(R.string.dl_delete_cart_confirm),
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
                            // removeFromList is true, so the success callback also takes this row
                            // out of the local list.
                            deleteGoods(new int[]{goodsInfo.getItemId()}, position, true);
                        }
                    });

                }
            }
        });

        mSettlementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The selection goes to PaymentActivity as JSON under the key "obj"; refreshView
                // disables this button while the selection is empty.
                bundle.putString("obj", new Gson().toJson(mSelectoeList));
                startActivitys(PaymentActivity.class, bundle);
            }
        });


        // The request is asynchronous, so refreshView runs at once with an empty selection: the
        // total shows zero and settlement starts disabled.
        getCartContentRequest();
        refreshView();//初始化数据，默认为空
    }

    /**
     * Recomputes the bottom bar from mSelectoeList and does nothing if that list is null.
     */
    private void refreshView() {
        if (mSelectoeList != null) {
            // The label is the settle text plus the count in full-width brackets, e.g. （2） for two
            // selected items.
            mSettlementView.setText(getString(R.string.dl_settle) + "（" + mSelectoeList.size() + "）");
            int money = 0;
            for (int i = 0; i < mSelectoeList.size(); i++) {
                money += mSelectoeList.get(i).getInnerPrice();
            }
            // Prices are in hundredths, as the rows show them, e.g. 150 + 250 = 400 gives 4.0.
            mPriceTv.setText(MoneyUtils.getMoney(money / 100.0));
            // With nothing selected, settlement is disabled and dimmed to 0.3 alpha.
            if (mSelectoeList.size() == 0) {
                mSettlementView.setEnabled(false);
                mSettlementView.setAlpha(0.3f);
            } else {
                mSettlementView.setEnabled(true);
                mSettlementView.setAlpha(1.0f);
            }
            // The select-all icon shows as selected only for a non-empty selection that covers
            // every row, e.g. 3 of 3; an empty cart keeps it unselected.
            if (mSelectoeList.size() != 0 && mSelectoeList.size() == mInfoList.size()) {
                mSelectorImg.setImageResource(R.drawable.btn_selected);
            } else {
                mSelectorImg.setImageResource(R.drawable.btn_selector);
            }
        }
    }

    /**
     * Runs on the main thread because it changes views; event codes other than the one below are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        switch (event.code) {
            // Code 39 drops the current selection and reloads the cart from scratch.
            case EventCode.ORDER_CREATE_SUCCESSFUL:
                reloadCart();
                break;
        }
    }

    /**
     * 清空选择，刷新界面，从第 1 页重新加载购物车。列表先清空，因为加载成功是追加到 mInfoList 而不是替换。
     */
    private void reloadCart() {
        // The selection is cleared and shown as empty first, so the bar resets before the new data
        // comes back.
        mSelectoeList.clear();
        refreshView();
        // The adapter keeps its own selection state, so it is cleared too, before the rows it
        // refers to are removed.
        mAdapter.emptySelector();
        mInfoList.clear();
        mNowPage = 1;
        getCartContentRequest();
    }


    /**
     * 获取购物车素材
     */
    private void getCartContentRequest() {
        // mUrl and mParams are shared fields that every request overwrites, so the callbacks below
        // do not read them.
        mUrl = "juri/rest/v1/user/cart/items";
        mParams = new HashMap<>();
        mParams.put("source", 2);
        mParams.put("pageNo", mNowPage);
        // pageSize 500 is meant to return the whole cart in one response; load-more asks for the
        // next page, and a reload starts again at page 1.
        mParams.put("pageSize", 500);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void failed(int code, String message) {
                // Loading stops on failure as well as on success.
                mRecyclerView.endRefreshLoading();
                // A failed load-more asks for the same page next time.
                if (mNowPage > 1) {
                    mNowPage--;
                }
            }

            @Override
            public void successful(ResponseInfo info) {
                mRecyclerView.endRefreshLoading();
                // The payload is in info.data; a null parse result leaves the list unchanged.
                GoodsResult goodsResult = new Gson().fromJson(info.data, GoodsResult.class);
                if (goodsResult != null) {
                    List<GoodsInfo> infoList = goodsResult.getItems();
                    List<Integer> offShelves = new ArrayList<>();
                    //判断item状态,如果为下架，直接删除这个商品
                    for (GoodsInfo item : infoList) {
                        // For example, a page of three items with one of status 0 appends two rows
                        // and sends one id for deletion.
                        if (item.getStatus() == 0) {
                            offShelves.add(item.getItemId());
                        } else {
                            mInfoList.add(item);
                        }
                    }
                    // The adapter is refreshed before the early return, so the new rows show even
                    // when nothing needs deleting.
                    mAdapter.setDataInfo(mInfoList);
                    if (offShelves.size() == 0) {
                        LogUtils.d(TAG, "没有下架的素材");
                        return;
                    }
                    // Copied into an int[] because deleteGoods takes its ids in that form.
                    int[] offIds = new int[offShelves.size()];
                    for (int i = 0; i < offShelves.size(); i++) {
                        offIds[i] = offShelves.get(i);
                    }
                    // position -1 with removeFromList false means the success callback changes nothing
                    // locally. Off-shelf items were already left out of mInfoList, and remove(-1)
                    // would throw.
                    deleteGoods(offIds, -1, false);
                }
            }
        });
    }

    /**
     * 删除商品
     *
     * @param goodsIds 商品id
     * @param position 位置
     */
    private void deleteGoods(int[] goodsIds, int position, boolean removeFromList) {
        // The same path as the listing, sent as DELETE with a JSON body holding the itemIds array.
        mUrl = "juri/rest/v1/user/cart/items";
        mParams = new HashMap<>();
        mParams.put("itemIds", goodsIds);
        HttpManager2.getInstance().doDeleteRequest(mUrl, mParams, RequestType.Json,
                new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void failed(int code, String message) {

                    }

                    @Override
                    public void successful(ResponseInfo info) {
                        // The adapter's selection for the position is cancelled before the row is
                        // removed, while its index still matches; the selection is then read again
                        // so the total and count drop the deleted item.
                        if (removeFromList) {
                            mAdapter.cancelSelector(position);
                            mInfoList.remove(position);
                            mAdapter.setDataInfo(mInfoList);
                            mSelectoeList = mAdapter.getSelectedInfo();
                            refreshView();
                        }
                    }
                });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus would go on delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
