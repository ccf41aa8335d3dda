/*
 * Shows each BtInfo item's name in dark gray text, one per row.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.BtInfo;

import java.util.List;

public class BlueToolsAdapter extends BasicBaseAdapter {
    public BlueToolsAdapter(Context context, List infos, int layoutId) {
        super(context, infos, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // Every item must be a BtInfo, or the cast throws ClassCastException.
        BtInfo info = (BtInfo) item;
        TextView textView = holder.findViewById(R.id.itemText);
        textView.setTextColor(mContext.getResources().getColor(R.color.word_gray_black));
        textView.setText(info.getName());
    }
}
