/*
 * Lists the uploads that UploadManager keeps, and updates each row's result from EventBus notices
 * while the screen is open. When the screen pauses with uploads still running, a floating button
 * is shown that reopens this screen; once every upload is done, that button is removed. On
 * destroy, a finished set of uploads is cleared from the manager, while an unfinished one is kept
 * for the next visit.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.UploadListAdapter;
import com.belnetia.dseelabsuperapp.manager.UploadManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.model.info.UploadInfo;
import com.yhao.floatwindow.FloatWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadListActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackBtn;
    private ListView mRecyclerView;
    /**
     * This field is replaced in initData by the list that getAllSource returns, and event handling
     * then changes that list in place.
     */
    private List<UploadInfo> mInfoList = new ArrayList<>();
    private UploadListAdapter mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.upload_list_view);
        mBackBtn = findViewById(R.id.backBtn);
        mRecyclerView = findViewById(R.id.recyclerView);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so notices only reach the list while the
        // activity exists.
        EventBus.getDefault().register(this);
        mInfoList = UploadManager.getInstance().getAllSource();
        mAdapter = new UploadListAdapter(mContext,mInfoList,R.layout.upload_list_item_view);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check runs on every pause, so leaving the screen partway through an upload always
        // leaves a way back to it.
        if (UploadManager.getInstance().isUploadComplete()){
            FloatWindow.destroy();
        }else {
            showFloatWindown();
        }
    }

    private void showFloatWindown(){
        // At most one floating button is shown: one that is already visible is left as it is.
        if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
            return;
        }
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.btn_buoy);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivitys(UploadListActivity.class, null);
            }
        });
        // Built with the application context rather than this activity, because the button must
        // stay after this screen has gone.
        FloatWindow
                .with(getApplicationContext())
                .setView(imageView)
                .setWidth(80)
                .setHeight(0, 0.2f)
                .setX(100)
                .setY(1, 0.3f)
                .setDesktopShow(true)
                .setViewStateListener(null)
                .setPermissionListener(null)
                .build();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event) {
        if (event.code == EventCode.UPLOAD_NOTIFY){
            List<UploadInfo> infoList = (List<UploadInfo>) event.data;
            // The event carries UploadManager's own list, which mInfoList already is.
            if (infoList != mInfoList) mInfoList.addAll(infoList);
        }else if(event.code == EventCode.UPLOAD_SUCCESS_NOTIFY){
            String name = (String) event.data;
            // Every entry with the reported name is marked: 0 after a success, -1 after a failure,
            // so entries with the same name all change together.
            for (int i = 0 ; i < mInfoList.size(); i ++){
                UploadInfo info = mInfoList.get(i);
                if (info.name.equals(name)){
                    info.result = 0;
                }
            }
        }else if(event.code == EventCode.UPLOAD_FAILED_NOTIFY){
            String name = (String) event.data;
            for (int i = 0 ; i < mInfoList.size(); i ++){
                UploadInfo info = mInfoList.get(i);
                if (info.name.equals(name)){
                    info.result = -1;
                }
            }
        }
        // The adapter refreshes for every event this method receives, including codes it doesn't
        // handle.
        mAdapter.setDataInfo(mInfoList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a completed set is cleared, so uploads still running keep their rows for the next
        // time the screen opens.
        if (UploadManager.getInstance().isUploadComplete()){
            UploadManager.getInstance().clearAllSource();
        }
        EventBus.getDefault().unregister(this);
    }
}
