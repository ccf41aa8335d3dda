/*
 * Shows the current play list of a device reached through DeviceManager and lets the user reorder,
 * delete, re-count, clear and add videos, switch the device on or off, and start or stop playback.
 * Loading runs as a callback chain: getPlaylistVideos parses the device's comma-separated text
 * into mInfoList; when asked, getDeviceConfig then reads the device status and
 * getCurrentPlaylistName reads the file name of the current list. Edits are written back by
 * serializing the list into the same text format and passing it to DeviceManager.updateFile under
 * mCurrentPlaylistName, so that name must be loaded before any write. New videos pass through the
 * picture selector, a rename dialog, an FFmpegManager2 transcode and a DeviceManager upload, and
 * the list is reloaded after that. EventBus REFRESH_VIDEO_LIST events trigger a full reload.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.adapter.DCVideoListAdapter;
import com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting.DCSettingActivity;
import com.belnetia.dseelabsuperapp.dialog.AddSourceDialog;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.manager.FFmpegManager2;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.DCDeviceConfig;
import com.belnetia.dseelabsuperapp.model.info.SourceList;
import com.belnetia.dseelabsuperapp.model.info.TimesInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.belnetia.dseelabsuperapp.widget.PickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list state lives in mInfoList and is mirrored in mAdapter; most DeviceManager callbacks
 * replace or edit that list and then hand it to the adapter with setDataInfo.
 */
