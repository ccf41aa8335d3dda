/*
 * Fills a popup list whose items may be plain Strings or TaskType objects; a TaskType row shows
 * that type's icon and description.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.TaskType;

import java.util.List;

public class TaskPopListAdapter extends BasicBaseAdapter {

    public TaskPopListAdapter(Context ctx, List list, int layoutId) {
        super(ctx, list, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, Object item, final int position) {
        TextView typeName = viewHolder.findViewById(R.id.typeName);
        ImageView itemImg = viewHolder.findViewById(R.id.itemIcon);

        // A String row hides its icon with INVISIBLE, which keeps the icon's space so the text
        // lines up with TaskType rows. Any item that is not a String is cast to TaskType.
        if ((item instanceof String)) {
            itemImg.setVisibility(View.INVISIBLE);
            typeName.setText((String) item);
        } else {
            itemImg.setVisibility(View.VISIBLE);
            TaskType type = (TaskType) item;
            itemImg.setImageResource(type.popIcon);
            typeName.setText(type.typeDesc);
        }

    }

}
