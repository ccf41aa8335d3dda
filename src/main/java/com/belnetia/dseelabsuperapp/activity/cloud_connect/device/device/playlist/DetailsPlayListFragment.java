/*
 * Shows one device's playlists in a pull-to-refresh list, and lets the user create a playlist,
 * switch the active one, open one, or open the device's video list. Every load has two steps.
 * reportDeviceStatus sends a PUT to the playlists URL, and loadPlaylistInfo then GETs the same
 * URL. An empty answer makes loadPlaylistInfo ask again through sHandler, with mRequestCount
 * tracking the retries. A successful create or switch, a swipe, and a PLAY_LIST_DELETE event each
 * start that load again. onPause drops queued retries, and onDestroy unregisters the fragment from
 * EventBus.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.AdapterListener;
import com.belnetia.dseelabsuperapp.adapter.PlayListAdapter;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.model.event.DeviceEvent;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.DeviceDetail;
import com.belnetia.dseelabsuperapp.model.info.DevicePlayList;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment takes its Device through the constructor, which keeps it in the arguments, from
 * which a system-recreated instance (no-argument constructor) takes it back.
 */
@SuppressLint("ValidFragment")
public class DetailsPlayListFragment extends BaseFragment {
    private static final String TAG = "DetailsPlayListFragment";

    private ImageButton mVideoImgBtn;
    private TextView mAddListBtn;
    /**
     * Starts as the empty list the adapter is built over; it is replaced by the response's own
     * list only when a read returns playlists.
     */
    private List<DevicePlayList.PlayList> mDevicePlayList = new ArrayList<>();
    private ListView mPlayList;
    private PlayListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Inflated once in onCreate and returned from every onCreateView, so a recreated view reuses
     * these widgets and initView and initData run on them again.
     */
    private View view;
    private Device mDevice;
    private DeviceDetail mDeviceDetail;
    /**
     * Counts empty answers in a row; it is set back to 0 by a non-empty answer, by giving up, and
     * by loadFailed.
     */
    private int mRequestCount = 0;


    public DetailsPlayListFragment() {
    }

    @SuppressLint("ValidFragment")
    public DetailsPlayListFragment(Device device) {
        mDevice = device;
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request URL is built from mDevice.getId(), so an instance needs a device either
        // from the constructor or from these arguments.
        if (getArguments() != null) mDevice = (Device) getArguments().getSerializable("device");
        view = View.inflate(getActivity(), R.layout.device_play_list,null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initData uses mRefreshLayout, mPlayList and
        // mVideoImgBtn, which initView looks up.
        initView(view);
        initData();
        return view;
    }

    public void initView(View rootView) {
        mVideoImgBtn = rootView.findViewById(R.id.videoImgBtn);
        mAddListBtn = rootView.findViewById(R.id.addListBtn);
        mPlayList = rootView.findViewById(R.id.playList);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);

        mAddListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditDialog addPlayGroupDialog = new EditDialog(getString(R.string.dl_create_new_playlist),getString(R.string.dl_input_playlist_name),
                        getString(R.string.dl_cancel),getString(R.string.dl_confirm));
                addPlayGroupDialog.showDialog(mContext);
                addPlayGroupDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T message) {
                        // Example: "My list:1" has no ".txt", so it becomes "My list:1.txt", then
                        // "My_list:1.txt", then "My_list_1.txt". A name that has ".txt" anywhere,
                        // not only at the end, gets no suffix.
                        String name = (String) message;
                        if (!name.contains(".txt")) {
                            name += ".txt";
                        }
                        name = name.replace(" ", "_");
                        name = name.replace(":","_");
                        // The check uses the name after it has been changed, and on a duplicate
                        // the dialog stays open so the user can type another name.
                        boolean repeatName = mAdapter.checkName(name);
                        if (repeatName) {
                            ToastUtil.show(getString(R.string.dl_repeat_file_name));
                            return;
                        }
                        creatPlayList(mDevice.getId(),name);
                        addPlayGroupDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        addPlayGroupDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows the loading dialog, sends a PUT to the playlists URL, then reads the list 500 ms
     * later. The dialog closes when loadPlaylistInfo ends, or when a request fails.
     */
    private void reportDeviceStatus(){
        // Pressing swipe-refresh, the first load and every successful change all come here, so
        // this dialog covers each full report-and-read cycle.
        mLoadingDialog.show();
        EventBusUtils.sendEvent(new DeviceEvent());
        mUrl = getPlayListsURL();
        HttpManager2.getInstance().doPutRequest(mUrl,null, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(final ResponseInfo responseInfo) {
                // The read starts only after a successful PUT, 500 ms later and on sHandler's
                // thread.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPlaylistInfo();
                    }
                },500);
            }

