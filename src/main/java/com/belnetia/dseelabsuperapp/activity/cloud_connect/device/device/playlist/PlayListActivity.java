/*
 * Shows one named playlist of a device and lets the user play, reorder, set play counts for,
 * select, delete and add to its items. initView binds the views and the single adapter callback,
 * then initData reads the intent extras and starts a load. In that load, reportPlaylistRequest
 * PUTs the list name and, on success, getPlaylistVideos fetches the items into mSourceInfoList and
 * the adapter, then asks for the playing index when mStatus is true. Deleting rows, changing
 * counts, and sort or add events received over EventBus replace mSourceInfoList, send it back and
 * report the name again without reloading. Picked local files go to uploadFiles; each successful
 * upload becomes a material and then a download task for this device. All request methods rebuild
 * the shared mUrl and mParams fields before sending.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material.MineMaterialsActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material.SourceSortActivity;
import com.belnetia.dseelabsuperapp.adapter.AdapterListener;
import com.belnetia.dseelabsuperapp.adapter.SourceListAdapter;
import com.belnetia.dseelabsuperapp.dialog.AddSourceDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.manager.UploadManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.DeviceSourceList;
import com.belnetia.dseelabsuperapp.model.info.MaterialDownload;
import com.belnetia.dseelabsuperapp.model.info.SourceList;
import com.belnetia.dseelabsuperapp.model.info.TimesInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.belnetia.dseelabsuperapp.widget.PickerView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件来源界面，包含文件列表加载到设备端、播放列表等
 * */
