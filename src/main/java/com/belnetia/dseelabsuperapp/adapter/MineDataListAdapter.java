/*
 * Single-choice text list built on BasicBaseAdapter. convert colours the row at mSelector blue and
 * every other row grey, and setSelectro moves the choice and redraws.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.List;

/**
 * 资料单选列表（性别、行业、学历）：选中的一行蓝字，其余灰字。开始时没有选中行。
 */
public class MineDataListAdapter extends BasicBaseAdapter<String> {

    /**
     * -1 matches no position, so no row is highlighted until setSelectro is called.
     */
    private int mSelector = -1;

    public MineDataListAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String item, int position) {
        TextView textView = holder.findViewById(R.id.itemText);
        textView.setText(item);
        textView.setTextColor(mContext.getResources().getColor(position == mSelector ? R.color.word_blue : R.color.word_gray));
    }

    public void setSelectro(int selector) {
        mSelector = selector;
        notifyDataSetChanged();
    }
}
