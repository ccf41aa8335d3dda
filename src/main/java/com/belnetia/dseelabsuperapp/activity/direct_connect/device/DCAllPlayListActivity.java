/*
 * Shows the playlists stored on the connected device and lets the user switch, open, create or
 * delete them. initData asks DeviceManager for the names as one newline-separated reply and fills
 * mInfoList and the adapter. It then asks for the current playlist name, which is highlighted and
 * protected from deletion. Each change is sent to the device first. mInfoList is edited and pushed
 * to the adapter with setDataInfo only when the reply reports success.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.direct_connect.adapter.DCPlayListAdapter;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DCAllPlayListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mAddPlaylistLayout,mMaterialsLayout;
    private SwipeRecyclerView mRecyclerView;
    private DCPlayListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Playlist names in device order. A row's position is also the index sent to the device to
     * switch or delete, so this list must keep the device's order.
     */
    private List<String> mInfoList=new ArrayList<>();
    /**
     * Name the device reports as active. It is null until the first PlayListIndex reply arrives.
     */
    private String mCurrentPlaylistName;
    /**
     * Adds one 70dp square delete button to the right-hand swipe menu of each row. Tapping it
     * calls the menu click listener set in initRecyclerView.
     */
    private SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
        int height = getResources().getDimensionPixelSize(R.dimen.dp_70);
        SwipeMenuItem delete=new SwipeMenuItem(mContext)
                .setBackgroundColor(mContext.getResources().getColor(R.color.login_bg))
                .setBackgroundColor(getResources().getColor(R.color.word_red))
                .setImage(R.drawable.btn_delete_3)
                .setWidth(width)
                .setHeight(height);
        rightMenu.addMenuItem(delete);
    };

    @Override
    public void initView() {
        setContentView(R.layout.dc_all_playlist_view);
        mRecyclerView=findViewById(R.id.recyclerView);
        mRefreshLayout=findViewById(R.id.refreshLayout);
        mAddPlaylistLayout=findViewById(R.id.addPlaylistLayout);
        mAddPlaylistLayout.setOnClickListener(this);
        mMaterialsLayout=findViewById(R.id.materialsLayout);
        mMaterialsLayout.setOnClickListener(this);
        initRecyclerView();
    }

    @Override
    public void initData() {
        // The reply handler uses mAdapter, so initRecyclerView must have run first. The refresh
        // spinner stops on any reply. The reply is split on newlines, e.g. "a.txt\nb.txt" gives
        // two rows.
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.PlayListName, 0, 4, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isSuccess, Object obj) {
                mRefreshLayout.setRefreshing(false);
                String[] info=obj.toString().split("\n");
                mInfoList=new ArrayList<>(Arrays.asList(info));
                mAdapter.setDataInfo(mInfoList);
                // Requested after the list is set so the adapter has rows to match the name
                // against.
                getCurrentPlayList();
            }
        });
    }

    private void initRecyclerView() {
        mAdapter=new DCPlayListAdapter(mContext,mInfoList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //删除
        mRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // The active playlist cannot be deleted. A notice is shown, and both of its
                // buttons only close the swipe menu and the dialog.
                if(mInfoList.get(position).equals(mCurrentPlaylistName)){
                    TipsDialogFragment tipsDialogFragment=new TipsDialogFragment(
                            getString(R.string.dl_playlist_cannot_delete),
                            getString(R.string.dl_cancel),getString(R.string.dl_confirm));
                    tipsDialogFragment.showDialog(mContext);
                    tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                        @Override
                        public void onCancel() {
                            mRecyclerView.smoothCloseMenu();
                            tipsDialogFragment.dismiss();
                        }

                        @Override
                        public void onOk() {
                            mRecyclerView.smoothCloseMenu();
                            tipsDialogFragment.dismiss();
                        }
                    });
                }else{
                    deletePlaylist(position);
                }
            }
        });
        //选中
        mAdapter.setOnItemClickListener(new DCPlayListAdapter.OnItemClickListener() {
            @Override
            public <T> void onListeneer(View view, int type, int position) {
                // INTO_DETAILS opens the details screen with the row's position and name. Any other
                // type asks to switch to that playlist.
                if(type==DCPlayListAdapter.INTO_DETAILS){
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",position);
                    bundle.putString("name",mInfoList.get(position));
                    startActivitys(DCPlaylistDetailsActivity.class,bundle);
                }else{
                    userPlayList(position);
                }
            }
        });

        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        // Rows cannot be dragged or swiped away directly, so deletion goes only through the swipe
        // menu button.
        mRecyclerView.setLongPressDragEnabled(false); // 长按拖拽
        mRecyclerView.setItemViewSwipeEnabled(false); // 侧滑删除
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        // Pull-to-refresh reloads both the list and the current playlist name from the device.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    private void getCurrentPlayList(){
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.PlayListIndex, 0, 2, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean isSuccess, Object obj) {
                // The reply is cast to String. The adapter highlights the row whose name matches
                // it.
                mCurrentPlaylistName=(String)obj;
                mAdapter.setSelector(mCurrentPlaylistName);
            }
        });
    }

    /**
     * Asks for confirmation, then tells the device to use the playlist at position. The row
     * position is used as the device's index.
     */
    private void userPlayList(int position){
        TipsDialogFragment tipsDialogFragment=new TipsDialogFragment(getString(R.string.dl_change_playlist_confirm),
                getString(R.string.dl_cancel),getString(R.string.dl_confirm));
        tipsDialogFragment.showDialog(mContext);
        tipsDialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                tipsDialogFragment.dismiss();
            }

            @Override
            public void onOk() {
                tipsDialogFragment.dismiss();
                // The loading dialog is cancelled on either reply, and a failure is shown. After the
                // switch, REFRESH_VIDEO_LIST is posted and the current name is fetched again so the highlight moves.
                mLoadingDialog.show();
                DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.UsePlayListByPosition, position, 0,
                        new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean isSuccess, Object obj) {
                        if(isSuccess){
                            EventBusUtils.sendEvent(new Event(EventCode.REFRESH_VIDEO_LIST,null));
                            getCurrentPlayList();
                        }else{
                            ToastUtil.show(getString(R.string.dl_switch_fail));
                        }
                        cancelLoadDialog();
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the playlist at adapterPosition on the device. The
     * confirm dialog closes right after the command is sent, while the loading dialog stays up
     * until the reply.
     */
    private void deletePlaylist(int adapterPosition){
        TipsDialogFragment deleteDialog=new TipsDialogFragment(getString(R.string.dl_delete_item_confirm),
                getString(R.string.dl_cancel),
                getString(R.string.dl_confirm));
        deleteDialog.showDialog(mContext);
        deleteDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
            @Override
            public void onCancel() {
                deleteDialog.dismiss();
                mRecyclerView.smoothCloseMenu();
            }

            @Override
            public void onOk() {
                // The loading dialog is removed by cancelLoadDialog on either reply. A failure
                // leaves the list unchanged and shows no message.
                mLoadingDialog.show();
                mRecyclerView.smoothCloseMenu();
                DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.DeletePlayListByPosition,
                        adapterPosition, 0, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean isSuccess, Object obj) {
                        if(isSuccess){
                            // Removes by index only on success, so mInfoList keeps the device's
                            // order, e.g. deleting row 1 of [a,b,c] leaves [a,c].
                            mInfoList.remove(adapterPosition);
                            mAdapter.setDataInfo(mInfoList);
                        }
                        cancelLoadDialog();
                    }
                });
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addPlaylistLayout:     //新建
                EditDialog addPlayGroupDialog=new EditDialog(getString(R.string.dl_create_new_playlist),
                        getString(R.string.dl_input_playlist_name),
                        getString(R.string.dl_cancel),getString(R.string.dl_confirm));
                addPlayGroupDialog.showDialog(mContext);
                addPlayGroupDialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public <T> void ok(T obj) {
                        // Normalizes the typed name. ".txt" is appended unless it appears anywhere
                        // in the name, then spaces and colons become underscores, e.g. "my list:1"
                        // becomes "my_list_1.txt".
                        String name= (String) obj;
                        if(!name.contains(".txt")){
                            name=name+".txt";
                        }
                        addPlayGroupDialog.dismiss();
                        final String finalName=name.replace(" ","_").replace(":","_");
                        // A normalized name already in the list is rejected before anything is
                        // sent to the device. The dialog has already closed by this point.
                        if(mInfoList.contains(finalName)){
                            ToastUtil.show(getString(R.string.dl_name_repeat));
                            return;
                        }
                        // Creates the playlist as an empty file on the device. The name is
                        // appended to the end of mInfoList only on success.
                        DeviceManager.getmInstance().updateFile(finalName, "", new DeviceManager.OnDoingListener() {
                            @Override
                            public void onListener(boolean isSuccess, Object obj) {
                                if (isSuccess) {
                                    mInfoList.add(finalName);
                                    mAdapter.setDataInfo(mInfoList);
                                }
                            }
                        });
                    }

                    @Override
                    public void cancel() {
                        addPlayGroupDialog.dismiss();
                    }
                });
                break;
            case R.id.materialsLayout:       //资料
                // Opens the video library screen with type 1 and empty content.
                Bundle bundle=new Bundle();
                bundle.putInt("type",1);
                bundle.putString("content","");
                startActivitys(DCAllVideosActivity.class,bundle);
                break;
        }
    }
}
