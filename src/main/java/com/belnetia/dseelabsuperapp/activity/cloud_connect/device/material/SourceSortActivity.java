/*
 * Shows a list of materials that the user can reorder by long-press dragging, then saves the new
 * order to the server. The "type" extra picks one of two modes: a device's play list or a material
 * package's contents. initData loads the matching list over HTTP and sets an adapter on it. Each
 * drag swaps entries in that same list. The save button sends the list in its current order and
 * closes the screen once the request succeeds.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.PackageListSortAdapter;
import com.belnetia.dseelabsuperapp.adapter.PlayListSortAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.DeviceSourceList;
import com.belnetia.dseelabsuperapp.model.info.MaterialPackageDetails;
import com.belnetia.dseelabsuperapp.model.info.MaterialSort;
import com.belnetia.dseelabsuperapp.model.info.SourceList;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 素材播放列表排序
 */
public class SourceSortActivity extends BaseActivity {

    /**
     * Drag-enabled list. Adapter positions it reports include any header views, so the move
     * handler subtracts getHeaderCount() before using them as list indexes.
     */
    private SwipeRecyclerView mRecyclerView;

    /**
     * Values of the "type" extra. Together with mCurrentSortType they decide which list is
     * swapped, which adapter is built and which endpoint the order is saved to.
     */
    public static final int PLAY_LIST_MARERIAL_SORT = 1;
    public static final int PACKAGE_MARERIAL_SORT = 2;
    private int mCurrentSortType;
    private PlayListSortAdapter mPlayListAdapter;
    /**
     * Stays null until loadPlayListMaterial succeeds. playListSort returns early while it is null,
     * so saving before the list loads does nothing.
     */
    private List<SourceList> mDevicePlayList;
    /**
     * Stays null until loadPackagesInfo succeeds and gets the same early-return guard in
     * packageSortList.
     */
    private List<MaterialPackageDetails.MaterialsDetails> mMaterialPackageList;
    private PackageListSortAdapter mPackageListAdapter;
    /**
     * Replaces the "ID" placeholder in each URL. In play-list mode it is also sent as deviceId.
     * Defaults to -1 when the extra is missing.
     */
    private int mId;
    /**
     * Sent back unchanged with each save, as playlistName or as the package name.
     */
    private String mName;
    private ImageView mBackBtn;
    private Button mSaveBtn;

    @Override
    public void initView() {
        setContentView(R.layout.source_sort_view);
        mBackBtn = findViewById(R.id.backBtn);
        mSaveBtn = findViewById(R.id.moreBtn);
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        // Called for each step of a drag. Each call swaps one pair of neighbouring rows, so a long
        // drag becomes a chain of single swaps.
        mRecyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // 不同的ViewType不能拖拽换位置。
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType())
                    return false;

                // 真实的Position：通过ViewHolder拿到的position都需要减掉HeadView的数量。
                int fromPosition = srcHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();
                int toPosition = targetHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();

