/*
 * Binds playlist entries to rows through the BasicBaseAdapter base class. Each row shows the entry
 * name, a play-state button image and one of three rotating icons. A click on the row or on the
 * button is forwarded to mListener with the entry and its position. checkName lets callers test
 * whether a name is already in the current list.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.DevicePlayList;

import java.util.List;

public class PlayListAdapter extends BasicBaseAdapter<DevicePlayList.PlayList> {

    public PlayListAdapter(Context context, List<DevicePlayList.PlayList> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, DevicePlayList.PlayList item, int position) {
        final DevicePlayList.PlayList playList = item;
        LinearLayout playItemLayout = holder.findViewById(R.id.playItemLayout);
        TextView tvName = holder.findViewById(R.id.playListName);
        ImageView itemImg = holder.findViewById(R.id.itemImg);
        ImageView playBtn = holder.findViewById(R.id.playBtn);
        String itemName = playList.name;
        // Every ".txt" occurrence is removed for display only, so "intro.txt" shows as "intro"
        // while the stored name is unchanged; a null name throws here.
        tvName.setText(itemName.contains(".txt") ? itemName.replace(".txt", "") : itemName);
        if (playList.enable){
            playBtn.setImageResource(R.drawable.btn_list_disable);
        }else{
            playBtn.setImageResource(R.drawable.btn_list_suspend);
        }
        // Icons cycle by position, so positions 0, 1, 2 and 3 get def_device, def_device_2,
        // def_ldevice and then def_device again.
        int iconIndex = position % 3;
        if (iconIndex == 0) {
            itemImg.setImageResource(R.drawable.def_device);
        } else if (iconIndex == 1) {
            itemImg.setImageResource(R.drawable.def_device_2);
        } else if (iconIndex == 2) {
            itemImg.setImageResource(R.drawable.def_ldevice);
        }
        playItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, playList, position);
                }
            }
        });
        // Both listeners pass the same entry and position, so the receiver tells a row tap from a
        // button tap only through the clicked view v.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, playList, position);
                }
            }
        });
    }

    /**
     * Does an exact, case-sensitive match against the stored names, including any .txt that
     * convert hides; it stops at the first hit and returns false for an empty list.
     */
    public boolean checkName(String name){
        boolean nameEquals = false;
        for (int i=0; i<mList.size(); i++){
            String nameTmp = mList.get(i).name;
            if (nameTmp.equals(name)){
                nameEquals = true;
                break;
            }
        }
        return nameEquals;
    }
}
