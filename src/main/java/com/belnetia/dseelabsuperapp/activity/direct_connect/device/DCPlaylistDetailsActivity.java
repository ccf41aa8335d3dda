/*
 * Shows the entries of one playlist stored on a connected device and lets the user reorder, delete
 * or change the play count of entries, clear the list, or go on to add material. The list comes
 * from the device as text with one entry per "\r\n"-ended line in the form name,length,times[,id].
 * Each edit rebuilds the whole text and writes it back with updateFile under the playlist name,
 * and only then updates or restores the local list. mInfoList and mCurrentPlaylistContent are
 * shared by the reload and write callbacks. A REFRESH_VIDEO_LIST event received through EventBus,
 * registered in initData and unregistered in onDestroy, makes the screen read the list from the
 * device again.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.adapter.DCPlaylistVideoAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.SourceList;
import com.belnetia.dseelabsuperapp.model.info.TimesInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.belnetia.dseelabsuperapp.widget.PickerView;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DCPlaylistDetailsActivity extends BaseActivity {
    private BaseTitle mTitleView;
    private TextView mDescTv;
    private ImageView mMoreBtn;
    private SwipeRecyclerView mRecyclerView;
    private DCPlaylistVideoAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Holds the last playlist text read from or written to the device, and is passed on as
     * "content" to the add-material screen. It is null until the first reload callback runs.
     */
    private String mCurrentPlaylistContent = null;
    /**
     * Holds the playlist's position from the "position" extra, which is the argument of every
     * reload command.
     */
    private int mCurrentPosition;
    private List<SourceList> mInfoList = new ArrayList<>();
    /**
     * Holds the play count chosen in the picker. It is -1 until a picker popup opens, and each
     * popup resets it to the entry's current value.
     */
    private int mSelectTimes = -1;
    private String mPlayListName;

    @Override
    public void initView() {
        setContentView(R.layout.dc_playlist_videos_view);
        mTitleView = findViewById(R.id.titleView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mDescTv = findViewById(R.id.descTv);
        mDescTv.setVisibility(View.GONE);
        mMoreBtn = findViewById(R.id.moreBtn);
        mMoreBtn.setVisibility(View.VISIBLE);
        initRecyclerView();
    }

    private SwipeMenuCreator mSwipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
        // Both sizes are read from dimension resources as pixels, so the delete button keeps its
        // size across screen densities.
        int dp_60 = getResources().getDimensionPixelSize(R.dimen.dp_60);
        int dp_80 = getResources().getDimensionPixelSize(R.dimen.dp_80);
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                .setBackgroundColor(mContext.getResources().getColor(R.color.login_bg))
                .setBackgroundColor(getResources().getColor(R.color.word_red))
                .setImage(R.drawable.btn_delete_3)
                .setWidth(dp_60)
                .setHeight(dp_80);

        swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧侧菜单。
    };

    private void initRecyclerView() {
        mAdapter = new DCPlaylistVideoAdapter<>(mContext, mInfoList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 侧滑菜单点击：删除该条
        mRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // The menu is closed before the confirmation dialog opens, so an open swipe menu
                // is not left over the row while the user decides.
                mRecyclerView.smoothCloseMenu();
                deleteVideoRequest(adapterPosition);
            }
        });
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setLongPressDragEnabled(true);// 长按拖拽
        // Long-press drag stays on while swipe-to-delete is off, so rows can only be deleted
        // through the confirmed menu button.
        mRecyclerView.setItemViewSwipeEnabled(false);// 关闭滑动删除
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the same playlist from the device; the reload callback
                // turns the spinner off.
                getPlaylistVideo(mCurrentPosition);
            }
        });
        mAdapter.setOnItemClickListener(new DCPlaylistVideoAdapter.OnItemClickListener() {
            @Override
            public <T> void onListeneer(View view, int type, int position) {
                // CHANGE_TIMES is the play-count control, and its view tag must hold an Integer or
                // the cast fails.
                if (type == DCPlaylistVideoAdapter.CHANGE_TIMES) {
                    int currentTime = (int) view.getTag();
                    changePlayTimeView(currentTime, position);
                }
            }
        });
    }

    private void changePlayTimeView(int currentTime, int currentPosition) {
        CustomPopupWindow.Builder builder = new CustomPopupWindow.Builder();
        CustomPopupWindow popWindow = builder.setContext(this)
                .setContentView(R.layout.change_play_times_popview)//设置layout
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT) //设置宽
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT) //设置高
                .setFouse(true) //是否获取焦点
                .setOutSideCancel(true) //点击外部消失
                .builder()
                .showAsLaction(R.layout.play_source_list_view, Gravity.BOTTOM, 0, 0);
        PickerView pickerView = popWindow.getItemView(R.id.pickerView);
        TextView cancelText = popWindow.getItemView(R.id.cancelText);
        TextView configText = popWindow.getItemView(R.id.configText);
        // The picker starts at the entry's current count, and mSelectTimes is set to match.
        // Confirming without moving the picker therefore writes back the same count.
        pickerView.setSelected(currentTime);
        mSelectTimes = currentTime;
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(TimesInfo times) {
                mSelectTimes = times.timesPosition;
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        configText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                // 赋值
                List<SourceList> list = mAdapter.setPlayTimes(currentPosition, mSelectTimes);
                // Each entry becomes name,length,times, then ",id" only when the id is not empty,
                // then a trailing comma and "\r\n". For example, name a.mp4, length 1024 and times
                // 2 give "a.mp4,1024,2,\r\n", and adding id 7 gives "a.mp4,1024,2,7,\r\n".
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {// 拼接
                    SourceList sourceList = list.get(i);
                    stringBuffer.append(sourceList.getName());
                    stringBuffer.append(",");
                    stringBuffer.append(sourceList.getContentLength());
                    stringBuffer.append(",");
                    stringBuffer.append(sourceList.getTimes());
                    if (!TextUtils.isEmpty(sourceList.getId())) {
                        stringBuffer.append(",");
                        stringBuffer.append(sourceList.getId());
                    }
                    stringBuffer.append(",");
                    stringBuffer.append("\r\n");
                }
                String toSendByte = stringBuffer.toString();
                // The whole list is sent each time, replacing the playlist file named by
                // mPlayListName rather than patching one line.
                DeviceManager.getmInstance().updateFile(mPlayListName, toSendByte, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean isSuccessful, Object object) {
                        // On failure the adapter gets the old play count back, and a
                        // REFRESH_VIDEO_LIST event reloads the list from the device. On success
                        // the written text is the content handed to the add-material screen.
                        if (!isSuccessful) {
                            ToastUtil.show(getString(R.string.dl_setting_fail));
                            mAdapter.setPlayTimes(currentPosition, currentTime);
                            EventBusUtils.sendEvent(new Event(EventCode.REFRESH_VIDEO_LIST, null));
                        } else {
                            mCurrentPlaylistContent = toSendByte;
                        }
                        cancelLoadDialog();
                    }
                });
            }
        });
    }

    private void deleteVideoRequest(int adapterPosition) {
        // Nothing is removed until the user confirms; cancel only closes the dialog.
        TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
        dialogFragment.showDialog(mContext);
        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }

            @Override
            public void onOk() {
                dialogFragment.dismiss();
                // The loading dialog stays up until the write callback calls cancelLoadDialog.
                mLoadingDialog.show();
                // The entry is removed before the write so that the sent content leaves it out.
                // The adapter is refreshed only on success; a failed write puts the entry back.
                SourceList removed = mInfoList.remove(adapterPosition);

                // The text is built the same way as in changePlayTimeView, so the device reads
                // both writes in one format.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < mInfoList.size(); i++) {// 拼接
                    SourceList sourceList = mInfoList.get(i);
                    stringBuffer.append(sourceList.getName());
                    stringBuffer.append(",");
                    stringBuffer.append(sourceList.getContentLength());
                    stringBuffer.append(",");
                    stringBuffer.append(sourceList.getTimes());
                    if (!TextUtils.isEmpty(sourceList.getId())) {
                        stringBuffer.append(",");
                        stringBuffer.append(sourceList.getId());
                    }
                    stringBuffer.append(",");
                    stringBuffer.append("\r\n");
                }
                String toSendByte = stringBuffer.toString();
                DeviceManager.getmInstance().updateFile(mPlayListName, toSendByte, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean isSuccessful, Object object) {
                        if (isSuccessful) {// 发送成功
                            // After a successful write, the adapter is shown the shortened list,
                            // and the refresh event also makes this screen reload it from the
                            // device.
                            mAdapter.setDataInfo(mInfoList);
                            EventBusUtils.sendEvent(new Event(EventCode.REFRESH_VIDEO_LIST, null));
                        } else {
                            // The removed entry is put back at its old index, so mInfoList again
                            // matches what the device holds.
                            mInfoList.add(adapterPosition, removed);
                        }
                        cancelLoadDialog();
                    }
                });
            }
        });
    }

    private void getPlaylistVideo(int position) {
        // The command is sent with this playlist's position; the device's text reply arrives as
        // object in the callback.
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.PlayListVideo, position, 4, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isSuccessful, Object object) {
                // The spinner is stopped first, so a pull-to-refresh ends even when the reply
                // holds no entries.
                mRefreshLayout.setRefreshing(false);
                mCurrentPlaylistContent = object.toString();
                // Lines are split on "\r\n" and fields on ",". String.split drops trailing empty
                // strings, so "a.mp4,1024,2," gives three fields and "a.mp4,1024,2,7," gives four,
                // with id 7.
                String[] split = object.toString().split("\r\n");
                List<SourceList> temList = new ArrayList<>();
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    String[] infos = s.split(",");
                    // Lines with fewer than three fields, such as an empty line, are skipped. A
                    // line with more than four fields is kept with an empty id.
                    if (infos.length >= 3) {
                        String id = "";
                        if (infos.length == 4) id = infos[3];
                        // The third field must be a decimal integer, or Integer.valueOf throws
                        // NumberFormatException.
                        temList.add(new SourceList(infos[0], infos[1], Integer.valueOf(infos[2]), id));
                    }
                }

                // An empty or fully skipped reply leaves the previous entries on screen instead of
                // clearing them.
                if (temList.size() == 0) return;
                mInfoList = temList;
                mAdapter.setDataInfo(mInfoList);
            }
        });
    }

    @Override
    public void initData() {
        // Registration happens before the first reload, so refresh events sent while this screen
        // is open reach onListenEvent.
        EventBus.getDefault().register(this);

        // The "name" extra must be present, because contains is called on it straight away.
        mCurrentPosition = getIntent().getIntExtra("position", 0);
        mPlayListName = getIntent().getStringExtra("name");
        // 截取.txt
        String name = null;
        if (mPlayListName.contains(".txt")) {
            name = mPlayListName.replace(".txt", "");
        }
        mTitleView.setTitle(name);
        getPlaylistVideo(mCurrentPosition);

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playListPopWindow();
            }
        });
    }

    private void playListPopWindow() {
        CustomPopupWindow.Builder builder = new CustomPopupWindow.Builder();
        CustomPopupWindow popWindow = builder.setContext(this)
                .setContentView(R.layout.dc_playlist_pop_view)//设置layout
                .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT) //设置宽
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT) //设置高
                .setFouse(true) //是否获取焦点
                .setOutSideCancel(true) //点击外部消失
                .builder()
                .showAsLaction(mMoreBtn, Gravity.BOTTOM, 30, 0);
        LinearLayout addMaterialLayout = popWindow.getItemView(R.id.addMaterialTv);
        LinearLayout emptyLayout = popWindow.getItemView(R.id.emptyLayout);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();

                TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_clear_video_list_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        dialogFragment.dismiss();
                        // Clearing writes an empty string as the file content. The local list is
                        // emptied only when the write succeeds, and the reload that follows finds
                        // no entries, so the empty list stays on screen.
                        DeviceManager.getmInstance().updateFile(mPlayListName, "", new DeviceManager.OnDoingListener() {
                            @Override
                            public void onListener(boolean isSuccessful, Object object) {
                                if (isSuccessful) {
                                    mInfoList.clear();
                                    mAdapter.setDataInfo(mInfoList);
                                    EventBusUtils.sendEvent(new Event(EventCode.REFRESH_VIDEO_LIST, null));
                                }
                                cancelLoadDialog();
                            }
                        });
                    }
                });
            }
        });
        addMaterialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("name", mPlayListName);
                // This passes the last text read from or written to the device. It is null if no
                // reload reply has arrived yet.
                bundle.putString("content", mCurrentPlaylistContent);
                startActivitys(DCAllVideosActivity.class, bundle);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        switch (event.code) {
            case EventCode.REFRESH_VIDEO_LIST:
                // The list reloads 500 ms after REFRESH_VIDEO_LIST, and this screen sends that event
                // itself after each successful write and after a failed play-count change.
                mDescTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPlaylistVideo(mCurrentPosition);
                    }
                }, 500);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with the registration in initData, so no events reach this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
