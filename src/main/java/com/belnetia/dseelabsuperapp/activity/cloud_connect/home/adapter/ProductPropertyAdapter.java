/*
 * Shows each property of a product as a single text row.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProductInfo;
import com.belnetia.dseelabsuperapp.adapter.BasicBaseAdapter;

import java.util.List;

public class ProductPropertyAdapter extends BasicBaseAdapter {
    /**
     * This is the same list passed to super, kept typed so convert gets PropertiesBean entries
     * directly.
     */
    private List<ProductInfo.PropertiesBean> dataSources;

    public ProductPropertyAdapter(Context context, List dataSources, int layoutId) {
        super(context, dataSources, layoutId);
        this.dataSources = dataSources;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        TextView view = holder.findViewById(R.id.itemText);
        // The entry is looked up by position in this typed list rather than through the untyped
        // item argument.
        ProductInfo.PropertiesBean bean = dataSources.get(position);
        view.setText(bean.getProperty());
    }
}
