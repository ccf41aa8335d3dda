/*
 * RecyclerView adapter for the user's messages. Each bind reads one NewsInfo and fills the title,
 * formatted time and content of a mine_news_item_view row. The list is held by reference, not
 * copied; setDataInfoList swaps in a new list and redraws every row.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.NewsInfo;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表：每行标题、时间（ctime 为秒）和内容。
 */
public class MineNewsAdapter extends RecyclerView.Adapter<MineNewsAdapter.ViewHolder> {

    private Context mContext;
    private List<NewsInfo> mInfoList;

    public MineNewsAdapter(Context context, List<NewsInfo> infoList) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount works before any data arrives.
        mInfoList = infoList == null ? new ArrayList<NewsInfo>() : infoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.mine_news_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewsInfo info = mInfoList.get(position);
        holder.titleTv.setText(info.getTitle());
        // ctime is in seconds and is multiplied by 1000 to get the milliseconds millis2String
        // expects; for example, 90 becomes 90000.
        holder.timeTv.setText(TimeUtils.millis2String(info.getCtime() * 1000, TimeUtils.DEFAULT_FORMAT));
        holder.contentTv.setText(info.getContent());
    }

    @Override
    public int getItemCount() {
        return mInfoList.size();
    }

    public void setDataInfoList(List<NewsInfo> infoList) {
        mInfoList = infoList;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private TextView timeTv;
        private TextView contentTv;

        ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.newsTitle);
            timeTv = itemView.findViewById(R.id.newsTime);
            contentTv = itemView.findViewById(R.id.newsContent);
        }
    }
}
