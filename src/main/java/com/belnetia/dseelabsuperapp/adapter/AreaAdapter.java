/*
 * Shows a list of strings one per row, appending a localized current label and blue text to the
 * selected row while the others stay gray.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.List;

public class AreaAdapter extends BasicBaseAdapter {
    private List<String> infoList;
    /**
     * Row that gets the current label; it is the first row until setSelectro is called.
     */
    private int selector = 0;

    public AreaAdapter(Context context, List infos, int layoutId) {
        super(context, infos, layoutId);
        infoList = infos;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        TextView textView = holder.findViewById(R.id.itemText);
        if (position != selector) {
            textView.setText(infoList.get(position));
            textView.setTextColor(mContext.getResources().getColor(R.color.word_gray));
        } else {
            textView.setText(infoList.get(position) + " （" + mContext.getString(R.string.dl_current) + "）");
            textView.setTextColor(mContext.getResources().getColor(R.color.word_blue));

        }
    }

    /**
     * Redraws every row, so the previously marked row goes back to gray.
     */
    public void setSelectro(int selector) {
        this.selector = selector;
        notifyDataSetChanged();
    }
}
