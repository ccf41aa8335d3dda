/*
 * Shows a list of extra working-status descriptions. The caller passes them as a JSON string in
 * the "content" extra. initData parses that string with Gson into a list of strings and shows it
 * through an AreaNumberAdapter that uses the area_view_item row layout. initView sets the layout
 * and removes the list dividers, and it must run first, because initData uses the list view it
 * finds.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.device.setting;

import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.AreaNumberAdapter;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 更多工作状态描述
 */
public class DCMoreStatusActivity extends BaseActivity {
    private BaseTitle mBaseTitle;
    private ListView mStatusList;
    @Override
    public void initData() {
        String json = getIntent().getStringExtra("content");
        Type type = new TypeToken<Object>() {
        }.getType();
        Gson gson = new Gson();
        List<String> list = gson.fromJson(json, type);
        AreaNumberAdapter areaNumberAdapter = new AreaNumberAdapter(mContext, list, R.layout.area_view_item);
        mStatusList.setAdapter(areaNumberAdapter);
    }

    @Override
    public void initView() {
        setContentView(R.layout.dc_morestatus_view);

        mBaseTitle = findViewById(R.id.baseTitle);
        mStatusList = findViewById(R.id.statusList);
        mStatusList.setDividerHeight(0);

    }
}
