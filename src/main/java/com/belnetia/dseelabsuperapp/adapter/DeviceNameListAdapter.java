/*
 * Shows each Device's serial number in its row's typeName view.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Device;

import java.util.List;

public class DeviceNameListAdapter extends BasicBaseAdapter {

    public DeviceNameListAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // Items must be Device objects, or the cast fails.
        Device device = (Device) item;
        TextView typeName = holder.findViewById(R.id.typeName);
        typeName.setText(device.getDeviceSn());
    }
}
