/*
 * Shows one task passed in the "info" extra as a serialized Task. The screen lists its first
 * device's name and serial number, a status label and colour, a type name and icon, creation and
 * completion times and, for type 1 tasks only, a list of the task's materials. Everything is
 * filled in once in initData from that object; nothing is fetched or updated afterwards.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.TaskChildListAdapter;
import com.belnetia.dseelabsuperapp.model.info.Task;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;
import com.google.gson.Gson;

public class TaskDetailsActivity extends BaseActivity {

    private Task mTaskInfo;
    private ImageView mItemIcon;
    private TextView mDeviceName;
    private TextView mDeviceNo;
    private ImageView mTaskIcon;
    private TextView mTaskName;
    private TextView mTaskStatusTv;
    private TextView mTaskCreateTime;
    private TextView mTaskEndTime;
    private TextView mTaskDetails;
    private ListView mTaskListView;

    @Override
    public void initView() {
        setContentView(R.layout.task_details_view);
        mItemIcon = findViewById(R.id.itemIcon);
        mDeviceName = findViewById(R.id.deviceName);
        mDeviceNo = findViewById(R.id.deviceNo);
        mTaskIcon = findViewById(R.id.taskIcon);
        mTaskName = findViewById(R.id.taskName);
        mTaskStatusTv = findViewById(R.id.taskStatusTv);
        mTaskCreateTime = findViewById(R.id.taskCreateTime);
        mTaskEndTime = findViewById(R.id.taskEndTime);
        mTaskDetails = findViewById(R.id.taskDetails);
        mTaskListView = findViewById(R.id.taskListView);
    }

    @Override
    public void initData() {
        // initView must run first, because every field set below is a view it looks up.
        mTaskInfo = (Task) this.getIntent().getSerializableExtra("info");
        LogUtils.i(TAG, " ------  " + new Gson().toJson(mTaskInfo));

        // Only the first device is shown. With a null or empty device list, both text views keep
        // their layout defaults.
        if (mTaskInfo.getDevices() != null && mTaskInfo.getDevices().size() != 0) {
            mDeviceName.setText(mTaskInfo.getDevices().get(0).getDeviceName());
            mDeviceNo.setText(mTaskInfo.getDevices().get(0).getDeviceSn());
        }

        // Statuses 1 to 5 each get their own label. Status 3 is coloured blue and the rest red.
        // Any other status leaves the label's text and colour unchanged.
        if (mTaskInfo.getTaskStatus() == 1) {
            mTaskStatusTv.setText(mContext.getResources().getString(R.string.dl_task_status_transcoding));
            mTaskStatusTv.setTextColor(mContext.getResources().getColor(R.color.word_red));
        } else if (mTaskInfo.getTaskStatus() == 2) {
            mTaskStatusTv.setText(mContext.getResources().getString(R.string.dl_task_status_processing));
            mTaskStatusTv.setTextColor(mContext.getResources().getColor(R.color.word_red));
        } else if (mTaskInfo.getTaskStatus() == 3) {
            mTaskStatusTv.setText(mContext.getResources().getString(R.string.dl_task_status_completed));
            mTaskStatusTv.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else if (mTaskInfo.getTaskStatus() == 4) {
            mTaskStatusTv.setText(mContext.getResources().getString(R.string.dl_task_status_failed));
            mTaskStatusTv.setTextColor(mContext.getResources().getColor(R.color.word_red));
        } else if (mTaskInfo.getTaskStatus() == 5) {
            mTaskStatusTv.setText(mContext.getResources().getString(R.string.dl_task_status_timeout));
            mTaskStatusTv.setTextColor(mContext.getResources().getColor(R.color.word_red));
        }

        // Each known type gets its own label and icon. Type 13 and any unmatched type, such as 7,
        // both fall through to the configuration label and icon.
        if (mTaskInfo.getTaskType() == 2) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_start));
            mTaskIcon.setImageResource(R.drawable.icon_poweron_blue);
        } else if (mTaskInfo.getTaskType() == 3) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_close));
            mTaskIcon.setImageResource(R.drawable.icon_poweroff_red);
        } else if (mTaskInfo.getTaskType() == 8) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_canceltimer));
            mTaskIcon.setImageResource(R.drawable.icon_timing_purple);
        } else if (mTaskInfo.getTaskType() == 5) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_opentimer));
            mTaskIcon.setImageResource(R.drawable.icon_timing_red);
        } else if (mTaskInfo.getTaskType() == 1) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_download_material));
            mTaskIcon.setImageResource(R.drawable.icon_download_blue);
        } else if (mTaskInfo.getTaskType() == 4) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_update_list));
            mTaskIcon.setImageResource(R.drawable.icon_updat_green);
        } else if (mTaskInfo.getTaskType() == 20) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_delete_list));
            mTaskIcon.setImageResource(R.drawable.icon_delete_red);
        } else if (mTaskInfo.getTaskType() == 4) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_update_list));
            mTaskIcon.setImageResource(R.drawable.icon_updat_green);
        } else if (mTaskInfo.getTaskType() == 13) {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_config));
            mTaskIcon.setImageResource(R.drawable.btn_configure_i);
        } else {
            mTaskName.setText(mContext.getResources().getString(R.string.dl_task_type_config));
            mTaskIcon.setImageResource(R.drawable.btn_configure_i);
        }

        // Both times go through TimeUtils.millis2String with the default format. The creation time
        // is prefixed by a string resource and the end time by a literal prefix.
        mTaskCreateTime.setText(getString(R.string.dl_create_date)
                + TimeUtils.millis2String(mTaskInfo.getAddTime(), TimeUtils.DEFAULT_FORMAT));
        mTaskEndTime.setText("结束时间：" + TimeUtils.millis2String(mTaskInfo.getCompleteTime(), TimeUtils.DEFAULT_FORMAT));

        // Only download-material tasks (type 1) show the material count and list. Every other type
        // hides both views.
        if (mTaskInfo.getTaskType() == 1) {
            mTaskDetails.setVisibility(View.VISIBLE);
            mTaskListView.setVisibility(View.VISIBLE);
            // The count comes from the size of the materials list. For example, three materials
            // give the resource text followed by "（3）".
            mTaskDetails.setText(getString(R.string.dl_material_particulars) + "（" + mTaskInfo.getMaterials().size() + "）");
            TaskChildListAdapter taskAdapter = new TaskChildListAdapter(mContext, mTaskInfo.getMaterials(), R.layout.task_child_list_item_view);
            mTaskListView.setAdapter(taskAdapter);
        } else {
            mTaskDetails.setVisibility(View.GONE);
            mTaskListView.setVisibility(View.GONE);
        }

    }

}