public class PlayListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mTitleTv shows the list name in the title bar, while mTitleText shows the selected-row count
     * in the selection bar.
     */
    private TextView mTitleTv,mSourceText,mPlayNumText,mCancelText, mTitleText, mSelectAllText;
    private ImageView mMoreBtn, mBackBtn;
    private ListView mRecyclerView;
    private LinearLayout mAddSourceLayout, mSortLayout, mDeleteLayout;
    /**
     * mCurrentClickPosition holds the row of the latest adapter callback; the play-count confirm
     * writes its value into that row.
     */
    private int mDeviceId, mCurrentClickPosition, mPlayTimes;
    private String mPlayListName;
    /**
     * Items in display order. Fetch, delete, sort and add events replace the whole list rather
     * than editing it; each new list is then handed to the adapter and sent to the server.
     */
    private List<SourceList> mSourceInfoList;
    private SourceListAdapter mAdapter;
    /**
     * The title bar's tag holds a Boolean: true while the delete bar is shown, false while it is
     * hidden. initListener sets it to false first.
     */
    private RelativeLayout mTabLayout;
    /**
     * Read from the "status" extra. While it is false, playing an item is refused and adding files
     * first asks to switch the list, which sets it to true.
     */
    private boolean mStatus;
    private SwipeRefreshLayout mRefreshLayout;
    private CustomPopupWindow mSettigPopWindow;
    /**
     * The count view of the row being edited, and the count chosen in the picker; mPlayTime starts
     * from that view's tag.
     */
    private TextView mCurrentPlayTimesTv;
    private Integer mPlayTime;

    /**
     * Creates the list before initView runs, so the adapter built in initPlayList receives a list
     * object rather than null.
     */
    public PlayListActivity(){
        mSourceInfoList = new ArrayList<>();
        mPlayTimes = 0;
    }

    /**
     * Binds the views, then wires the click handlers before building the adapter, so the title
     * bar's tag is already false when the first selection callback reads it.
     */
    @Override
    public void initView() {
        setContentView(R.layout.play_source_list_view);
        mTabLayout = findViewById(R.id.titleLayout);
        mBackBtn = findViewById(R.id.backBtn);
        mTitleTv = findViewById(R.id.titleTv);
        mMoreBtn = findViewById(R.id.moreBtn);
        mSourceText = findViewById(R.id.sourceText);
        mPlayNumText = findViewById(R.id.playNumText);
        mRecyclerView = findViewById(R.id.recyclerView);
        mAddSourceLayout = findViewById(R.id.addSourceLayout);
        mSortLayout = findViewById(R.id.sortLayout);
        mCancelText = findViewById(R.id.cancelText);
        mTitleText = findViewById(R.id.titleText);
        mSelectAllText = findViewById(R.id.selectAllText);
        mDeleteLayout = findViewById(R.id.deleteLayout);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        initListener();
        initPlayList();
    }

    /**
     * The adapter reports three kinds of taps through one callback, told apart by the Integer in
     * data: 0 for a selection change, 1 for a play button, and any other value for the play-count
     * view passed as view.
     */
    private void initPlayList(){
        mAdapter = new SourceListAdapter(mContext, mSourceInfoList, R.layout.play_source_list_item_view);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnAdapterListener(new AdapterListener() {
            @Override
            public <T> void onListeneer(View view, T data, int position) {
                //选中状态回调
                mCurrentClickPosition = position;
                Integer currentType = (Integer) data;
                // Selection changed. With a template containing {count} and three selected ids,
                // the title shows 3 in its place. The first pick slides the delete bar in; losing
                // the last pick while the bar is shown slides it out.
                if(currentType == 0){
                    List<String> selectedList = mAdapter.getSelectedIdList();
                    String title = getString(R.string.dl_selected_count);
                    String selectTitle = title.replace("{count}", (selectedList.size() + ""));
                    mTitleText.setText(selectTitle);
                    // Without a tag the bar state cannot be read, so only the title text changes.
                    if(mTabLayout.getTag() == null){
                        return;
                    }
                    Boolean tag = (Boolean) mTabLayout.getTag();
                    if(!tag){
                        showDeleteLayout();
                    }else{
                        if(selectedList.size() == 0){
                            hideDeleteLayout();
                        }
                    }
                }else if(currentType == 1){
                    //播放列表按钮回调处理，非开关状态不支持该功能
                    if(!mStatus){
                        ToastUtil.show(getString(R.string.dl_play_list_error));
                        return;
                    }
                    // The row is marked as playing in the adapter before the server answers, and
                    // it stays marked even if the request fails.
                    mAdapter.setPlayItemPosition(mCurrentClickPosition);
                    //选择文件播放
                    playItemView(position);
                }else{
                    //设置播放次数
                    mCurrentPlayTimesTv = (TextView) view;
                    // The count view carries its current value as an Integer tag, which presets
                    // the picker.
                    mPlayTime = (Integer) mCurrentPlayTimesTv.getTag();
                    changePlayTimeView();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy; the events are handled in onListenEvent.
        EventBus.getDefault().register(this);
        //获取参数，判断播放状态，区分功能
        mDeviceId = getIntent().getIntExtra("deviceId", -1);
        mPlayListName = getIntent().getStringExtra("name");
        // Only a name containing ".txt" gets a title, with that suffix removed; any other name
        // leaves title null.
        String title = null;
        if(mPlayListName.contains(".txt")){
            title = mPlayListName.replace(".txt", "");
        }
        mTitleTv.setText(title);
        mStatus = getIntent().getBooleanExtra("status", false);
        // The more button, whose menu deletes the list, is hidden while the list is in switch
        // state.
        if(mStatus){
            mMoreBtn.setVisibility(View.INVISIBLE);
        }else{
            mMoreBtn.setVisibility(View.VISIBLE);
        }

        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorPrimary,R.color.colorPrimaryDark);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reportPlaylistRequest(true);
            }
        });

        // Posted to the list's queue so the spinner turns on after the current pass. The load
        // below turns it off through getPlaylistVideos, or in the failed branch of
        // reportPlaylistRequest.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });

        // The first load takes the same path as a pull-to-refresh: report first, then fetch.
        reportPlaylistRequest(true);
    }

    /**
     * 上报当前播放列表，isReload为true时重新请求文件列表
     * */
    private void reportPlaylistRequest(boolean isReload){
        // Reports this list by name to the device. Only when isReload is true and the PUT succeeds
        // are the items fetched again.
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID", String.valueOf(mDeviceId));
        mParams = new HashMap<>();
        mParams.put("playlistName", mPlayListName);
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                if(isReload){
                    // The fetch runs 500 ms after a successful PUT. It is posted on the list view,
                    // so it runs on the main thread.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPlaylistVideos();
                        }
                    }, 500);
                }
            }

            @Override
            public void failed(int code, String msg) {
                // With no fetch to follow, the spinner of a load or refresh stops here.
                if(isReload){
                    mRefreshLayout.setRefreshing(false);
                    ToastUtil.show(getString(R.string.dl_fetch_resource_error));
                }
            }
        });
    }

    /**
     * 请求文件列表
     * */
    private void getPlaylistVideos(){
        // GETs the same URL as the report, with the list name as a parameter, and rebuilds the
        // list and count from the answer.
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID", String.valueOf(mDeviceId));
        mParams = new HashMap<>();
        mParams.put("playlistName", mPlayListName);
        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                try {
                    // The spinner stops before parsing. A parse error is only logged and leaves
                    // the previous list and count on screen.
                    mRefreshLayout.setRefreshing(false);
                    DeviceSourceList sourceList = new Gson().fromJson(info.data, DeviceSourceList.class);
                    mSourceInfoList = sourceList.getPlaylists();
                    mAdapter.setDataInfo(mSourceInfoList);
                    // The count appears between full-width parentheses; for example, 4 items show
                    // as "（4）".
                    mSourceText.setText("（" + mSourceInfoList.size() + "）");
                    //开关状态请求当前播放文件
                    if(mStatus){
                        getCurrentPlayIndeo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg) {
                mRefreshLayout.setRefreshing(false);
                ToastUtil.show(getString(R.string.dl_fetch_resource_error));
            }
        });
    }

    /**
     * 播放列表选中的文件
     * */
    private void playItemView(int index){
        // Posts a task with operation 14, this device and the tapped row index. Success only shows
        // a toast; failure is silent.
        mUrl = "manage-platform/rest/v3/task";
        mParams = new HashMap<>();
        mParams.put("operation", 14);
        mParams.put("deviceId", mDeviceId);
        mParams.put("index", index);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                ToastUtil.show(getString(R.string.dl_switch_success));
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    /**
     * Setting the tag to false here marks the delete bar as hidden before any selection can
     * happen.
     */
    private void initListener() {
        mTabLayout.setTag(false);
        mCancelText.setOnClickListener(this);
        mTitleText.setOnClickListener(this);
        mSelectAllText.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mAddSourceLayout.setOnClickListener(this);
        mSortLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.moreBtn:
                // Reuses the device settings popup: its edit row is hidden and its delete row is
                // relabelled to delete this list.
                CustomPopupWindow popView = new CustomPopupWindow.Builder()
                        .setContext(this)
                        .setContentView(R.layout.device_setting_pop_view)
                        .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setFouse(true)
                        .setOutSideCancel(true)
                        .builder()
                        .showAsLaction(mMoreBtn, Gravity.BOTTOM, 30, 0);
                LinearLayout editLayout = popView.getItemView(R.id.editLayout);
                editLayout.setVisibility(View.GONE);
                TextView deleteItem = popView.getItemView(R.id.deleteDeviceTv);
                deleteItem.setText(R.string.dl_task_type_delete_list);
                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除播放列表
                        TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                        dialogFragment.showDialog(mContext);
                        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                            @Override
                            public void onCancel() {
                                dialogFragment.dismiss();
                            }

                            @Override
                            public void onOk() {
                                deletePlayList();
                                dialogFragment.dismiss();
                            }
                        });
                        popView.dismiss();
                    }
                });
                break;
            case R.id.addSourceLayout:
                //添加文件
                AddSourceDialog dialog = new AddSourceDialog(R.layout.add_source_view);
                dialog.showDialog(mContext);
                dialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    @RequiresApi(api= Build.VERSION_CODES.M)
                    public <T> void ok(T data) {
                        dialog.dismiss();
                        Integer position = (Integer) data;
                        String title = getString(R.string.dl_change_to_current);
                        String cancel = getString(R.string.dl_cancel);
                        String confirm = getString(R.string.dl_confirm);
                        if (position == 0) {
                            // A list not yet in switch state is switched first. mStatus becomes
                            // true on OK, before the PATCH answers, and changePlayList then opens
                            // the cloud screen because it is given 1.
                            if (!mStatus) {
                                TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(title, cancel, confirm);
                                tipsDialogFragment.showDialog(mContext);
                                tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        tipsDialogFragment.dismiss();
                                    }

                                    @Override
                                    public void onOk() {
                                        //修改播放列表状态为开关状态
                                        mStatus = true;
                                        tipsDialogFragment.dismiss();
                                        changePlayList(mPlayListName, 1);
                                    }
                                });
                            } else {
                                //开关状态，跳转到云文件引用
                                startMineSourceActivity(1, mDeviceId);
                            }
                        } else if (position == 1) {
                            //进入选择列表
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", mDeviceId);
                            bundle.putString("name", mPlayListName);
                            bundle.putString("obj", new Gson().toJson(mSourceInfoList));
                            startActivitys(VideoInPlayListActivity.class, bundle);
                        } else {
                            //添加本地文件
                            if (!mStatus) {
                                TipsDialogFragment dialogFragment = new TipsDialogFragment(title, cancel, confirm);
                                dialogFragment.showDialog(mContext);
                                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        dialogFragment.dismiss();
                                    }

                                    @Override
                                    public void onOk() {
                                        //修改播放列表状态为开关状态
                                        mStatus = true;
                                        dialogFragment.dismiss();
                                        changePlayList(mPlayListName, 2);
                                    }
                                });
                            } else {
                                // The picker opens only when the window permission is held.
                                // Otherwise a dialog sends the user to grant it with request code
                                // 0, and onActivityResult reopens the picker if the permission is
                                // then present.
                                if (PermissionUtils.checkWindowPermision(mContext)) {
                                    PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.All,
                                            PictureSelectorUtils2.DoType.None, 9);
                                }else{
                                    String tips = getString(R.string.window_permision);
                                    TipsDialogFragment dialogFragment = new TipsDialogFragment(tips, cancel, confirm);
                                    dialogFragment.showDialog(mContext);
                                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                                        @Override
                                        public void onCancel() {
                                            dialogFragment.dismiss();
                                        }

                                        @Override
                                        public void onOk() {
                                            dialogFragment.dismiss();
                                            //开启悬浮窗权限
                                            PermissionUtils.applyWindowPermission(mContext, 0);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.sortLayout:
                //文件排列
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("id", mDeviceId);
                bundle.putString("name", mPlayListName);
                startActivitys(SourceSortActivity.class, bundle);
                break;
            case R.id.cancelText:
                //取消视频选中状态
                mAdapter.emptyAllSelector();
                String title = getString(R.string.dl_selected_count);
                String selectTitle = title.replace("{count}", "0");
                mTitleText.setText(selectTitle);
                hideDeleteLayout();
                break;
            case R.id.selectAllText:
                //全选/取消全选
                if(mSourceInfoList == null){
                    return;
                }
                // selectorAll returns the number of rows now selected, and the title shows that
                // number; the delete bar is not moved here.
                int selectCount = mAdapter.selectorAll();
                title = getString(R.string.dl_selected_count);
                selectTitle = title.replace("{count}", selectCount + "");
                mTitleText.setText(selectTitle);
                break;
            case R.id.deleteLayout:
                TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        //获取删除后剩余的文件
                        mSourceInfoList = mAdapter.getRestList();
                        updatePlaylistVideos(true);
                        dialogFragment.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * PATCHes the list with type 2 in the body. The type argument only chooses the follow-up on
     * success: 1 opens the cloud materials, any other value opens the local picker. A failure is
     * silent and leaves mStatus already true.
     */
    private void changePlayList(String name, int type){
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID", String.valueOf(mDeviceId));
        mParams = new HashMap<>();
        mParams.put("playlistName", name);
        mParams.put("type", 2);
        HttpManager2.getInstance().doPatchRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                //通知刷新播放列表
                EventBusUtils.sendEvent(new Event(9, null));
                if(type == 1){
                    //跳转到云文件引用
                    startMineSourceActivity(1, mDeviceId);
                }else{
                    //添加本地文件
                    PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.All,
                            PictureSelectorUtils2.DoType.None, 9);
                }
            }

            @Override
            public void failed(int code, String msg) {
            }
        });


    }

    /**
     * 跳转到云空间
     * */
    private void startMineSourceActivity(int type, int deviceId){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type); //type  1：播放列表跳转
        bundle.putInt("id", deviceId);
        startActivitys(MineMaterialsActivity.class, bundle);
    }

    /**
     * 显示删除
     * */
    private void showDeleteLayout() {
        // Over 500 ms, moves the title bar down by its own height and the delete bar up by its own
        // height. With 150 px bars, the title goes from translationY 0 to 150 and the delete bar
        // from 0 to -150. The tag becomes true at once, before the animation ends.
        float hideConfigLayoutY = 0;
        float showConfigLayoutY = mTabLayout.getHeight();
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mTabLayout, "translationY", new float[]{hideConfigLayoutY, showConfigLayoutY});
        topAnimator.setDuration(500);
        topAnimator.start();
        mTabLayout.setTag(true);

        float hideDeleteLayoutY = 0;
        float showDeleteLayoutY = -mDeleteLayout.getHeight();
        ObjectAnimator deleteAnimator = ObjectAnimator.ofFloat(mDeleteLayout, "translationY", new float[]{hideDeleteLayoutY, showDeleteLayoutY});
        deleteAnimator.setDuration(500);
        deleteAnimator.start();
    }

    /**
     * 隐藏删除
     * */
    private void hideDeleteLayout(){
        // Plays the same two 500 ms animations in reverse, starting from the shown offsets, and
        // sets the tag back to false.
        float showConfigLayoutY = 0;
        float hideConfigLayoutY = mTabLayout.getHeight();
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(mTabLayout, "translationY", new float[]{hideConfigLayoutY, showConfigLayoutY});
        topAnimator.setDuration(500);
        topAnimator.start();
        mTabLayout.setTag(false);

        float showDeleteLayoutY = 0;
        float hideDeleteLayoutY = -mDeleteLayout.getHeight();
        ObjectAnimator deleteAnimator = ObjectAnimator.ofFloat(mDeleteLayout, "translationY", new float[]{hideDeleteLayoutY, showDeleteLayoutY});
        deleteAnimator.setDuration(500);
        deleteAnimator.start();
    }


    /**
     * 获取当前播放资源
     * */
    private void getCurrentPlayIndeo(){
        // Uses the v2 path with "playList" and no parameters. It reads deviceInfo.playIndex, which
        // optInt gives as 0 when absent, and marks that row as playing.
        mUrl = "manage-platform/rest/v2/device/ID/playList".replace("ID", String.valueOf(mDeviceId));
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                try {
                    //获取当前播放文件
                    JSONObject jsonObject = new JSONObject(info.data);
                    jsonObject = jsonObject.optJSONObject("deviceInfo");
                    int index = jsonObject.optInt("playIndex");
                    mAdapter.setPlayItemPosition(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    /**
     * 删除播放列表
     * */
    private void deletePlayList(){
        // PATCHes with type 1 and the list name. On success it posts PLAY_LIST_DELETE and closes
        // the screen; a failure leaves the screen open without notice.
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID", String.valueOf(mDeviceId));
        mParams = new HashMap<>();
        mParams.put("type", 1);
        mParams.put("playlistName", mPlayListName);
        HttpManager2.getInstance().doPatchRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                //关闭界面，重新加载播放列表信息
                EventBusUtils.sendEvent(new Event(EventCode.PLAY_LIST_DELETE, null));
                PlayListActivity.this.finish();
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    /**
     * Sends the full remaining list plus the removed items. Both delete and the play-count change
     * use this. hideSelectionBar only decides whether the selection bar is hidden afterwards.
     */
    private void updatePlaylistVideos(boolean hideSelectionBar){
        // deviceId goes in the body as well as in the URL. "list" carries the kept or edited rows,
        // and "deleteList" carries the rows the adapter reports as removed.
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID", String.valueOf(mDeviceId));
        List<SourceList> removeList = mAdapter.getRemoveList();
        mParams = new HashMap<>();
        mParams.put("deviceId", mDeviceId);
        mParams.put("list", mSourceInfoList);
        mParams.put("deleteList", removeList);
        mParams.put("playlistName", mPlayListName);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // The adapter is reset and refilled only after the server accepts. The name is
                // then reported with isReload false, so no fetch follows and the local list
                // stands.
                mAdapter.emptyAllSelector();
                mAdapter.setDataInfo(mSourceInfoList);
                mSourceText.setText("（" + mSourceInfoList.size() + "）");
                reportPlaylistRequest(false);
                if(hideSelectionBar){
                    hideDeleteLayout();
                }
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    /**
     * Opens a bottom picker preset to the tapped row's count. Each scroll updates mPlayTime,
     * cancel only closes, and confirm writes mPlayTime into row mCurrentClickPosition and sends
     * the whole list without hiding the selection bar.
     */
    private void changePlayTimeView(){
        mSettigPopWindow = new CustomPopupWindow.Builder()
                .setContext(this)
                .setContentView(R.layout.change_play_times_popview)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder().showAsLaction(R.layout.play_source_list_view, Gravity.BOTTOM, 0,0);
        PickerView pickerView = mSettigPopWindow.getItemView(R.id.pickerView);
        TextView cancel = mSettigPopWindow.getItemView(R.id.cancelText);
        TextView config = mSettigPopWindow.getItemView(R.id.configText);
        pickerView.setSelected(mPlayTime);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(TimesInfo timesInfo) {
                mPlayTime = timesInfo.timesPosition;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettigPopWindow.dismiss();
            }
        });

        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSettigPopWindow.dismiss();
                mAdapter.setPositionPlayNum(mCurrentClickPosition, mPlayTime);
                //播放次数回传通知服务器配置
                updatePlaylistVideos(false);
            }
        });

    }

    /**
     * Runs on the main thread. The sort and add-video events carry the new list as data; both
     * replace mSourceInfoList and report the name without reloading, but only the add event also
     * updates the count text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event){
        if(event.code == EventCode.PLAY_LIST_VIDEO_SORT){
            //点击确认以后完成列表文件替换
            mSourceInfoList = (List<SourceList>) event.data;
            mAdapter.setDataInfo(mSourceInfoList);
            reportPlaylistRequest(false);
            return;
        }
        if(event.code == EventCode.ADD_MATERIAL_IN_PLAYLIST){
            // After a material is added to the list, a one-button notice appears 300 ms later; the
            // handler returns without touching the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //任务执行提醒
                    String tips = getString(R.string.dl_task_success);
                    String confirm = getString(R.string.dl_sure);
                    TipsDialogFragment dialogFragment = new TipsDialogFragment(tips, confirm, true);
                    dialogFragment.showDialog(mContext);
                    dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            dialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            dialogFragment.dismiss();
                        }
                    });
                }
            }, 300);
            return;
        }
        //更新播放列表视图信息
        if(event.code == EventCode.ADD_VIDEO_IN_PLAYLIST){
            mSourceInfoList = (List<SourceList>) event.data;
            mAdapter.setDataInfo(mSourceInfoList);
            mSourceText.setText("（" + mSourceInfoList.size() + "）");
            reportPlaylistRequest(false);
        }

    }

    /**
     * Request code 0 with result code 0 is the return from the window permission screen; the
     * picker opens only if the permission is now held.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 0) {
            //悬浮窗权限申请返回
            if (PermissionUtils.checkWindowPermision(mContext)) {
                PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.All,
                        PictureSelectorUtils2.DoType.None, 9);
            }
            return;
        }
        // 图片、视频、音频选择结果回调
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            uploadFiles(selectList);
        }
    }

    //上传文件到服务器
    public void uploadFiles(List<LocalMedia> list){
        for(LocalMedia media : list){
            String pictureType = media.getPictureType();
            // Lower-casing with Locale.US lets a type such as "IMAGE/PNG" match. Any type without
            // "image", such as "video/mp4" or an audio type, is uploaded with isVideo true.
            pictureType = pictureType.toLowerCase(Locale.US);
            boolean isVideo = false;
            String path;
            if(pictureType.contains("image")){
                path = media.getPath();
            }else{
                path = media.getPath();
                isVideo = true;
            }
            UploadManager.getInstance().upLoadMaterialToCloud(path, isVideo, new UploadManager.OnUploadListener() {
                @Override
                public void onListener(boolean res, int id) {
                    //上传成功后添加到素材库
                    if(res){
                        addMaterial(id);
                    }
                }
            });
        }
        startActivitys(UploadListActivity.class, null);
    }

    //添加到素材库
    public void addMaterial(int id){
        // Registers the uploaded file object as a material in group 0 and, on success, sends a
        // download task for it to this device. If the answer is not JSON the id stays -1, and JSON
        // without "id" gives 0 through optInt; either value is still sent.
        mUrl = "manage-platform/rest/v3/material";
        mParams = new HashMap<>();
        mParams.put("fileObjectId", id);
        mParams.put("groupId", 0);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                //下载到设备端
                List<Integer> deviceList = new ArrayList<>();
                deviceList.add(mDeviceId);
                int materialId = -1;
                try {
                    JSONObject jsonObject = new JSONObject(info.data);
                    materialId = jsonObject.optInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<Integer> materialList = new ArrayList<>();
                materialList.add(materialId);
                downloadMaterialToDevice(deviceList, materialList);
            }

            @Override
            public void failed(int code, String msg) {
            }
        });
    }

    //下发素材到设备
    private void downloadMaterialToDevice(List<Integer> deviceIds, List<Integer> materialIds){
        mUrl = "manage-platform/rest/v3/task";
        // Copies the ids and builds one MaterialDownload per id with an empty string and 1, then
        // posts them with operation 1 for the given devices. Success clears the adapter's
        // selection; failure is silent.
        List<Integer> materials = new ArrayList<>();
        List<MaterialDownload> materialDownloadInfos = new ArrayList<>();
        for (Integer id : materialIds) {
            materials.add(id);
            MaterialDownload materialDownload = new MaterialDownload(id, "", 1);
            materialDownloadInfos.add(materialDownload);
        }
        mParams = new HashMap<>();
        mParams.put("operation", 1);
        mParams.put("deviceIds", deviceIds);
        mParams.put("materialIds", materials);
        mParams.put("materials", materialDownloadInfos);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                mAdapter.emptyAllSelector();
            }

            @Override
            public void failed(int code, String msg) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the EventBus registration made in initData, so events stop reaching this screen
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
