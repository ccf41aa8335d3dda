/*
 * Shows each TimeZoneInfo as a single text row, choosing the area name by the app's current
 * language.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.model.info.TimeZoneInfo;

import java.util.List;

public class TimeZoneAdapter extends BasicBaseAdapter {

    public TimeZoneAdapter(Context ctx, List list, int layoutId) {
        super(ctx, list, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, Object item, final int position) {
        TimeZoneInfo info = (TimeZoneInfo) item;
        TextView contentTv = viewHolder.findViewById(R.id.itemTv);

        ImageView itemImg = viewHolder.findViewById(R.id.imgItem);
        // The image is made invisible but keeps its space. Only the Chinese language value selects
        // getArea; every other language gets getAreaEn.
        itemImg.setVisibility(View.INVISIBLE);
        if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
            contentTv.setText(info.getArea());
        } else {
            contentTv.setText(info.getAreaEn());
        }
    }
}
