/*
 * Lets the user pick files stored on a device and add them to one playlist. The intent gives the
 * device id, the playlist name, and the playlist's current contents as JSON. The device's file
 * list is loaded into the adapter; tapping a row changes its selection and the count shown in the
 * title. Pressing the title's right side merges the new files into the current contents and posts
 * the whole list. On success it broadcasts ADD_VIDEO_IN_PLAYLIST with that list and closes.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.VideoInPlayListAdapter;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.MaterialDownload;
import com.belnetia.dseelabsuperapp.model.info.SourceList;
import com.belnetia.dseelabsuperapp.model.info.VideoInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoInPlayListActivity extends BaseActivity {
    private int mDeviceId;
    private String mPlayListName;
    private int mPageNo = 1;
    private int mPageSize = 80;
    private int mCurrentType = 0;
    private BaseTitle mBaseTitle;
    private ListView mSourceGrid;
    private VideoInPlayListAdapter mAdapter;
    /**
     * Holds the playlist's current contents from the "obj" extra; it is the list posted to the
     * server, and the new files are added to it before the request.
     */
    private List<SourceList> mSourceInfoList;

    List<MaterialDownload> mEditMaterialList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.video_in_playlist_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mSourceGrid = findViewById(R.id.sourceGrid);
    }

    @Override
    public void initData() {
        // If the extra is missing the id is -1, and the URLs are built with -1.
        mDeviceId = getIntent().getIntExtra("id",-1);
        mPlayListName = getIntent().getStringExtra("name");
        String jsonStr = getIntent().getStringExtra("obj");
        Type type = new TypeToken<List<SourceList>>(){}.getType();
        // Gson returns null for a null string, so a missing "obj" extra turns into an empty list
        // on the next line.
        mSourceInfoList = new Gson().fromJson(jsonStr,type);
        mSourceInfoList = mSourceInfoList == null ? new ArrayList<SourceList>():mSourceInfoList;
        // The reply handler fills mAdapter, which initAdapter creates.
        loadVideoList();
        initAdapter();
    }

    private void initAdapter(){
        // Starts empty; loadVideoList's reply fills it.
        mAdapter = new VideoInPlayListAdapter(mContext,new ArrayList<SourceList>(),R.layout.material_add_in_playlist_view);
        mSourceGrid.setAdapter(mAdapter);
        mSourceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned number is the selection count. Example: with 3 rows picked, the
                // title shows the dl_add text followed by "(3)"; at 0 the label is cleared.
                int count = mAdapter.setSelectro(position);
                if (count == 0){
                    mBaseTitle.setRightText("");
                }else {
                    mBaseTitle.setRightText(getString(R.string.dl_add) + "(" + count + ")");
                }
            }
        });

        mBaseTitle.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View view) {
                // The title stays disabled until a failed save turns it back on; a successful save
                // closes the activity instead.
                mBaseTitle.setEnabled(false);
                List<SourceList> infoList = mAdapter.getSelectedInfoList();
                addToPlaylist(infoList);
            }
        });
    }

    // Drops files already in the playlist, then saves the merged list
    private void addToPlaylist(List<SourceList> infoList){
        // Each picked file whose name is already in the playlist is shown in a toast and dropped
        // from infoList.
        for (int i = 0 ; i < infoList.size(); i ++){
            String name = infoList.get(i).getName();
            for (SourceList sInfo: mSourceInfoList){
                if (sInfo.getName().equals(name)){
                    ToastUtil.show(name+getString(R.string.dl_repeat_file_name));
                    infoList.remove(i);
                    // Stepping i back after a removal checks the element that shifted into place.
                    // Example: [a, b] with a already present: a is removed, i becomes -1, then 0,
                    // and b is checked.
                    i--;
                    break;
                }
            }
        }
        // The existing list is changed before the request; a failed request takes the new files out
        // again.
        mSourceInfoList.addAll(infoList);
        // The list is saved even if every picked file was dropped, so the post then sends the old
        // contents unchanged.
        updatePlaylistVideos();
    }

    private void updatePlaylistVideos(){
        // Sends the whole merged list with an empty deleteList to the same playlist URL that
        // creates playlists.
        mUrl = "manage-platform/rest/v3/device/ID/playlist".replace("ID",String.valueOf(mDeviceId));
        mParams = new HashMap<>();
        mParams.put("deviceId",mDeviceId);
        mParams.put("list",mSourceInfoList);
        mParams.put("deleteList",new ArrayList<>());
        mParams.put("playlistName",mPlayListName);
        HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // Listeners receive the full merged contents, not only the added files.
                EventBusUtils.sendEvent(new Event(EventCode.ADD_VIDEO_IN_PLAYLIST,mSourceInfoList));
                finish();
            }

            @Override
            public void failed(int errCode, String errMessage) {
                // The picked files leave the list again, so Add can be tapped once more.
                mSourceInfoList.removeAll(mAdapter.getSelectedInfoList());
                mBaseTitle.setEnabled(true);
                ToastUtil.show(getString(R.string.dl_setting_fail));
            }
        });
    }

    private void loadVideoList(){
        mUrl = "manage-platform/rest/v3/device/ID/files".replace("ID",String.valueOf(mDeviceId));
        HttpManager2.getInstance().doGetRequest(mUrl,null,new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo responseInfo) {
                // A reply without files leaves the adapter empty.
                VideoInfo videoInfo = new Gson().fromJson(responseInfo.data, VideoInfo.class);
                List<SourceList> materialList = videoInfo.getFiles();
                if (materialList == null) {
                    return;
                }
                mAdapter.setDataInfo(materialList);
            }

            @Override
            public void failed(int errCode, String errMessage) {

            }
        });
    }

}
