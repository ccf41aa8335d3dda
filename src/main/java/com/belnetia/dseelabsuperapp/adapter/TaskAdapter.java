/*
 * Lists Task records in a RecyclerView. Each row shows the add time, a status label coloured by
 * status code, and a name and icon chosen by task type. The list lives in the public data field
 * and is replaced as a whole by setDataInfo, which redraws every row. A tap on a row's background
 * passes the task, its position and the tapped view to the registered OnItemClickListener.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Task;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    /**
     * getItemCount and onBindViewHolder read this list directly. Assigning it without setDataInfo
     * does not notify the RecyclerView.
     */
    public List<Task> data;
    public OnItemClickListener mListener;

    private Context mContext;

    public interface OnItemClickListener {
        /**
         * Receives the bound task, its position at bind time and the background layout that was
         * tapped.
         */
        void onItemClick(Task task, int position, View currentItem);
    }

    public TaskAdapter(Context ctx, List<Task> list) {
        this.data = list;
        this.mContext = ctx;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = View.inflate(mContext, R.layout.task_list_item_view, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Task task = data.get(position);

        // The add time goes to millis2String with TimeUtils.DEFAULT_FORMAT.
        holder.typeTime.setText(TimeUtils.millis2String(task.getAddTime(), TimeUtils.DEFAULT_FORMAT));
        //1转码中,2处理中,3完成,4失败,5超时
        if (task.getTaskStatus() == 1) {
            // Statuses 1 and 2 share grey, 3 is blue, and 4 and 5 are red, so colour alone
            // separates running, finished and failed tasks.
            holder.statusTv.setText(mContext.getResources().getString(R.string.dl_task_status_transcoding));
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));
        } else if (task.getTaskStatus() == 2) {
            holder.statusTv.setText(mContext.getResources().getString(R.string.dl_task_status_processing));
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.word_gray));
        } else if (task.getTaskStatus() == 3) {
            holder.statusTv.setText(mContext.getResources().getString(R.string.dl_task_status_completed));
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.word_blue));
        } else if (task.getTaskStatus() == 4) {
            holder.statusTv.setText(mContext.getResources().getString(R.string.dl_task_status_failed));
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.word_red));
        } else if (task.getTaskStatus() == 5) {
            holder.statusTv.setText(mContext.getResources().getString(R.string.dl_task_status_timeout));
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.word_red));
        }
        // Types are tested in order and the first match wins. A type not listed, such as 7,
        // reaches the final branch and shows the configuration text and icon, the same as type 13.
        if (task.getTaskType() == 2) {//开机
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_start));
            holder.itemIcon.setImageResource(R.drawable.icon_poweron_blue);
        } else if (task.getTaskType() == 3) {//关机
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_close));
            holder.itemIcon.setImageResource(R.drawable.icon_poweroff_red);
        } else if (task.getTaskType() == 8) {//取消定时开关机
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_canceltimer));
            holder.itemIcon.setImageResource(R.drawable.icon_timing_purple);
        } else if (task.getTaskType() == 5) {//定时开机
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_opentimer));
            holder.itemIcon.setImageResource(R.drawable.icon_timing_red);
        } else if (task.getTaskType() == 1) {//下载素材
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_download_material));
            holder.itemIcon.setImageResource(R.drawable.icon_download_blue);
        } else if (task.getTaskType() == 4) {//更新列表
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_update_list));
            holder.itemIcon.setImageResource(R.drawable.icon_updat_green);
        } else if (task.getTaskType() == 20) {//删除素材
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_delete_list));
            holder.itemIcon.setImageResource(R.drawable.icon_delete_red);
        } else if (task.getTaskType() == 4) {//更新列表
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_update_list));
            holder.itemIcon.setImageResource(R.drawable.icon_updat_green);
        }else if (task.getTaskType() == 13) {//设备配置
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_config));
            holder.itemIcon.setImageResource(R.drawable.btn_configure_i);
        }else{
            holder.typeName.setText(mContext.getString(R.string.dl_task_type_config));
            holder.itemIcon.setImageResource(R.drawable.btn_configure_i);
        }


        // The listener is read at click time, so one registered after binding still receives taps.
        holder.bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(task, position, v);
                }
            }
        });

    }

    /**
     * Holds a row's five views, looked up once per inflated layout rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemIcon;
        public TextView typeName;
        public TextView typeTime;
        public TextView statusTv;
        public LinearLayout bgLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.itemIcon);
            typeName = itemView.findViewById(R.id.typeName);
            typeTime = itemView.findViewById(R.id.typeTime);
            statusTv = itemView.findViewById(R.id.statusTv);
            bgLayout = itemView.findViewById(R.id.bgLayout);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 列表数据更新
     */
    public void setDataInfo(List<Task> list) {
        // Stores the given list reference without copying and redraws every row, so later edits to
        // that list appear after the next notify.
        this.data = list;
        notifyDataSetChanged();
    }
}
