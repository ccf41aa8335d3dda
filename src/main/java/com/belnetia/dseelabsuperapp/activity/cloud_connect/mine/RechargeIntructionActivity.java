/*
 * Shows a fixed recharge instructions screen from its layout; there is nothing to load, so
 * initData is empty.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;

public class RechargeIntructionActivity extends BaseActivity {
    @Override
    public void initView() {
        setContentView(R.layout.recharge_instruction_view);
    }

    @Override
    public void initData() {

    }
}