            @Override
            public void failed(int errCode, String errMessage) {
                loadFailed();
            }
        });
    }

    /**
     * Messages with what 0 mean "read again"; delayed runnables from the request callbacks are
     * posted here too.
     */
    private Handler sHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadPlaylistInfo();
        }
    };
    // Polls until the device reports its playlists, giving up after 15 retries
    private void loadPlaylistInfo(){
        mUrl = getPlayListsURL();
        HttpManager2.getInstance().doGetRequest(mUrl,null,new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                try {
                    // The spinner stops on any successful reply, even one that leads to another
                    // retry.
                    mRefreshLayout.setRefreshing(false);
                    DevicePlayList devicePlayList = new Gson().fromJson(responseInfo.data, DevicePlayList.class);
                    // The field is only replaced below, once a non-empty list arrives.
                    List<DevicePlayList.PlayList> playLists = devicePlayList.getPlaylists();
                    if (playLists == null || playLists.size() == 0) {
                        // Trace: the count goes 0, 1, … 16 over the retries, and only the empty
                        // answer that finds it at 16 gives up. That makes 17 empty answers in a
                        // row, with 16 waits of 300 ms between them, before the timeout dialog
                        // appears.
                        if (mRequestCount > 15){
                            sHandler.removeMessages(0);
                            mRequestCount = 0;
                            deviceErrorTips();
                            cancelLoadDialog();
                            return;
                        }
                        mRequestCount ++;
                        // This sends a what-0 message, which sHandler.handleMessage turns back
                        // into loadPlaylistInfo.
                        sHandler.sendEmptyMessageDelayed(0,300);
                        return;
                    }else {
                        mRequestCount = 0;
                    }
                    mDevicePlayList = playLists;
                    // The adapter now works on the same list object as mDevicePlayList.
                    mAdapter.setDataInfo(mDevicePlayList);
                    // This clears any retry still queued from an earlier round, so two reads don't
                    // go on running side by side.
                    sHandler.removeMessages(0);
                    cancelLoadDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(int errCode, String errMessage) {
                loadFailed();
            }
        });
    }

    /**
     * A failed report or read ends the spinner and the dialog, resets the retry count, and says so.
     */
    private void loadFailed() {
        mRefreshLayout.setRefreshing(false);
        mRequestCount = 0;
        cancelLoadDialog();
        ToastUtil.show(getString(R.string.dl_fetch_resource_error));
    }

    /**
     * Tapping OK closes the dialog and finishes the host activity; tapping cancel only closes the
     * dialog and leaves the screen open.
     */
    private void deviceErrorTips(){
        String tips = getString(R.string.dl_request_time_out);
        String btnStr = getString(R.string.dl_sure);
        final TipsDialogFragment dialog = new TipsDialogFragment(tips,btnStr,true);
        dialog.showDialog(mContext);
        dialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
                mContext.finish();
            }
        });
    }

    private void useThePlaylist(String name){
        // Sends a PATCH to the singular playlist URL with the chosen name and type 2; on success
        // it waits 500 ms and reloads the whole list, so the newly enabled entry shows.
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID",String.valueOf(mDevice.getId()));
        mParams = new HashMap<>();
        mParams.put("playlistName",name);
        mParams.put("type",2);
        HttpManager2.getInstance().doPatchRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportDeviceStatus();
                    }
                },500);
            }

            @Override
            public void failed(int errCode, String errMessage) {

            }
        });
    }

    /**
     * Posts the new name with empty list and deleteList. The URL takes its id from mDevice while
     * the body takes it from the argument; the only caller passes mDevice.getId() for both.
     */
    private void creatPlayList(int deviceId, String playlistName){
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID",String.valueOf(mDevice.getId()));
        mParams = new HashMap<>();
        mParams.put("deviceId",deviceId);
        mParams.put("deleteList",new ArrayList<>());
        mParams.put("list",new ArrayList<>());
        mParams.put("playlistName",playlistName);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportDeviceStatus();
                    }
                },500);
            }

            @Override
            public void failed(int errCode, String errMessage) {

            }
        });
    }


    public void initData() {
        // A view made again finds the fragment registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mAdapter = new PlayListAdapter(mContext,mDevicePlayList,R.layout.play_list_item_view);
        mPlayList.setAdapter(mAdapter);
        mAdapter.setOnAdapterListener(new AdapterListener() {
            @Override
            public <T> void onListeneer(View view, T data, int position) {
                final DevicePlayList.PlayList playList = (DevicePlayList.PlayList)data;
                // The adapter reports taps by the view that was touched. A LinearLayout opens that
                // playlist's screen; any other view asks whether to make the playlist active.
                if(view instanceof  LinearLayout){

                    if (mDevice == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // PlayListActivity reads the device id under "deviceId", while the video
                    // button below passes it under "id".
                    bundle.putInt("deviceId", mDevice.getId());
                    bundle.putString("name",playList.name);
                    bundle.putBoolean("status",playList.enable);
                    startActivitys(PlayListActivity.class,bundle);
                }else {

                    // The active playlist is never switched to again, so the dialog is skipped.
                    if(playList.enable){
                        return;
                    }

                    final TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(getString(R.string.dl_change_playlist_confirm),getString(R.string.dl_cancel),getString(R.string.dl_confirm));
                    tipsDialogFragment.showDialog(mContext);
                    tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            tipsDialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            tipsDialogFragment.dismiss();
                            useThePlaylist(playList.name);
                        }
                    });
                }
            }
        });

        mVideoImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", mDevice.getId());
                startActivitys(VideoListActivity.class, bundle);

            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reportDeviceStatus();
            }
        });

        // Each view creation starts a fresh report-and-read cycle, which shows the loading dialog.
        reportDeviceStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        if (event.code == EventCode.PLAY_LIST_DELETE) {
            // After a delete elsewhere, the fragment waits 300 ms and then reloads through the
            // same PUT-then-GET path.
            sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportDeviceStatus();
                }
            },300);
        }
    }

    private String getPlayListsURL() {
        // Example: device id 42 gives "manage-platform/rest/v3/device/42/playlists".
        return "manage-platform/rest/v3/device/ID/playlists".replace("ID", String.valueOf(mDevice.getId()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes queued what-0 retries, so polling stops while the fragment is paused.
        sHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
