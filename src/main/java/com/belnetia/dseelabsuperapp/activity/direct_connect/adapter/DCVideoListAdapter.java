/*
 * Binds a list of video sources, each read as a SourceList, to rows that show a 1-based index, the
 * name without ".txt", a play-count label and a highlight on one selected row. Taps on the index,
 * image or name select that row, redraw the list and report PLAY_VIDEO with the position to the
 * listener. A tap on the count label reports CHANGE_TIMES and leaves the selection as it is.
 * notifyItemList and setPlayTimes return the adapter's list so the caller can keep its own copy in
 * step.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.SourceList;

import java.util.ArrayList;
import java.util.List;

public class DCVideoListAdapter<T> extends RecyclerView.Adapter<DCVideoListAdapter.ViewHolder> {
    public static final int PLAY_VIDEO=0x01;
    public static final int CHANGE_TIMES=0x02;
    private List<T> infoList;
    private OnItemClickListener mListener;
    private Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until
     * setSelect or a tap moves it.
     */
    private int mCurrentSelector;

    public interface OnItemClickListener{
        <T>void onListeneer(View view,int type,int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView selectorView;
        private TextView itemIndex;
        private ImageView itemImg;
        private TextView sourceName;
        private TextView sourcePlayNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            selectorView = itemView.findViewById(R.id.selectorView);
            // The selector image is hidden on every holder, and no bind step shows it again.
            selectorView.setVisibility(View.GONE);
            itemIndex=itemView.findViewById(R.id.itemIndex);
            itemImg=itemView.findViewById(R.id.itemImg);
            sourceName=itemView.findViewById(R.id.sourceName);
            sourcePlayNum=itemView.findViewById(R.id.sourcePlayNum);
        }
    }

    public DCVideoListAdapter(Context context,List<T> list){
        if(list==null){
            infoList=new ArrayList<>();
        }else{
            infoList=list;
        }
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view=View.inflate(context, R.layout.dc_play_video_list_item_view,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DCVideoListAdapter.ViewHolder holder, int position) {
        // Every element is cast to SourceList, so a list holding any other type fails here with a
        // ClassCastException.
        SourceList sourceList= (SourceList) infoList.get(position);
        holder.itemIndex.setText(String.valueOf(position+1));
        String sourceName=sourceList.name;
        // Strips every ".txt" only for display, e.g. "intro.txt" shows as "intro". The stored name
        // is not changed.
        if(sourceName.contains(".txt")){
            sourceName=sourceName.replace(".txt","");
        }
        holder.sourceName.setText(sourceName);
        int times=sourceList.getTimes();
        // The label shows -1 as the dl_pass_play text, 0 as dl_loop_play and any other count n as
        // "x" plus n, e.g. 3 gives "x3". The raw count is also stored as the view's tag.
        holder.sourcePlayNum.setTag(times);
        if(times==-1){
            holder.sourcePlayNum.setText(context.getString(R.string.dl_pass_play));
        }else if(times==0){
            holder.sourcePlayNum.setText(context.getString(R.string.dl_loop_play));
        }else{
            holder.sourcePlayNum.setText("x"+times);
        }

        if(mCurrentSelector==position){
            holder.itemImg.setImageResource(R.drawable.dc_icon_list_selected);
            holder.sourceName.setTextColor(context.getResources().getColor(R.color.blue));
        }else{
            holder.itemImg.setImageResource(R.drawable.dc_icon_list_normal);
            holder.sourceName.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Each handler captures the bind-time position. Because setSelector calls
        // notifyDataSetChanged, every row is rebound and gets a fresh position.
        holder.itemIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if(mListener!=null){
                    mListener.onListeneer(v,PLAY_VIDEO,position);
                }
            }
        });

        holder.sourceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if(mListener!=null){
                    mListener.onListeneer(v,PLAY_VIDEO,position);
                }
            }
        });

        holder.itemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if(mListener!=null){
                    mListener.onListeneer(v,PLAY_VIDEO,position);
                }
            }
        });

        holder.sourcePlayNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onListeneer(v,CHANGE_TIMES,position);
                }
            }
        });
    }

    /**
     * Redraws the whole list because both the old and the new highlighted rows must be rebound.
     */
    private void setSelector(int position){
        mCurrentSelector=position;
        notifyDataSetChanged();
    }

    /**
     * 交换两个位置的条目
     */
    public List<SourceList> notifyItemList(int position,int targetPosition){
        // Builds a new list with the items at position and targetPosition swapped, e.g. 0 and 2 of
        // [A,B,C] give [C,B,A]. It then makes that list the adapter's list without notifying the
        // RecyclerView, so the caller must redraw. It expects two distinct positions inside the
        // list.
        List<SourceList> newList=new ArrayList<>();
        SourceList lastInfo=null;
        SourceList nextInfo=null;
        for(int i=0;i< infoList.size();i++){
            if(i==position){
                lastInfo= (SourceList) infoList.get(position);
            }else if(i==targetPosition){
                nextInfo= (SourceList) infoList.get(targetPosition);
            }
        }
        for(int i=0;i< infoList.size();i++){
            if(i==position){
                newList.add(nextInfo);
            }else if(i==targetPosition){
                newList.add(lastInfo);
            }else{
                newList.add((SourceList) infoList.get(i));
            }
        }
        infoList=(List) newList;
        return newList;
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }


    public void setDataInfo(List<T> list){
        infoList=list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    /**
     * Sets the count only on the item at position, changing that SourceList in place. It then
     * redraws and returns the adapter's own list.
     */
    public List<SourceList> setPlayTimes(int position,int times){
        for(int i = 0; i< infoList.size(); i++){
            SourceList sourceList= (SourceList) infoList.get(i);
            if(i==position){
                sourceList.setTimes(times);
            }
        }
        notifyDataSetChanged();
        return (List<SourceList>) infoList;
    }

    public void setSelect(int position){
        mCurrentSelector=position;
        notifyDataSetChanged();
    }
}
