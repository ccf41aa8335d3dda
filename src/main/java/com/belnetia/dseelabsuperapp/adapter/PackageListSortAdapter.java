/*
 * Backs a reorderable RecyclerView list of package materials, showing each material's name and one
 * of three device images picked by row position. notifyItemList swaps two entries by building a
 * new list and pointing the field at it. getInfoList therefore returns the current order after
 * swaps, while any list obtained before a swap keeps the old order.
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
import com.belnetia.dseelabsuperapp.model.info.MaterialPackageDetails;

import java.util.ArrayList;
import java.util.List;

public class PackageListSortAdapter extends RecyclerView.Adapter<PackageListSortAdapter.ViewHolder> {

    public OnItemClickListener mListener;
    public List<MaterialPackageDetails.MaterialsDetails> playListItemInfo;
    private Context context;
    private int selectItem;

    public PackageListSortAdapter(Context context, List<MaterialPackageDetails.MaterialsDetails> materials) {
        this.playListItemInfo = materials;
        this.context = context;
        // -1 means no item is selected.
        this.selectItem = -1;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor or setDataInfoList must not be null, since its size is
        // read directly.
        return playListItemInfo.size();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.source_sort_list_item_view, null);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MaterialPackageDetails.MaterialsDetails material = playListItemInfo.get(position);
        holder.name1.setText(material.getName());

        // The image follows the position, not the material: positions 0 and 3 get def_device, 1
        // and 4 def_device_2, 2 and 5 def_ldevice. After a swap the rows keep their images and
        // exchange names.
        if (position % 3 == 0) {
            holder.itemImg.setImageResource(R.drawable.def_device);
        } else if (position % 3 == 1) {
            holder.itemImg.setImageResource(R.drawable.def_device_2);
        } else if (position % 3 == 2) {
            holder.itemImg.setImageResource(R.drawable.def_ldevice);
        }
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setDataInfoList(List<MaterialPackageDetails.MaterialsDetails> infoList) {
        this.playListItemInfo = infoList;
        notifyDataSetChanged();
    }

    public List<MaterialPackageDetails.MaterialsDetails> getInfoList() {
        return playListItemInfo;
    }

    public interface OnItemClickListener {
        void onItemClick(Device deviceInfo, int pos, View view);
    }

    // swaps the items at the two positions into a new list
    public void notifyItemList(int fromPosition, int toPosition) {
        // Example: with A, B, C, D and positions 1 and 3, the result is A, D, C, B. Both positions
        // must lie inside the list, since the loops only match indices from 0 to size - 1.
        List<MaterialPackageDetails.MaterialsDetails> newList = new ArrayList<>();
        MaterialPackageDetails.MaterialsDetails fromPositionInfo = null;
        MaterialPackageDetails.MaterialsDetails toPositionInfo = null;
        for (int i = 0; i < playListItemInfo.size(); i++) {
            // Both are recorded even when the positions are the same.
            if (i == fromPosition) {
                fromPositionInfo = playListItemInfo.get(fromPosition);
            }
            if (i == toPosition) {
                toPositionInfo = playListItemInfo.get(toPosition);
            }
        }

        // Each index takes its old item, except that fromPosition takes the item recorded at
        // toPosition and toPosition takes the one recorded at fromPosition. Equal positions leave
        // the order unchanged.
        for (int i = 0; i < playListItemInfo.size(); i++) {
            if (i == fromPosition) {
                newList.add(toPositionInfo);
            } else if (i == toPosition) {
                newList.add(fromPositionInfo);
            } else {
                newList.add(playListItemInfo.get(i));
            }
        }
        // The field now refers to the new list. No notify call is made here, so the rows keep
        // their current contents until the next notify.
        playListItemInfo = newList;
    }
}
