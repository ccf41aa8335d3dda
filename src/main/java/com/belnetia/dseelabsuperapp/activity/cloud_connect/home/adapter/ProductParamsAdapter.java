/*
 * Binds each detail entry of a product to a row of two text views: the entry's title and its
 * detail text.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProductInfo;
import com.belnetia.dseelabsuperapp.adapter.BasicBaseAdapter;

import java.util.List;

public class ProductParamsAdapter extends BasicBaseAdapter {
    /**
     * This is the same list given to super, kept typed so convert can read DetailsBean entries
     * without casting.
     */
    private List<ProductInfo.DetailsBean> dataSources;

    public ProductParamsAdapter(Context context, List dataSources, int layoutId) {
        super(context, dataSources, layoutId);
        this.dataSources = dataSources;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        TextView view = holder.findViewById(R.id.itemText);
        TextView contentView = holder.findViewById(R.id.itemContent);

        // Indexed by position, so the base adapter's positions must match this list's order.
        ProductInfo.DetailsBean bean = dataSources.get(position);
        view.setText(bean.getTitle());
        contentView.setText(bean.getDetail());
    }
}
