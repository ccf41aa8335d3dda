/*
 * Lists the phone country codes from the Area enum and hands the tapped row back to a listener.
 * The constructor turns every enum constant into a PhoneRegionInfo once. onCreateView gives that
 * same list to AreaNumberAdapter, so a row position is an index into it. A tap calls the listener,
 * if one is set, and then closes the dialog; cancel only closes it, with no callback. The listener
 * is read when a row is tapped, so it may be set before or after showDialog.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.adapter.AreaNumberAdapter;
import com.belnetia.dseelabsuperapp.model.enums.Area;
import com.belnetia.dseelabsuperapp.model.info.PhoneRegionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 手机号国家/地区区号选择。列表来自 Area 枚举：区号去掉 "+"（与调用方默认的 "86" 同一写法），
 * 中文名为 areaDesc，英文名取该地区代码的英文国名，shortcut 为枚举名（如 "CN"，注册/验证码接口的 region）。
 * 点一行：回调 onItemClick，然后关闭弹窗。
 */
public class AreaNumberDialogFragment extends DialogFragment {

    /**
     * Filled in Area.values() declaration order, one entry per constant; both the adapter and the
     * tap handler read this same list.
     */
    private List<PhoneRegionInfo> mRegions = new ArrayList<>();
    private OnClickItemDialogListener mListener;

    public AreaNumberDialogFragment() {
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        for (Area area : Area.values()) {
            // Region name in English for the country code given by the enum constant's name, built
            // with an empty language.
            String ename = new Locale("", area.name()).getDisplayCountry(Locale.ENGLISH);
            // Every plus sign is removed, so an areaNum of "+86" becomes "86".
            mRegions.add(new PhoneRegionInfo(ename, "", area.areaNum.replace("+", ""), "", area.areaDesc, area.name()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        ((TextView) view.findViewById(R.id.dialogs_title)).setText(R.string.dialogs_area_number_title);
        ListView listView = view.findViewById(R.id.dialogs_list);
        listView.setAdapter(new AreaNumberAdapter(getActivity(), mRegions, R.layout.area_view_item));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mListener != null) {
                    mListener.onItemClick(mRegions.get(position));
                }
                // Runs whether or not a listener is set, so a tap always closes the list.
                dismiss();
            }
        });
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * The cast throws ClassCastException if the activity is not a FragmentActivity.
     */
    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "AreaNumberDialogFragment").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnClickItemDialogListener listener) {
        mListener = listener;
    }

    public interface OnClickItemDialogListener {
        void onItemClick(PhoneRegionInfo info);
    }
}
