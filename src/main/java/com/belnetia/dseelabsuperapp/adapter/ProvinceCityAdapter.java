/*
 * Shows a list of strings in rows whose image is visible only while the type set by setType is 0.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.List;

public class ProvinceCityAdapter extends BasicBaseAdapter<String> {

    private int mCurrentType = 0;

    public ProvinceCityAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String item, int position) {
        TextView tvItem = holder.findViewById(R.id.itemTv);
        ImageView imgItem = holder.findViewById(R.id.imgItem);
        tvItem.setText(item);
        if(mCurrentType == 0){
            imgItem.setVisibility(View.VISIBLE);
        }else{
            imgItem.setVisibility(View.GONE);
        }
    }

    /**
     * Any type other than 0 hides the image on every row, and redrawing the whole list makes rows
     * already on screen follow the new type.
     */
    public void setType(int type){
        mCurrentType = type;
        notifyDataSetChanged();
    }
}
