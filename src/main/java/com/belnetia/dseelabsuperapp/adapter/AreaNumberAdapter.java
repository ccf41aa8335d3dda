/*
 * Shows phone region entries as the region number followed by a name in gray, and any other item
 * by its toString text.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.model.enums.Area;
import com.belnetia.dseelabsuperapp.model.info.PhoneRegionInfo;

import java.util.List;

public class AreaNumberAdapter extends BasicBaseAdapter {
    private List<Area> infoList;
    private int selector = 0;

    public AreaNumberAdapter(Context context, List infos, int layoutId) {
        super(context, infos, layoutId);
        infoList = infos;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // Items are checked by type, so the list may mix PhoneRegionInfo with other objects.
        if (item instanceof PhoneRegionInfo) {
            PhoneRegionInfo countryInfo = (PhoneRegionInfo) item;
            TextView textView = holder.findViewById(R.id.itemText);
            // Uses the Chinese region name when the app language is Chinese, and the English name
            // for every other language.
            if (LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
                textView.setText(countryInfo.num + "   " + countryInfo.cname);
            } else {
                textView.setText(countryInfo.num + "   " + countryInfo.ename);
            }
            textView.setTextColor(mContext.getResources().getColor(R.color.word_gray));
        } else
            ((TextView) holder.findViewById(R.id.itemText)).setText(item.toString());

    }

    public void setSelectro(int selector) {
        this.selector = selector;
        notifyDataSetChanged();

    }
}
