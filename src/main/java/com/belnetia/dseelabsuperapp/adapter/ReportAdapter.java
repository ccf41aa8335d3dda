/*
 * Shows a single-choice list of strings. The row at the selected index, 0 at start, gets blue text
 * and a check image; every other row gets gray text and no image. setSelectro moves the choice and
 * redraws the list.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.List;

public class ReportAdapter extends BasicBaseAdapter<String> {

    private List<String>  infoList;
    private int           selector;

    public ReportAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
        selector = 0;
        infoList = list;
    }

    @Override
    public void convert(ViewHolder holder, String item, int position) {
        TextView selectorItem = holder.findViewById(R.id.itemText);
        ImageView moreImg = holder.findViewById(R.id.moreImg);
        moreImg.setVisibility(View.VISIBLE);
        // Text is read from the list kept by this class, the same reference passed to the base
        // constructor, rather than from the item argument.
        selectorItem.setText(infoList.get(position));
        // Resource 0 clears the image, so a recycled row that was selected before loses its check
        // while the view stays visible.
        moreImg.setImageResource(0);
        if(position != selector){
            selectorItem.setTextColor(mContext.getResources().getColor(R.color.word_gray));
        }else{
            moreImg.setImageResource(R.drawable.btn_define);
            selectorItem.setTextColor(mContext.getResources().getColor(R.color.word_blue));
        }
    }

    /**
     * An index outside the list leaves no row highlighted.
     */
    public void setSelectro(int selector){
        this.selector = selector;
        notifyDataSetChanged();
    }
}
