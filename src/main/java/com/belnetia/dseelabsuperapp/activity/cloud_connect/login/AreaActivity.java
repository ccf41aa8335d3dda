/*
 * Lists three server regions and, after the user confirms a change, saves the chosen index, clears
 * the saved token, and restarts the app. The region passed in the "area" extra is highlighted when
 * the page opens.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.adapter.AreaAdapter;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器选择
 */
public class AreaActivity extends BaseActivity {
    private ListView mDeviceListView;
    /**
     * The order of entries sets the index saved under "sp_area_key": 0 for the first string, 1 for
     * the second, 2 for the third. Reordering these entries would change what saved values mean.
     */
    private List<String> INFO_LIST = new ArrayList<>();
    private AreaAdapter mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.area_view);
        mDeviceListView = findViewById(R.id.deviceListView);
    }

    @Override
    public void initData() {
        INFO_LIST.add(getString(R.string.dl_chinese_mainland));
        INFO_LIST.add(getString(R.string.dl_singapore));
        INFO_LIST.add(getString(R.string.dl_europe));
        mAdapter = new AreaAdapter(mContext, INFO_LIST, R.layout.area_view_item);
        mDeviceListView.setAdapter(mAdapter);
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //  弹窗提示
                final TipsDialogFragment dialogFragment = new TipsDialogFragment(getString(R.string.dl_change_server_tip),
                        mContext.getString(R.string.dl_cancel),
                        mContext.getString(R.string.dl_confirm));
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk() {
                        // The selection, the saved index, and the cleared token are all written
                        // before the restart, so the new process starts with the new region and no
                        // token.
                        mAdapter.setSelectro(position);
                        SPUtil.getInstance().putInt("sp_area_key", position);
                        SPUtil.getInstance().putString("token_key", "");  // 首先清空 token，重新启动App，状态重置
                        AppManager.rebootApp(mContext);
                    }
                });
                dialogFragment.showDialog(mContext);
            }

        });
        // The entry is matched by its displayed text. If the extra is missing, equals(null) is
        // false and nothing is highlighted. Each match calls setSelectro, so a later match would
        // override an earlier one.
        String area = getIntent().getStringExtra("area");
        for (int index = 0; index < INFO_LIST.size(); index++) {
            if (INFO_LIST.get(index).equals(area)) {
                mAdapter.setSelectro(index);
            }
        }
    }

}
