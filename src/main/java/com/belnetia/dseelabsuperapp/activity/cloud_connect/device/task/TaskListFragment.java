/*
 * Shows a paged list of tasks fetched from a REST endpoint, filtered by task type and task status
 * chosen from a popup list. initData builds the label and icon tables, sets up the recycler view
 * and makes the first request. Refresh, load-more and a popup choice each set or advance mNowPage
 * and then call requestInfoByType, which appends results to the shared mTaskListInfo that the
 * adapter shows. The chosen filters are kept as display strings in mTaskType and mTaskStatus. They
 * are turned into server codes at request time by comparing them with the same string resources.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.task;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseFragment;
import com.belnetia.dseelabsuperapp.adapter.TaskAdapter;
import com.belnetia.dseelabsuperapp.adapter.TaskPopListAdapter;
import com.belnetia.dseelabsuperapp.model.info.Task;
import com.belnetia.dseelabsuperapp.model.info.TaskType;
import com.belnetia.dseelabsuperapp.model.result.TaskResult;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.widget.CustomPopupWindow;
import com.belnetia.dseelabsuperapp.widget.CustomRecycleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TaskListFragment extends BaseFragment  implements View.OnClickListener{

    private TextView mMineTask;
    private LinearLayout mAllTypeLayout,mAllStatusLayout;
    private TextView mAllTypeTv;
    private TextView mAllStatusTv;
    private TaskAdapter mAdapter;
    private CustomRecycleView mRecyclerView;
    private View view;
    private View mView;
    private List<Task> mTaskListInfo = new ArrayList<>();
    /**
     * Six status labels with the "all" entry at index 0; a status popup row's position indexes
     * this array directly.
     */
    private String[] mAllStatusArray = new String[6];
    private List<TaskType> mAllTypeList = new ArrayList<TaskType>();
    /**
     * Parallel to mAllTypeListIcon: entry i of both arrays forms one TaskType. The loop in
     * initData runs over the icon array's length, so both arrays must keep the same size.
     */
    private String[] mAllTypeArray = new String[10];
    private int[]  mAllTypeListIcon = new int[10];

    /**
     * Page number starting at 1. Refresh and a filter change reset it to 1, load-more adds one,
     * and a failed request for a later page takes one back off.
     */
    private int mNowPage = 1;
    private int mPageSize = 20;
    /**
     * Set by onClick before the popup opens, and read again when a row is clicked to decide which
     * filter the row position applies to.
     */
    private int mCurrentPopType = 0;//0代表是类型，1代表是状态
    /**
     * Empty means no filter: the code lookup returns -1 and the request leaves out the matching
     * parameter. Both filters start empty.
     */
    private String mTaskType = "";
    private String mTaskStatus = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = mContext.getLayoutInflater().inflate(R.layout.task_view,null);
        initView(mView);
        // initData must run after initView, because initRecycleView uses mRecyclerView found
        // there.
        initData();
        return mView;
    }

    private void initView(View view) {
        mMineTask  = view.findViewById(R.id.mineTask);
        mAllTypeLayout = view.findViewById(R.id.allTypeLayout);
        mAllTypeLayout.setOnClickListener(this);
        mAllStatusLayout = view.findViewById(R.id.allStatusLayout);
        mAllStatusLayout.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.taskList);
        mAllTypeTv = view.findViewById(R.id.allTypeTv);
        mAllStatusTv = view.findViewById(R.id.allStatusTv);
    }
    public void initData() {
        mAllStatusArray[0] = getString(R.string.dl_task_status_all);
        mAllStatusArray[1] = getString(R.string.dl_task_status_transcoding);
        mAllStatusArray[2] = getString(R.string.dl_task_status_processing);
        mAllStatusArray[3] = getString(R.string.dl_task_status_completed);
        mAllStatusArray[4] = getString(R.string.dl_task_status_failed);
        mAllStatusArray[5] = getString(R.string.dl_task_status_timeout);

        mAllTypeArray[0] = getString(R.string.dl_task_type_all);
        mAllTypeArray[1] = getString(R.string.dl_task_type_start);
        mAllTypeArray[2] = getString(R.string.dl_task_type_close);
        mAllTypeArray[3] = getString(R.string.dl_task_type_opentimer);
        mAllTypeArray[4] = getString(R.string.dl_task_type_canceltimer);
        mAllTypeArray[5] = getString(R.string.dl_task_type_download_material);
        mAllTypeArray[6] = getString(R.string.dl_task_type_update_list);
        mAllTypeArray[7] = getString(R.string.dl_task_type_delete_list);
        mAllTypeArray[8] = getString(R.string.dl_task_type_config);
        mAllTypeArray[9] = getString(R.string.dl_task_type_update_software);

        mAllTypeListIcon[0] = R.drawable.btn_whole;
        mAllTypeListIcon[1] = R.drawable.btn_poweron;
        mAllTypeListIcon[2] = R.drawable.btn_timing;
        mAllTypeListIcon[3] = R.drawable.btn_timing;
        mAllTypeListIcon[4] = R.drawable.btn_timing;
        mAllTypeListIcon[5] = R.drawable.btn_download;
        mAllTypeListIcon[6] = R.drawable.btn_update_task;
        mAllTypeListIcon[7] = R.drawable.btn_delete_task;
        mAllTypeListIcon[8] = R.drawable.btn_configure;
        mAllTypeListIcon[9] = R.drawable.btn_update_task;


        // Builds one popup row per type from the icon and label at the same index.
        for (int i = 0; i < mAllTypeListIcon.length ; i++){
            TaskType type = new TaskType(mAllTypeListIcon[i],mAllTypeArray[i]);
            mAllTypeList.add(type);
        }
        initRecycleView();
        // The first request asks for page 1 with no type or status parameter, since both filter
        // strings are still empty.
        requestInfoByType(mNowPage,mPageSize);
    }

    private void initRecycleView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new TaskAdapter(mContext,mTaskListInfo);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnRefresh();
        mRecyclerView.setOnLoadMore(true);
        mRecyclerView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                mNowPage = 1;
                // The list is cleared before asking again, so the refreshed first page replaces
                // the old rows instead of being appended to them.
                mTaskListInfo.clear();
                requestInfoByType(mNowPage,mPageSize);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request. If it fails, failed() takes it back so
                // the same page is asked for on the next load-more.
                mNowPage++;
                requestInfoByType(mNowPage,mPageSize);
            }
        });

        mAdapter.setOnItemClickListener(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task task, int pos, View view) {
                Bundle bundle = new Bundle();
                // The tapped Task goes to the details screen as a Serializable under the key
                // "info".
                bundle.putSerializable("info",task);
                startActivitys(TaskDetailsActivity.class,bundle);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.allStatusLayout:
                // The type must be set before initPopwindow, which reads it to choose which list
                // to show.
                mCurrentPopType = 1;
                initPopwindow();
                break;
            case R.id.allTypeLayout:
                mCurrentPopType = 0;
                initPopwindow();
                break;
        }
    }

    private void initPopwindow() {
        // The popup is anchored to the type layout for both the type and the status filter.
        CustomPopupWindow popView =  new CustomPopupWindow.Builder()
                .setContext(mContext)
                .setContentView(R.layout.task_pop_list_view)
                .setwidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFouse(true)
                .setOutSideCancel(true)
                .builder()
                .showAsLaction(mAllTypeLayout, Gravity.BOTTOM, 30, 0);
        ListView itemView = popView.getItemView(R.id.listView);
        // The type popup shows TaskType rows (icon and label), and the status popup shows the
        // plain status strings.
        if(mCurrentPopType == 0){
            itemView.setAdapter(new TaskPopListAdapter(mContext,mAllTypeList,R.layout.task_pop_list_item_view));
        }else{
            itemView.setAdapter(new TaskPopListAdapter(mContext,Arrays.asList(mAllStatusArray),R.layout.task_pop_list_item_view));
        }

        itemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //重置页数和清空集合
                mNowPage = 1;
                mTaskListInfo.clear();

                if(mCurrentPopType == 0){
                    // The row position matches the same index in the list the popup was built
                    // from, because both adapters take these collections in order.
                    TaskType type = mAllTypeList.get(position);
                    // Only the display label is stored; getRequestTaskCode maps it back to a
                    // server code.
                    mTaskType = type.typeDesc;
                    mAllTypeTv.setText(mTaskType);
                }else {
                    mTaskStatus = mAllStatusArray[position];
                    mAllStatusTv.setText(mTaskStatus);
                }
                // Asks for page 1 with both current filters, so picking a type keeps any status
                // already chosen, and the reverse.
                requestInfoByType(mNowPage,mPageSize);
                popView.dismiss();
            }
        });
    }

    /**
     * Builds the GET parameters from the page and the current filters, adding taskTypes or
     * taskStatuses only when the looked-up code is not -1. Example: with the "close" type chosen
     * and no status, the params are pageNo=1, pageSize=20, taskTypes=3.
     */
    public void requestInfoByType(int pageNo,int pageSize){
        mUrl = "manage-platform/rest/v3/tasks";
        int requestTaskCode = getRequestTaskCode();
        int requestStatusCode = getRequestStatusCode();
        // A new map is made on each call, so no parameter from an earlier filter carries over.
        mParams = new HashMap<>();
        mParams.put("pageNo",pageNo);
        mParams.put("pageSize",pageSize);
        if(requestTaskCode != -1)
            mParams.put("taskTypes",requestTaskCode);
        if(requestStatusCode != -1)
            mParams.put("taskStatuses",requestStatusCode);

        HttpManager2.getInstance().doGetRequest(mUrl, mParams, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // The loading indicator is ended before parsing, whatever the response holds.
                mRecyclerView.endRefreshLoading();
                // Gson parses info.data into a TaskResult. A null result adds nothing, but the
                // adapter is still given the current list.
                TaskResult result = new Gson().fromJson(info.data, TaskResult.class);
                if(result != null)
                    mTaskListInfo.addAll(result.getTasks());
                mAdapter.setDataInfo(mTaskListInfo);
            }
            @Override
            public void failed(int errorCode, String message) {
                // Loading ends as on success, and a failed later page is asked for again next time.
                mRecyclerView.endRefreshLoading();
                if (mNowPage > 1) {
                    mNowPage--;
                }
                mAdapter.setDataInfo(mTaskListInfo);
            }
        });
    }



    /**
     * Maps the chosen status label to a server status code by comparing it with each status string
     * resource. Codes 1 to 5 follow the label order at indices 1 to 5 of mAllStatusArray. An empty
     * string, the "all" label or a label that matches nothing gives -1, which means no status
     * parameter.
     */
    private int getRequestStatusCode() {
        if(TextUtils.isEmpty(mTaskStatus))
            return -1;
        if(mTaskStatus.equals(mContext.getString(R.string.dl_task_status_all))){
            return -1;
        }else if(mTaskStatus.equals(mContext.getString(R.string.dl_task_status_transcoding))){
            return  1;
        }else if(mTaskStatus.equals(mContext.getString(R.string.dl_task_status_processing))){
            return  2;
        }else if(mTaskStatus.equals(mContext.getString(R.string.dl_task_status_completed))){
            return  3;
        }else if(mTaskStatus.equals(mContext.getString(R.string.dl_task_status_failed))){
            return  4;
        }else if(mTaskStatus.equals(mContext.getString(R.string.dl_task_status_timeout))){
            return  5;
        }
        return -1;
    }

    /**
     * Maps the chosen type label to a server task type code. Unlike the status codes, these do not
     * follow the popup order: "start" at index 1 gives 2, "download material" at index 5 gives 1,
     * and "delete list" gives 20. Labels are compared with mContext.getString, so they must come
     * from the same resources that initData uses. Empty, "all" or an unmatched label gives -1.
     */
    private int getRequestTaskCode() {
        if(TextUtils.isEmpty(mTaskType))
            return -1;
        if(mTaskType.equals(mContext.getString(R.string.dl_task_type_all))){
            return -1;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_start))){
            return 2;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_close))){
            return  3;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_opentimer))) {
            return  5;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_canceltimer))){
            return 8;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_download_material))){
            return  1;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_update_list))){
            return 4;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_delete_list))){
            return  20;
        }else if(mTaskType.equals(mContext.getString(R.string.dl_task_type_config))){
            return  13;
        }else  if(mTaskType.equals(mContext.getString(R.string.dl_task_type_update_software))){
            return 7;
        }
        return -1;
    }
}
