/*
 * Shows the name of each SsdpDevice in black text, one per row.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.SsdpDevice;

import java.util.List;

public class DCDeviceNameListAdapter extends BasicBaseAdapter {
    private List<SsdpDevice> infoList;
    private int selector = 0;

    public DCDeviceNameListAdapter(Context context, List infoList, int itemRes) {
        super(context, infoList, itemRes);
        this.infoList = infoList;
    }

    @Override
    public void convert(BasicBaseAdapter.ViewHolder holder, Object item, int position) {
        TextView textView = holder.findViewById(R.id.itemText);
        // The name comes from the constructor's list by position rather than from the item
        // argument, so that list must hold an SsdpDevice at each shown index.
        textView.setText(infoList.get(position).name);
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
    }

    public void setSelectro(int selector) {
        this.selector = selector;
        notifyDataSetChanged();
    }
}
