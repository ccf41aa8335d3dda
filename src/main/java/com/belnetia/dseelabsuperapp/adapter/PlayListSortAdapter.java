/*
 * Feeds a RecyclerView of SourceList entries whose order can be changed; each row shows the entry
 * name and an icon chosen by position. notifyItemList builds a copy of the list with two positions
 * swapped and replaces the field with it. Callers read the result through getInfoList and must
 * notify the RecyclerView of the move themselves. setDataInfoList installs a whole new list and
 * redraws every row.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Device;
import com.belnetia.dseelabsuperapp.model.info.SourceList;

import java.util.ArrayList;
import java.util.List;

public class PlayListSortAdapter extends RecyclerView.Adapter<PlayListSortAdapter.ViewHolder> {

    private Context         context;
    private int             selectItem;
    public OnItemClickListener   mListener;
    /**
     * This field is public and is replaced by both notifyItemList and setDataInfoList, so a
     * reference taken earlier may no longer be the list the adapter shows.
     */
    public List<SourceList> playListItemInfo;

    public PlayListSortAdapter(Context context, List<SourceList> infoList) {
        this.playListItemInfo = infoList;
        this.context = context;
        selectItem = -1;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getItemCount() {
        return playListItemInfo.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = View.inflate(context, R.layout.source_sort_list_item_view, null);
        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SourceList info = playListItemInfo.get(position);
        holder.name1.setText(info.name);
        // Uses the same three-icon rotation as the play list: positions 0 and 3 get def_device, 1
        // and 4 get def_device_2, and 2 and 5 get def_ldevice.
        int iconIndex = position % 3;
        if (iconIndex == 0) {
            holder.itemImg.setImageResource(R.drawable.def_device);
        } else if (iconIndex == 1) {
            holder.itemImg.setImageResource(R.drawable.def_device_2);
        } else if (iconIndex == 2) {
            holder.itemImg.setImageResource(R.drawable.def_ldevice);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows; the list passed in is shown as it is, not
     * copied.
     */
    public void setDataInfoList(List<SourceList> list) {
        this.playListItemInfo = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live field, so after notifyItemList it is the reordered copy rather than the
     * list passed in.
     */
    public List<SourceList> getInfoList() {
        return playListItemInfo;
    }

    // Swaps the items at the two positions in a new list without notifying the view.
    public void notifyItemList(int fromPos, int toPos){
        // Both positions must be distinct and within 0..size-1. An unmatched position leaves its
        // partner's slot null, and equal positions put null at that slot. For example, [A, B, C,
        // D] with 1 and 3 becomes [A, D, C, B].
        List<SourceList> newList = new ArrayList<>();
        SourceList endInfo = null;
        SourceList beginInfo = null;
        for(int i=0; i<playListItemInfo.size(); i++){
            if (i == fromPos){
                beginInfo = playListItemInfo.get(fromPos);
            }else if (i == toPos){
                endInfo = playListItemInfo.get(toPos);
            }
        }
        for (int i=0; i<playListItemInfo.size(); i++){
            if (i == fromPos){
                newList.add(endInfo);
            }else if (i == toPos){
                newList.add(beginInfo);
            }else {
                newList.add(playListItemInfo.get(i));
            }
        }
        // The previous list is left untouched; only this adapter's reference moves to the new one.
        playListItemInfo = newList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name1;
        public ImageView itemImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name1 = itemView.findViewById(R.id.playListName);
            itemImg = itemView.findViewById(R.id.itemImg);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Device info, int position, View v);
    }
}