public class DCDeviceDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackBtn, mDisconnectBtn, mSettingBtn,mMoreBtn,mPlayBtn;
    private TextView mDeviceNameTv, mPlayListNameTv;
    private Button mOnBtn, mOffBtn;
    private SwipeRecyclerView mRecyclerView;
    private SeekBar mUploadBar;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * mCurrentPlaylistName is the device file behind the current play list; getCurrentPlaylistName
     * sets it and upDatePlayList writes to it. mCurrentPlaylistContent holds the last text read
     * from that file or successfully written to it, and is handed to DCAllVideosActivity.
     */
    private String mCurrentPlaylistName,mCurrentPlaylistContent=null;
    /**
     * Items in display order; row positions from the adapter, the swipe menu and the drag listener
     * are used directly as indexes into this list.
     */
    private List<SourceList> mInfoList = new ArrayList<>();
    /**
     * Status read by getDeviceConfig; null until the first successful read, and passed as-is to
     * DCSettingActivity.
     */
    private DCDeviceConfig mDeviceConfig;
    private DCVideoListAdapter mAdapter;
    /**
     * Play count chosen in the count popup, kept outside the popup's listeners so the confirm
     * handler can read what the picker last reported.
     */
    private int mSelectTimes;

    @Override
    public void initView() {

        setStatusBarColor(getResources().getColor(R.color.word_blue));
        setContentView(R.layout.dc_device_details_view);
        mBackBtn = findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);
        mDisconnectBtn = findViewById(R.id.disconnectBtn);
        mDeviceNameTv = findViewById(R.id.deviceName);
        mDisconnectBtn.setOnClickListener(this);
        mSettingBtn = findViewById(R.id.settingBtn);
        mSettingBtn.setOnClickListener(this);
        mOffBtn = findViewById(R.id.offBtn);
        mOffBtn.setOnClickListener(this);
        mOnBtn = findViewById(R.id.onBtn);
        mOnBtn.setOnClickListener(this);
        mMoreBtn = findViewById(R.id.moreBtn);
        mMoreBtn.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mPlayListNameTv = findViewById(R.id.playListNameTv);
        mUploadBar = findViewById(R.id.uploaderBar);
        mPlayBtn = findViewById(R.id.playBtn);
        mPlayBtn.setOnClickListener(this);
        // The tag must be a Boolean before the first click, because the playBtn case casts
        // getTag() to boolean; false means the next tap sends StartPlay.
        mPlayBtn.setTag(false);

        initRecyclerView();
        getPlaylistVideos(true);
    }

    /**
     * Sets up a swipe list with a right-side delete menu, long-press drag reordering,
     * pull-to-refresh and per-row click actions.
     */
    private void initRecyclerView() {
        mAdapter = new DCVideoListAdapter(mContext, mInfoList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge swipeMenuBridge, int position) {
                // The menu is closed before the delete confirmation opens, so the row does not
                // stay swiped open behind the dialog.
                mRecyclerView.smoothCloseMenu();
                deleteVideoRequest(position);
            }
        });
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setLongPressDragEnabled(true);
        // Swiping a row only reveals the menu; whole-row swipe dismissal is off, so the empty
        // onItemDismiss has nothing to handle.
        mRecyclerView.setItemViewSwipeEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves between rows of different view types are refused. Adapter positions are
                // shifted by the header count to get list indexes: with one header, dragging
                // adapter row 3 onto row 4 swaps mInfoList entries 2 and 3, keeping the list order
                // in step with the screen during the drag.
                if (viewHolder.getItemViewType() != target.getItemViewType())
                    return false;

                fromPosition = viewHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();
                toPosition = target.getAdapterPosition() - mRecyclerView.getHeaderCount();
                Collections.swap(mInfoList, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

            }
        });

        mRecyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Only the return to idle does any work. It resets the row background to white,
                // redraws the adapter and writes the reordered mInfoList to the device, so a
                // reorder is saved once per drag gesture rather than once per swap. The drag and
                // swipe states are left unhandled.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    try {
                        ViewCompat.setBackground(viewHolder.itemView, ContextCompat.getDrawable(mContext, R.color.white));
                        mAdapter.notifyDataSetChanged();
                        upDatePlayList(mInfoList);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        // A pull reloads the list together with the status chain. The list callback also clears
        // the spinner; the delayed task ends it after 5000 ms regardless and checks the layout
        // field first.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPlaylistVideos(true);
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRefreshLayout != null)
                            mRefreshLayout.setRefreshing(false);
                    }
                }, 5000);
            }
        });

        mAdapter.setOnItemClickListener(new DCVideoListAdapter.OnItemClickListener() {
            @Override
            public <T> void onListeneer(View view, int type, int position) {
                // PLAY_VIDEO asks the device to play the tapped row by its position and ignores
                // the reply; CHANGE_TIMES opens the play-count popup for that row.
                if (type == DCVideoListAdapter.PLAY_VIDEO) {
                    DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.PlayVideByPosition,
                            position, 0, new DeviceManager.OnDoingListener() {
                                @Override
                                public void onListener(boolean result, Object data) {
                                }
                            });
                } else if (type == DCVideoListAdapter.CHANGE_TIMES) {
                    // For CHANGE_TIMES the clicked view's tag holds the item's current play count as
                    // an Integer.
                    int times = (Integer) view.getTag();
                    changePlayTimeView(times, position);
                }
            }
        });
    }

    /**
     * 修改播放次数
     *
     * @param times
     * @param position
     */
    private void changePlayTimeView(int times, int position) {
        // Builds a bottom popup with a picker preset to the row's current count. mSelectTimes
        // starts at that count, so confirming without scrolling writes the same value back.
        CustomPopupWindow popWindow = new CustomPopupWindow.Builder()
                .setContext(DCDeviceDetailsActivity.this)
                .setContentView(R.layout.change_play_times_popview)
                .setwidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setheight(WindowManager.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder()
                .showAsLaction(R.layout.play_source_list_view, Gravity.BOTTOM, 0, 0);
        PickerView pickerView = popWindow.getItemView(R.id.pickerView);
        TextView cancelText = popWindow.getItemView(R.id.cancelText);
        TextView configText = popWindow.getItemView(R.id.configText);
        pickerView.setSelected(times);
        mSelectTimes = times;
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(TimesInfo selectItem) {
                // The picker reports a TimesInfo, and its timesPosition becomes the new count.
                mSelectTimes = selectItem.timesPosition;
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        configText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // newList holds the same SourceList objects as mInfoList, so setting data.times at
                // the chosen index also changes the item inside mInfoList before the device write
                // returns; the whole list is then written.
                List<SourceList> newList = new ArrayList<>();
                for (int j = 0; j < mInfoList.size(); j++) {
                    SourceList data = mInfoList.get(j);
                    if (j == position)
                        data.times = mSelectTimes;
                    newList.add(data);
                }
                upDatePlayList(newList);
            }
        });

    }


    /**
     * Serializes the list in the device's play list format and writes it to mCurrentPlaylistName.
     * Each item becomes name,contentLength,times, then ",id" only when the id is non-empty, then a
     * trailing comma and CRLF. For "a.mp4", length 1024, count 2 and no id, the line is
     * "a.mp4,1024,2,\r\n"; with id "7" it is "a.mp4,1024,2,7,\r\n". getPlaylistVideos reads this
     * back: split(",") drops the trailing empty field and yields 3 or 4 fields.
     */
    private void upDatePlayList(List<SourceList> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            SourceList infoItem = list.get(i);
            sb.append(infoItem.getName()).append(",").append(infoItem.getContentLength()).append(",").append(infoItem.getTimes());
            if(!TextUtils.isEmpty(infoItem.getId())){
                sb.append(",").append(infoItem.getId());
            }
            sb.append(",").append("\r\n");
        }

        String content = sb.toString();
        DeviceManager.getmInstance().updateFile(mCurrentPlaylistName, content, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean result, Object data) {
                // After a successful write the written text is the content handed to
                // DCAllVideosActivity.
                if (!result)
                    ToastUtil.show(getString(R.string.dl_setting_fail));
                else
                    mCurrentPlaylistContent = content;
                // The adapter gets the edited list whether or not the write succeeded; only the
                // toast reports a failed write, and mCurrentPlaylistContent keeps its old text in
                // that case.
                mAdapter.setDataInfo(list);
            }
        });
    }

    /**
     * Confirms, then asks the device to delete the item at this position of its current play list.
     * Only on success is the row removed locally and the list reloaded without the status chain.
     * The loading dialog closes either way, and the confirmation dialog is dismissed right after
     * the command is sent rather than when the reply arrives.
     */
    private void deleteVideoRequest(int position) {
        TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
        dialogFragment.showDialog(mContext);
        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }

            @Override
            public void onOk() {
                mLoadingDialog.show();
                DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.DeleteCurrentPlayListVideo, position, 0, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean result, Object data) {
                        if (result) {
                            // The removal is by index, so position must still match mInfoList when
                            // the reply arrives.
                            mInfoList.remove(position);
                            mAdapter.setDataInfo(mInfoList);
                            getPlaylistVideos(false);
                        }
                        cancelLoadDialog();
                    }
                });
                dialogFragment.dismiss();
            }
        });
    }

    /**
     * 获取当前播放列表
     * @param needSync 是否继续更新设备状态
     */
    private void getPlaylistVideos(boolean needSync) {
        // Reads the current list text and rebuilds mInfoList from it. The result flag is not
        // checked; the string form of data is parsed directly. With needSync true the chain
        // continues into getDeviceConfig and then getCurrentPlaylistName. With false it stops
        // after the list, which is how deletes, clears and uploads reload the current list.
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.CurrentVideos,
                0, 4, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean result, Object data) {
                        mRefreshLayout.setRefreshing(false);

                        mCurrentPlaylistContent = data.toString();
                        // Lines are split on CRLF and fields on commas. Lines with fewer than
                        // three fields, such as an empty line, are skipped. Exactly four fields
                        // give an id; three or more than four leave it empty. The third field must
                        // parse as an int.
                        String[] lines = data.toString().split("\r\n");
                        List<SourceList> newInfos = new ArrayList<>();
                        for (int i = 0; i < lines.length; i++) {
                            String[] infos = lines[i].split(",");
                        if (infos.length >=3) {
                            String name = infos[0];
                            String size = infos[1];
                            int times = Integer.valueOf(infos[2]);
                            String id ="";
                            if(infos.length == 4)
                                id = infos[3];
                            newInfos.add(new SourceList(name, size, times,id));
                        }else
                        continue;
                        }
                        // The adapter receives this same list object, so positions reported later
                        // by rows index the list that is on screen.
                        mInfoList = newInfos;
                        mAdapter.setDataInfo(mInfoList);

                        if(needSync)
                        getDeviceConfig();
                    }
                });
    }

    private void getDeviceConfig() {
        // Reads the device status. On success it sets the on/off buttons (type 1 highlights On),
        // the play button and the highlighted row. getCurrentPlaylistName runs whether or not the
        // status read succeeded, so the play list name still loads.
        DeviceManager.getmInstance().getDeviceStatus(new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean result, Object data) {
                        if (result) {
                            mDeviceConfig = (DCDeviceConfig) data;
                            refreshOnOffSwitch(mDeviceConfig.type == 1);
                            refreshPlaySwitch(mDeviceConfig.playerStatus);
                            mAdapter.setSelect(mDeviceConfig.currentPlayPosition);
                        }
                        getCurrentPlaylistName();
                    }
                });
    }

    /**
     * Maps a player status to the play button. -1 leaves the button unchanged; 3 shows the start
     * image and tags it true; any other value shows the stop image and tags it false. In onClick
     * the tag picks the next command: true sends StopPlay, false sends StartPlay.
     */
    private void refreshPlaySwitch( int status) {
        if(status == -1) return;;

        if (status == 3) {
            mPlayBtn.setImageResource(R.drawable.play_btn_start);
            mPlayBtn.setTag(true);
        } else {
            mPlayBtn.setImageResource(R.drawable.play_btn_stop);
            mPlayBtn.setTag(false);
        }
    }

    /**
     * 获取当前播放列表名称
     */
    private void getCurrentPlaylistName() {
        // Reads the current play list's file name into mCurrentPlaylistName. The label shows the
        // name with ".txt" removed wherever it occurs, so "list1.txt" shows as "list1". On failure
        // the label is cleared and mCurrentPlaylistName keeps its previous value.
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.PlayListIndex,
                0, 2, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean result, Object data) {
                        if (!result) {
                            mPlayListNameTv.setText("");
                            return;
                        }
                        mCurrentPlaylistName = (String) data;
                        String playlistFileName = mCurrentPlaylistName;
                        if (playlistFileName.contains(".txt")) {
                            playlistFileName = playlistFileName.replace(".txt", "");
                        }
                        mPlayListNameTv.setText(playlistFileName);
                    }
                });
    }

    @Override
    public void initData() {
        // Registration is paired with the unregister in onDestroy; the rest of the method only
        // shows the connected device's name.
        EventBus.getDefault().register(this);
        String deviceName = DeviceManager.getmInstance().getmDeviceName();
        // replace removes every occurrence of "BelneTia_", not only a leading one.
        if (deviceName != null && deviceName.contains("BelneTia_")) {
            deviceName = deviceName.replace("BelneTia_", "");
        }
        mDeviceNameTv.setText(deviceName);

    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the handler can post to a view
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event msgEvent) {
        // REFRESH_VIDEO_LIST reloads the list after 300 ms with the status chain, since another
        // play list may have become current. mBackBtn serves only as a view to post the delayed
        // task on.
        if (msgEvent.code == EventCode.REFRESH_VIDEO_LIST){
            mBackBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlaylistVideos(true);
                }
            },300);
        }
    }

    /**
     * 刷新当前设备开关
     */
    private void refreshOnOffSwitch(boolean isOn) {
        // Highlights one of the On and Off buttons with the blue circle and white text, and
        // returns the other to no background and gray text.
        if (isOn) {
            mOnBtn.setBackgroundResource(R.drawable.circle30_blue_bg);
            mOnBtn.setTextColor(mContext.getResources().getColor(R.color.white));
            mOffBtn.setBackgroundResource(0);
            mOffBtn.setTextColor(mContext.getResources().getColor(R.color.word_gray_black));
        } else {
            mOffBtn.setBackgroundResource(R.drawable.circle30_blue_bg);
            mOffBtn.setTextColor(mContext.getResources().getColor(R.color.white));
            mOnBtn.setBackgroundResource(0);
            mOnBtn.setTextColor(mContext.getResources().getColor(R.color.word_gray_black));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Disconnect asks for confirmation, then disconnects and calls
            // AppManager.backDerictConnectActivity.
            case R.id.disconnectBtn:
                String message = getString(R.string.device_disconnect);
                String cancelBtnText = getString(R.string.dl_cancel);
                String okBtnText = getString(R.string.dl_confirm);
                TipsDialogFragment tipsDialogFragment = new TipsDialogFragment(message, cancelBtnText, okBtnText);
                tipsDialogFragment.showDialog(mContext);
                tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        tipsDialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        tipsDialogFragment.dismiss();
                        DeviceManager.getmInstance().disConnect();
                        AppManager.backDerictConnectActivity();
                    }
                });
                break;
            case R.id.moreBtn:
                // The more menu returns the picked row index: 0 opens the add-material dialog, 1
                // opens DCAllPlayListActivity, and any other index asks to clear the current play
                // list. After a confirmed clear succeeds, the local list is emptied at once and
                // then reloaded from the device without the status chain.
                AddSourceDialog addSourceDialog = new AddSourceDialog(R.layout.dc_video_edit_view);
                addSourceDialog.showDialog(mContext);
                addSourceDialog.setOnDialogListener(new OnDialogListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public <T> void ok(T obj) {
                        addSourceDialog.dismiss();
                        Integer position = (Integer) obj;
                        String cancelBtnText = getString(R.string.dl_cancel);
                        String okBtnText = getString(R.string.dl_confirm);
                        if(position == 0) {
                            addMaterialDialog();
                        }else if(position ==1){
                            startActivitys(DCAllPlayListActivity.class,null);
                        }else {
                            String clearHint = getString(R.string.dl_clear_video_list);
                            TipsDialogFragment fragment = new TipsDialogFragment(clearHint, cancelBtnText, okBtnText);
                            fragment.showDialog(mContext);
                            fragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                                @Override
                                public void onCancel() {
                                    fragment.dismiss();
                                }

                                @Override
                                public void onOk() {
                                    fragment.dismiss();
                                    DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.EmptyCurrentPlayListVideos, 0, 0, new DeviceManager.OnDoingListener() {
                                        @Override
                                        public void onListener(boolean result, Object data) {
                                            if (result) {
                                                mInfoList.clear();
                                                mAdapter.setDataInfo(mInfoList);
                                                getPlaylistVideos(false);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void cancel() {
                        addSourceDialog.dismiss();
                    }
                });
                break;
            case R.id.offBtn:
                // Off and On change the highlight before the command is sent; a failed reply only
                // shows a timeout toast and leaves the highlight as set.
                refreshOnOffSwitch(false);
                DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.ClostDevice, 0, 0, new DeviceManager.OnDoingListener() {
                            @Override
                            public void onListener(boolean result, Object object) {
                                if (!result) {
                                    ToastUtil.show(getString(R.string.dl_request_time_out));
                                }
                            }
                        });
                break;
            case R.id.onBtn:
                refreshOnOffSwitch(true);
                DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.OpenDevice, 0, 0, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean result, Object object) {
                        if (!result) {
                            ToastUtil.show(getString(R.string.dl_request_time_out));
                        }
                    }
                });
                break;

            case R.id.playBtn:
                // The tag set by refreshPlaySwitch chooses the command, and on success the button
                // is redrawn without reading the device status again. A true tag sends StopPlay,
                // then refreshPlaySwitch(0) shows the stop image and tags the button false; a
                // false tag sends StartPlay and redraws with status 3.
                boolean tag = (boolean) mPlayBtn.getTag();
                DeviceManager.CmdEnum cmd = tag ? DeviceManager.CmdEnum.StopPlay : DeviceManager.CmdEnum.StartPlay;
                DeviceManager.getmInstance().sendControlCmd(cmd, 0, 0, new DeviceManager.OnDoingListener() {
                            @Override
                            public void onListener(boolean result, Object object) {
                                if (result) {
                                    refreshPlaySwitch(tag ? 0:3);
                                }
                            }
                        });
                break;
            case R.id.settingBtn:
                Bundle bundle = new Bundle();
                // If no status read has succeeded yet, mDeviceConfig is null and that null goes
                // into the bundle.
                bundle.putSerializable("config", mDeviceConfig);
                startActivitys(DCSettingActivity.class, bundle);
                break;
            default:
                break;
        }

    }

    /**
     * 添加资源弹框
     */
    private void addMaterialDialog() {
        // Second-level add menu. Row 0 opens DCAllVideosActivity with type 0 and the current play
        // list's name and text. Row 2 opens the picture selector for all media types in Cut mode.
        // Any other row only closes the dialog. The selector's result comes back through
        // onActivityResult.
        AddSourceDialog addSourceDialog = new AddSourceDialog(R.layout.dc_add_material_view);
        addSourceDialog.showDialog(mContext);
        addSourceDialog.setOnDialogListener(new OnDialogListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public <T> void ok(T obj) {
                addSourceDialog.dismiss();
                Integer position = (Integer) obj;
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",0);
                    bundle.putString("name",mCurrentPlaylistName);
                    bundle.putString("content",mCurrentPlaylistContent);
                    startActivitys(DCAllVideosActivity.class, bundle);
                } else if (position == 2){
                    PictureSelectorUtils2.selectorSource(mContext,
                            PictureSelectorUtils2.SelectorType.All,
                            PictureSelectorUtils2.DoType.Cut,
                            1
                           );
                }
            }

            @Override
            public void cancel() {
                addSourceDialog.dismiss();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful PictureConfig.CHOOSE_REQUEST result is used; the chosen media list is
        // handed to uploadFiles.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            uploadFiles(selectList);
        }
    }

    private void uploadFiles(List<LocalMedia> selectList) {
        // For each picked file, PNG, JPG, BMP, JPEG and GIF images use their cut path and other
        // types their original path. A file whose name already appears in mInfoList is skipped
        // with a toast; every other file gets its own rename dialog.
        for (LocalMedia localMedia : selectList) {
            String mimeType = localMedia.getPictureType();
            String newPath = null;
            if ("image/png".equals(mimeType)||
                    "image/jpg".equals(mimeType) ||
                    "image/bmp".equals(mimeType) ||
                    "image/jpeg".equals(mimeType) ||
                    "image/gif".equals(mimeType)){
                newPath = localMedia.getCutPath();
            }else
                newPath = localMedia.getPath();


            File newFile = new File(newPath);
            boolean exist = checkFileExist(newFile.getName());
            if (exist) {
                ToastUtil.show(getString(R.string.dl_repeat_file_name));
                continue;
            }
            String fileAllName = newFile.getName();
            // The rename dialog is prefilled with the name minus its last extension: "my.clip.mov"
            // gives "my.clip", and a name without a dot is offered whole. One dialog opens per picked file.
            String name = fileAllName.contains(".") ? fileAllName.substring(0,(fileAllName.lastIndexOf("."))) : fileAllName;
            String filePath = newPath;
            EditDialog renameDialog = new EditDialog(getString(R.string.dl_rename), "", name, getString(R.string.dl_cancel), getString(R.string.dl_confirm));
            renameDialog.showDialog(mContext);
            renameDialog.setOnDialogListener(new OnDialogListener() {
                @Override
                public <T> void ok(T obj) {
                    mLoadingDialog.show();
                    renameDialog.dismiss();
                    // Spaces and colons become underscores and ".mp4" is appended, so "my clip:1"
                    // becomes "my_clip_1.mp4". That final name is checked again for duplicates
                    // before any work starts.
                    String filename = (String) obj;
                    filename = filename.replace(" ", "_").replace(":","_") + ".mp4";
                    boolean exist = checkFileExist(filename);
                    if (exist) {
                        ToastUtil.show(getString(R.string.dl_repeat_file_name));
                        cancelLoadDialog();
                        return;
                    }
                    // The output goes under FFmpegManager2.mTargetFile with the source's own
                    // resolution passed as "widthxheight", for example "1920x1080". The upload
                    // starts only if the transcode reports success.
                    String outputFile = FFmpegManager2.mTargetFile + filename;
                    int[] videoSize = FFmpegManager2.getInstance().getVideoResolution(filePath);
                    String size = videoSize[0] + "x" + videoSize[1];
                    ToastUtil.show(getString(R.string.dl_task_status_transcoding));
                    FFmpegManager2.getInstance().syncTransCode(filePath, outputFile, size, "1M",
                            new FFmpegManager2.OnTranscodingListener() {
                                @Override
                                public void onEvent(boolean result) {
                                    if (result) {
                                        uploadVideo(outputFile);
                                    } else {
                                        mUploadBar.setVisibility(View.GONE);
                                        cancelLoadDialog();
                                    }
                                }
                            });

                    // The bar is shown at 1 as soon as the transcode call returns. A failed
                    // transcode or upload hides it again.
                    if (mUploadBar == null)
                        return;
                    mUploadBar.setVisibility(View.VISIBLE);
                    mUploadBar.setProgress(1);
                }

                @Override
                public void cancel() {
                    renameDialog.dismiss();
                }
            });

        }
    }

    /**
     * Uploads the transcoded file. Each successful progress report sets the bar through post, so
     * the update runs on the bar's UI thread. At 100 the bar stays for 3000 ms; then it is hidden,
     * the list is reloaded without the status chain, and the loading dialog closes.
     */
    private void uploadVideo(String filePath) {
        DeviceManager.getmInstance().uploadFile(filePath, new DeviceManager.OnUploadListener() {
            @Override
            public void onListener(boolean result, int percent) {
                if (result) {
                    mUploadBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mUploadBar.setProgress(percent);
                        }
                    });
                    if (percent == 100) {
                        mUploadBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mUploadBar.setVisibility(View.GONE);
                                getPlaylistVideos(false);
                                cancelLoadDialog();
                            }
                        }, 3000);
                    }
                } else {
                    // A failed upload hides the bar and closes the loading dialog at once.
                    mUploadBar.setVisibility(View.GONE);
                    cancelLoadDialog();
                }
            }
        });
    }

    /**
     * Exact, case-sensitive comparison with each current item's name. It is used twice per picked
     * file: first with the file's own name, then with the final ".mp4" name.
     */
    private boolean checkFileExist(String fileName) {
        boolean isExist = false;
        for (SourceList sourceItem : mInfoList) {
            if (sourceItem.getName().equals(fileName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Gives each row one right-side delete item sized from the dp_60 and dp_80 dimensions; tapping
     * it reaches the OnItemMenuClickListener set in initRecyclerView.
     */
    private SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        int width = getResources().getDimensionPixelSize(R.dimen.dp_60);
        int height = getResources().getDimensionPixelSize(R.dimen.dp_80);
        // 2.菜单。
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                .setBackgroundColor(mContext.getResources().getColor(R.color.login_bg))
                .setBackgroundColor(getResources().getColor(R.color.word_red))
                .setImage(R.drawable.btn_delete_3)
                .setWidth(width)
                .setHeight(height);
        rightMenu.addMenuItem(deleteItem);
    };

    /**
     * Written only by onItemMove, which reads them right after setting them.
     */
    private int fromPosition, toPosition;

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register in initData, so events stop reaching this
        // activity once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
