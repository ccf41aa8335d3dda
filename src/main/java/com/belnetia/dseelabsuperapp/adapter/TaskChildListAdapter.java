/*
 * Binds each Material as a text row showing its name. The image view is hidden with GONE, so it
 * takes up no space. Every item must be a Material or the cast fails.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Material;

import java.util.List;

public class TaskChildListAdapter extends BasicBaseAdapter {

    public TaskChildListAdapter(Context ctx, List list, int layoutId) {
        super(ctx, list, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, Object item, final int position) {
        Material material = (Material) item;
        ImageView itemImg = viewHolder.findViewById(R.id.imgItem);
        itemImg.setVisibility(View.GONE);
        TextView contentTv = viewHolder.findViewById(R.id.itemTv);
        contentTv.setText(material.getName());
    }

}