                // The swap goes into the activity's own list, which is the list later sent on
                // save. For example, with no headers, dragging row 2 onto row 3 swaps list indexes
                // 2 and 3.
                if (mCurrentSortType == PLAY_LIST_MARERIAL_SORT) {
                    Collections.swap(mDevicePlayList, fromPosition, toPosition);
                } else {
                    Collections.swap(mMaterialPackageList, fromPosition, toPosition);
                }
                // dataList为RecyclerView的数据源，更改位置。
                mRecyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                // Returning true accepts the move. The early false above rejects a drop onto a row
                // of another view type.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

            }
        });
        // Without this flag, long-pressing a row would not start a drag, and onItemMove would
        // never be called.
        mRecyclerView.setLongPressDragEnabled(true);
        mRecyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // 2：拖拽，1：滑动，0：空闲
                if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                    // 拖拽的时候背景就透明了，这里我们可以添加一个特殊背景。
                } else if (actionState == OnItemStateChangedListener.ACTION_STATE_SWIPE) {
                    // 滑动时不做处理
                } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                    // When a drag or swipe ends, the row's background is set back to white and
                    // every row is rebound. Any exception is only printed, so the list stays
                    // usable.
                    try {
                        ViewCompat.setBackground(viewHolder.itemView, ContextCompat.getDrawable(mContext, R.color.white));
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs after the findViewById calls above, because the listeners are attached to mBackBtn
        // and mSaveBtn.
        initListener();
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Type 2 saves the package order. Any other type saves the play list.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 设备自增列表排序
                 * /manage-platform/rest/v3/device/ID/playlist
                 * post
                 * ID：设备id
                 * playlistName：自增列表名
                 * deviceId：设备id
                 * list:[
                 *  name:"素材名字".
                 *  contentLength："内容时长".
                 *  times："播放次数".
                 * ]
                 *  deleteList:[]
                 * */
                if (mCurrentSortType == PACKAGE_MARERIAL_SORT) {
                    packageSortList(mMaterialPackageList);
                } else {
                    playListSort(mDevicePlayList);
                }
            }
        });
    }

    private void packageSortList(List<MaterialPackageDetails.MaterialsDetails> list) {
        // Nothing to save until the list has loaded.
        if (list == null) return;
        // Ids are collected in the current list order, and that order is the new sort. For
        // example, [A(id 7), B(id 9)] dragged to [B, A] sends materialIds [9, 7].
        List<Integer> ids = new ArrayList<>();
        for (MaterialPackageDetails.MaterialsDetails materialsDetails : list) {
            ids.add(materialsDetails.getId());
        }
        // Builds the request in the shared mUrl and mParams, then sends it as a JSON PUT to the
        // package's own path.
        mUrl = "manage-platform/rest/v2_1/materialPackage/" + mId;
        mParams = new HashMap<>();
        mParams.put("materialIds", ids);
        mParams.put("name", mName);

        // The screen closes only on success. On failure it stays open with the reordered list and
        // shows nothing.
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                finish();
            }

            @Override
            public void failed(int errorCode, String resultMsg) {

            }
        });
    }

    private void playListSort(final List<SourceList> devicePlayList) {
        // Nothing to save until the play list has loaded.
        if (devicePlayList == null) return;
        // Only name, contentLength and times are copied from each entry, in the dragged order.
        List<MaterialSort> itemList = new ArrayList<>();
        for (SourceList sourceList : devicePlayList) {
            MaterialSort materialSort = new MaterialSort(sourceList.name, sourceList.contentLength, sourceList.times);
            itemList.add(materialSort);
        }
        // String.replace swaps every "ID" in the path. For example, mId 42 gives
        // "manage-platform/rest/v3/device/42/playlist".
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID", String.valueOf(mId));
        mParams = new HashMap<>();
        mParams.put("playlistName", mName);
        mParams.put("deviceId", mId);
        mParams.put("list", itemList);
        // An empty deleteList means the request only reorders and asks for no entries to be
        // removed.
        mParams.put("deleteList", new ArrayList<>());
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // The event carries the reordered list, so screens that subscribe to
                // PLAY_LIST_VIDEO_SORT can update before this one finishes.
                EventBusUtils.sendEvent(new Event(EventCode.PLAY_LIST_VIDEO_SORT, devicePlayList));
                finish();
            }

            @Override
            public void failed(int errorCode, String resultMsg) {

            }
        });
    }

    @Override
    public void initData() {
        // Missing extras give -1 for type and id, and null for name.
        mCurrentSortType = getIntent().getIntExtra("type", -1);
        mId = getIntent().getIntExtra("id", -1);
        mName = getIntent().getStringExtra("name");
        // Only type 1 loads the play list. Type 2 and a missing type (-1) both load the package
        // contents.
        if (mCurrentSortType == PLAY_LIST_MARERIAL_SORT) {
            loadPlayListMaterial();
        } else {
            loadPackagesInfo();
        }
    }

    /**
     * 加载素材包内列表
     */
    private void loadPackagesInfo() {
        // A GET with no query parameters, addressed by the package id in the path.
        mUrl = "manage-platform/rest/v2/materialPackage/ID/materials".replace("ID", String.valueOf(mId));
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // A null parse result returns without setting an adapter. The list then stays
                // null, so saving does nothing.
                MaterialPackageDetails mDetails = new Gson().fromJson(info.data, MaterialPackageDetails.class);
                if (mDetails == null) {
                    return;
                }
                mMaterialPackageList = mDetails.getMaterials();
                // The adapter is created only once data arrives. Until then the RecyclerView has
                // no adapter.
                mPackageListAdapter = new PackageListSortAdapter(mContext, mMaterialPackageList);
                mRecyclerView.setAdapter(mPackageListAdapter);
            }

            @Override
            public void failed(int errorCode, String resultMsg) {

            }
        });
    }

    /**
     * 获取播放列表
     */
    private void loadPlayListMaterial() {
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID", String.valueOf(mId));
        mParams = new HashMap<>();
        // The query sends type 2 together with the play-list name, and the device id goes in the
        // path.
        mParams.put("type", 2);
        mParams.put("playlistName", mName);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                DeviceSourceList mDetails = new Gson().fromJson(info.data, DeviceSourceList.class);
                if (mDetails == null) {
                    return;
                }
                // Kept in a field so that the move handler and playListSort work on the same list
                // the adapter was built from.
                mDevicePlayList = mDetails.getPlaylists();
                mPlayListAdapter = new PlayListSortAdapter(mContext, mDevicePlayList);
                mRecyclerView.setAdapter(mPlayListAdapter);
            }

            @Override
            public void failed(int errorCode, String resultMsg) {

            }
        });
    }

}
