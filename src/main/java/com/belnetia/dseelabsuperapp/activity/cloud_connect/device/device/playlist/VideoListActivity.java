/*
 * Shows the files stored on one device and lets the user delete one file or clear the whole list.
 * initData reads the device id and name from the launching intent and fetches the file list from
 * the device files endpoint. The reply replaces mVideoInfos and is handed to the adapter. A delete
 * starts either from a row's image or from the popup behind the more button, and each goes through
 * a confirm dialog. Both send a PUT with file names to the same endpoint, then change the local
 * list without waiting for the reply. The inherited mUrl and mParams fields are overwritten by
 * each request.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.AdapterListener;
import com.belnetia.dseelabsuperapp.adapter.VideoListAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.SourceList;
import com.belnetia.dseelabsuperapp.model.info.VideoInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * loadSourceInfo writes to mAdapter, so initView, which creates the adapter, must run before
 * initData; onClick handles both header buttons.
 */
public class VideoListActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView mBackBtn;
    private ImageView mMoreBtn;
    private ListView mRecyclerView;
    private VideoListAdapter mAdapter;
    /**
     * Stays -1 when the intent has no "id" extra, and -1 is then put into the endpoint path.
     */
    private int mDeviceId;
    private String mPlayListName;
    /**
     * Starts empty and is given to the adapter at creation; a successful load swaps in a new list
     * object, so setDataInfo must be called again for the adapter to see it.
     */
    private List<SourceList> mVideoInfos =new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.video_list_view);
        mBackBtn = findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);
        mMoreBtn = findViewById(R.id.moreBtn);
        mMoreBtn.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        initAdapter();
    }


    /**
     * A new popup is built and shown under the more button, offset by 30 and 0, on every tap. It
     * reuses the device settings layout, hiding its edit row and relabelling the delete row as the
     * clear-list action.
     */
    private void initPopwindow() {
        final CustomPopupWindow popWindow =
                new CustomPopupWindow.Builder()
                        .setContext(this)
                        .setContentView(R.layout.device_setting_pop_view)
                        .setwidth(LayoutParams.WRAP_CONTENT)
                        .setheight(LayoutParams.WRAP_CONTENT)
                        .setFouse(true)
                        .setOutSideCancel(true)
                        .builder()
                        .showAsLaction(mMoreBtn, Gravity.BOTTOM, 30, 0);
        LinearLayout editLayout = popWindow.getItemView(R.id.editLayout);
        editLayout.setVisibility(View.GONE);
        TextView deleteDevice = popWindow.getItemView(R.id.deleteDeviceTv);
        deleteDevice.setText(R.string.dl_clear_video_list);
        deleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The clear only runs after the user confirms in this dialog; cancel just closes
                // it.
                final TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_clear_video_list_confirm),
                        getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        List<String> names=new ArrayList<>();
                        for (SourceList videoInfo:mVideoInfos) {
                            names.add(videoInfo.getName());
                            deleteVideos(names);
                        }
                        // The local list is emptied as soon as the requests are sent, without
                        // waiting for the server's answer.
                        dialogFragment.dismiss();
                        mVideoInfos.clear();
                        mAdapter.setDataInfo(mVideoInfos);
                    }
                });
            }
        });

    }

    /**
     * Binds the adapter to mVideoInfos and listens to row events; only events whose view is an
     * ImageView lead to the delete dialog, and any other view is ignored.
     */
    private void initAdapter() {
        mAdapter = new VideoListAdapter(mContext, mVideoInfos, R.layout.video_list_item_view);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnAdapterListener(new AdapterListener() {
            @Override
            public <T> void onListeneer(View v, final T t, final int position) {
                if (v instanceof ImageView) {
                    final TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item),
                            getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            // t is the tapped row's item and position its index in mVideoInfos,
                            // the list the adapter was last given.
                            SourceList sourceList= (SourceList) t;
                            List<String> names=new ArrayList<>();
                            names.add(sourceList.getName());
                            deleteVideos(names);
                            dialogFragment.dismiss();
                            // The row is removed locally right after the request is sent, whatever
                            // the reply turns out to be.
                            mVideoInfos.remove(position);
                            mAdapter.setDataInfo(mVideoInfos);
                        }
                    });
                }
            }
        });
    }

    /**
     * Puts every given name into one JSON PUT body under "deleteFiles" for the files endpoint of
     * mDeviceId. Both callbacks are empty, so neither the list nor the user hears how the request
     * ended.
     */
    private void deleteVideos(List<String> names) {
        mUrl = "manage-platform/rest/v3/device/ID/files".replace("ID", String.valueOf(mDeviceId));
        mParams = new HashMap<>();
        mParams.put("deleteFiles", names);
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo info) {

                    }

                    @Override
                    public void failed(int code, String error) {
                    }
                }
        );


    }

    @Override
    public void initData() {
        // Both extras are read before the load, because loadSourceInfo builds its URL from
        // mDeviceId.
        mDeviceId = getIntent().getIntExtra("id", -1);
        mPlayListName = getIntent().getStringExtra("name");
        loadSourceInfo();
    }

    /**
     * GETs the device files endpoint with no parameters and parses info.data as VideoInfo with
     * Gson. A null files list keeps the current list, and a failed request changes nothing.
     */
    private void loadSourceInfo() {
        mUrl = "manage-platform/rest/v3/device/ID/files".replace("ID", String.valueOf(mDeviceId));
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo info) {
                        Gson gson = new Gson();
                        VideoInfo videoInfo = gson.fromJson(info.data, VideoInfo.class);
                        List<SourceList> files = videoInfo.getFiles();
                        if (files == null) {
                            return;
                        }
                        mVideoInfos = files;
                        mAdapter.setDataInfo(mVideoInfos);
                    }

                    @Override
                    public void failed(int code, String error) {

                    }
                }
        );

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; more opens the popup with the clear-list action.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.moreBtn:
                initPopwindow();
                break;
        }
    }
}
