/*
 * Lists the videos stored on a connected device and lets the user pick some for a playlist, delete
 * or clear them, or add a new one. The list comes from an AllVideo command whose reply text is
 * parsed into SourceList rows; delete and clear commands remove rows from that same mInfoList
 * after the device confirms. When the intent type is 0, the title's right button merges the
 * selected rows into the playlist text passed in and writes it back with updateFile. Other types
 * show a menu for clearing the list or adding a video. A picked media file is renamed, transcoded
 * to mp4 with FFmpegManager2, then uploaded, and the list is reloaded once the upload reports 100
 * percent.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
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
import com.belnetia.dseelabsuperapp.activity.direct_connect.adapter.DCVideoAdapter;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.OnDialogListener;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.DeviceManager;
import com.belnetia.dseelabsuperapp.manager.FFmpegManager2;
import com.belnetia.dseelabsuperapp.manager.PictureSelectorUtils2;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.SourceList;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DCAllVideosActivity extends BaseActivity {
    private SwipeRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private BaseTitle mTitleView;
    private ImageView mMoreBtn;
    /**
     * Playlist text passed in under "content": lines ending in CRLF whose first comma-separated
     * field is a file name. It may be null or empty.
     */
    private String mCurrentPlaylistContent = null;
    private DCVideoAdapter mAdapter;
    /**
     * Rows shown by the adapter and indexed by swipe-menu positions. getPlaylistVideo can replace
     * it with a new list, so read it only through this field.
     */
    private List<SourceList> mInfoList = new ArrayList<>();
    /**
     * Intent "type", default 0. Type 0 is selection mode with the title's add button; any other
     * type shows the more menu.
     */
    private int type;
    /**
     * Playlist file name used by updateFile, set to "" when the intent has none.
     */
    private String mPlayListName;

    @Override
    public void initView() {
        setContentView(R.layout.dc_playlist_videos_view);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mTitleView = findViewById(R.id.titleView);
        mMoreBtn = findViewById(R.id.moreBtn);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mAdapter = new DCVideoAdapter(mContext, mInfoList);

        // Each row gets one right-side delete item 60dp wide and 80dp high. The second
        // setBackgroundColor replaces the first, so the item is shown in word_red.
        SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_60);
            int height = getResources().getDimensionPixelSize(R.dimen.dp_80);

            //添加右侧删除菜单
            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                    .setBackgroundColor(mContext.getResources().getColor(R.color.login_bg))
                    .setBackgroundColor(getResources().getColor(R.color.word_red))
                    .setImage(R.drawable.btn_delete_3)
                    .setWidth(width)
                    .setHeight(height);
            rightMenu.addMenuItem(deleteItem);
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // The adapter position is used both as the device-side index and as the index
                // removed from mInfoList.
                deleteVideoRequest(position);
            }
        });
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // Rows can be reordered by long press. Swipe-to-dismiss is off, so rows are removed only
        // through the delete menu and its confirmation.
        mRecyclerView.setLongPressDragEnabled(true);
        mRecyclerView.setItemViewSwipeEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        //setup refresh listener which triggers new data loading
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mRefreshLayout.setOnRefreshListener(() -> {
            //从设备获取数据
            getPlaylistVideo();
        });

        // In type 0, the title's right text is cleared when the listener reports a count of 0 and
        // shows "add" otherwise.
        mAdapter.setOnItemClickListener(new DCVideoAdapter.OnItemClickListener() {
            @Override
            public <T> void onListeneer(View v, int count, int position) {
                if (type == 0) {
                    if (count == 0) {
                        mTitleView.setRightText("");
                    } else {
                        mTitleView.setRightText(getString(R.string.dl_add));
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation, then sends DeleteVideoListVideo with the row position. The row is
     * dropped locally only if the device reports success, so the list stays in step with the
     * device.
     */
    private void deleteVideoRequest(int position) {
        //删除列表某个item
        TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_delete_item_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
        dialogFragment.showDialog(mContext);
        dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {

            @Override
            public void onCancel() {
                dialogFragment.dismiss();
            }

            @Override
            public void onOk() {
                // The confirm dialog is dismissed right after the command is sent, without waiting
                // for the reply. The loading dialog stays up until the callback runs.
                mLoadingDialog.show();
                DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.DeleteVideoListVideo, position, 0, new DeviceManager.OnDoingListener() {
                    @Override
                    public void onListener(boolean result, Object info) {
                        if (result) {
                            mInfoList.remove(position);
                            mAdapter.setDataInfo(mInfoList);
                            mRecyclerView.smoothCloseMenu();
                        }
                        cancelLoadDialog();
                    }
                });
                dialogFragment.dismiss();
            }
        });
    }

    /**
     * Sends AllVideo with arguments 0 and 4 and parses the reply. Lines are split on CRLF and
     * fields on ';'. A line needs at least three fields; only the first two are used, as name and
     * length. For example "a.mp4;1024;x" becomes new SourceList("a.mp4", "1024", 1, "").
     */
    private void getPlaylistVideo() {
        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.AllVideo, 0, 4, new DeviceManager.OnDoingListener() {
            @Override
            public void onListener(boolean result, Object info) {
                // The spinner is stopped before parsing, so it also stops when the reply has no
                // usable lines.
                mRefreshLayout.setRefreshing(false);
                String[] lines = info.toString().split("\r\n");
                List<SourceList> list = new ArrayList<>();
                for (int i = 0; i < lines.length; i++) {
                    String[] fields = lines[i].split(";");
                    if (fields.length >= 3) {
                        String name = fields[0];
                        String length = fields[1];
                        list.add(new SourceList(name, length, 1, ""));
                    }
                }
                // An empty parse keeps the current list on screen rather than blanking it.
                if (list.size() == 0) return;
                // The field is replaced rather than refilled, so checkFileExist and the delete
                // handler work on the new list.
                mInfoList = list;
                mAdapter.setDataInfo(mInfoList);
            }
        });
    }

    @Override
    public void initData() {
        type = getIntent().getIntExtra("type", 0);
        mCurrentPlaylistContent = getIntent().getStringExtra("content");
        mPlayListName = getIntent().getStringExtra("name");
        mPlayListName = mPlayListName == null ? "" : mPlayListName;
        mAdapter.setType(type);
        if (type == 0) {
            mTitleView.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
                @Override
                public void onRightListener(View v) {
                    mLoadingDialog.show();
                    // Builds the new playlist text: the existing content first, then one line per
                    // selected row in the form name,length,times[,id], ending in CRLF. For
                    // example, with content "a.mp4,100,1,\r\n" and a.mp4 and b.mp4 selected, a.mp4
                    // gets a repeat-name toast and only "b.mp4,200,1,\r\n" is appended.
                    List<SourceList> list = mAdapter.getSelectInfoList();
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(mCurrentPlaylistContent)) {
                        sb.append(mCurrentPlaylistContent);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        SourceList info = list.get(i);

                        // Names are taken from the first comma field of each existing line. The
                        // check covers only the content passed in, not rows appended earlier in
                        // this loop.
                        List<String> fileNames = new ArrayList<>();
                        if (!TextUtils.isEmpty(mCurrentPlaylistContent)) {
                            String[] lines = mCurrentPlaylistContent.split("\r\n");
                            for (int j = 0; j < lines.length; j++) {
                                String[] fields = lines[j].split(",");
                                String name = fields[0];
                                fileNames.add(name);
                            }
                        }
                        if (fileNames.contains(info.getName())) {
                            ToastUtil.show(getString(R.string.dl_repeat_file_name));
                        } else {
                            sb.append(info.getName());
                            sb.append(",");
                            sb.append(info.getContentLength());
                            sb.append(",");
                            sb.append(info.getTimes());
                            if (!TextUtils.isEmpty(info.getId())) {
                                sb.append(",");
                                sb.append(info.getId());
                            }
                            sb.append(",");
                            sb.append("\r\n");
                        }
                    }
                    String content = sb.toString();
                    // On success the full text is broadcast as REFRESH_VIDEO_LIST so other screens
                    // can refresh, and this screen closes. The loading dialog is closed in both
                    // cases.
                    DeviceManager.getmInstance().updateFile(mPlayListName, content, new DeviceManager.OnDoingListener() {
                        @Override
                        public void onListener(boolean result, Object info) {
                            if (result) {
                                EventBusUtils.sendEvent(new Event(EventCode.REFRESH_VIDEO_LIST, content));
                                finish();
                            }
                            cancelLoadDialog();
                        }
                    });
                }
            });
        } else {
            mMoreBtn.setVisibility(View.VISIBLE);
            mMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPopwindow();
                }
            });
        }
        // Both modes load the device's video list when the screen opens.
        getPlaylistVideo();
    }

    private void initPopwindow() {
        // Popup anchored below the more button, shifted 30 px. Tapping outside dismisses it.
        CustomPopupWindow popWindow = new CustomPopupWindow.Builder()
                .setContext(DCAllVideosActivity.this)
                .setContentView(R.layout.dc_video_list_pop_view)
                .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder()
                .showAsLaction(mMoreBtn, Gravity.BOTTOM, 30, 0);
        LinearLayout editLayout = popWindow.getItemView(R.id.editLayout);
        TextView deleteDeviceTv = popWindow.getItemView(R.id.deleteDeviceTv);
        // The popup layout's delete row is relabelled and used to clear the whole video list.
        deleteDeviceTv.setText(R.string.dl_clear_video_list);
        ImageView deleteIcon = popWindow.getItemView(R.id.imageIcon2);
        deleteIcon.setImageResource(R.drawable.btn_delete);
        deleteDeviceTv.setOnClickListener(new View.OnClickListener() {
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
                        // EmptyVideoListVideos takes no index. On success the local list is
                        // emptied and REFRESH_VIDEO_LIST is sent with null data.
                        DeviceManager.getmInstance().sendControlCmd(DeviceManager.CmdEnum.EmptyVideoListVideos, 0, 0, new DeviceManager.OnDoingListener() {
                            @Override
                            public void onListener(boolean result, Object info) {
                                dialogFragment.dismiss();
                                if (result) {
                                    mInfoList.clear();
                                    mAdapter.setDataInfo(mInfoList);
                                    popWindow.dismiss();
                                    EventBusUtils.sendEvent(new Event(EventCode.REFRESH_VIDEO_LIST, null));
                                }
                            }
                        });
                    }
                });
            }
        });
        ImageView addIcon = popWindow.getItemView(R.id.imageIcon);
        addIcon.setImageResource(R.drawable.btn_add_icon);
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Opens the picker for one item of any media type, with cropping. The result comes
                // back through onActivityResult as CHOOSE_REQUEST.
                PictureSelectorUtils2.selectorSource(mContext, PictureSelectorUtils2.SelectorType.All, PictureSelectorUtils2.DoType.Cut, 1);
            }
        });
    }

    /**
     * Exact, case-sensitive match against the names now in mInfoList. Callers pass the final name
     * with its ".mp4" suffix.
     */
    private boolean checkFileExist(String name) {
        for (SourceList info : mInfoList) {
            if (info.getName().equals(name)) return true;
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with RESULT_OK is handled. Other request codes and cancellations
        // are ignored.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    uploadFiles(selectList);
                }
                break;
        }
    }

    private void uploadFiles(List<LocalMedia> selectList) {
        // runOnUiThread calls this Runnable's run method on the main thread, where the rename
        // dialogs are shown. It does not start it as a separate thread.
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (LocalMedia media : selectList) {
                    String filePath = "";
                    // This local type is the picked file's MIME-style picture type, not the
                    // activity's type field. Images use the cropped path; anything else uses the
                    // original path.
                    String type = media.getPictureType();
                    if ("image/png".equals(type) || "image/jpg".equals(type) || "image/bmp".equals(type) || "image/jpeg".equals(type)) {
                        filePath = media.getCutPath();
                    } else {
                        filePath = media.getPath();
                    }
                    // The name offered is the file name without its last extension, for example
                    // clip.mov becomes clip. A name without a dot is offered whole.
                    String fileName = new File(filePath).getName();
                    if (fileName.contains(".")) fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    EditDialog renameDialog = new EditDialog(getString(R.string.dl_rename), "", fileName, getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                    renameDialog.showDialog(mContext);
                    // Copy kept for the anonymous listener below, which can capture only an
                    // effectively final variable.
                    String finalFilePath = filePath;
                    renameDialog.setOnDialogListener(new OnDialogListener() {
                        @Override
                        public <T> void ok(T output) {
                            mLoadingDialog.show();
                            renameDialog.dismiss();
                            String name = (String) output;
                            // Spaces and colons become underscores and ".mp4" is appended. For
                            // example "my clip:1" becomes "my_clip_1.mp4".
                            String targetName = name.replace(" ", "_").replace(":", "_") + ".mp4";

                            if (checkFileExist(targetName)) {
                                ToastUtil.show(getString(R.string.dl_repeat_file_name));
                                cancelLoadDialog();
                                return;
                            }
                            String outputFile = FFmpegManager2.mTargetFile + targetName;

                            // Transcoding keeps the source width and height, for example
                            // "1920x1080", with bitrate "1M". The output path is mTargetFile with
                            // the target name appended directly.
                            int[] videoResolution = FFmpegManager2.getInstance().getVideoResolution(finalFilePath);
                            String setResolution = videoResolution[0] + "x" + videoResolution[1];
                            FFmpegManager2.getInstance().syncTransCode(finalFilePath, outputFile, setResolution, "1M", new FFmpegManager2.OnTranscodingListener() {
                                @Override
                                public void onEvent(boolean result) {
                                    // Upload starts only after a successful transcode. The loading
                                    // dialog is closed as soon as transcoding reports, before the
                                    // upload finishes.
                                    if (result) {
                                        uploadVideo(outputFile);
                                    }
                                    cancelLoadDialog();
                                }
                            });
                        }

                        @Override
                        public void cancel() {
                            renameDialog.dismiss();
                        }
                    });
                }
            }
        });
        runOnUiThread(uploadThread);
    }

    /**
     * Only a successful callback with percent == 100 acts. It waits 2000 ms on the main thread,
     * then reloads the list and broadcasts the change.
     */
    private void uploadVideo(String filePath) {
        DeviceManager.getmInstance().uploadFile(filePath, new DeviceManager.OnUploadListener() {
            @Override
            public void onListener(boolean result, int percent) {
                if (result) {
                    if (percent == 100) {
                        mMoreBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPlaylistVideo();
                                EventBusUtils.sendEvent(new Event(EventCode.REFRESH_VIDEO_LIST, null));
                            }
                        }, 2000);
                    }
                }
            }
        });
    }
}
