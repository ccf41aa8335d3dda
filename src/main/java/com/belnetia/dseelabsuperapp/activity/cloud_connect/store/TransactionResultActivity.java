/*
 * Shown after a purchase: three tip lines, each with one key phrase turned blue through HTML, and
 * two buttons. One button goes back home through AppManager; the other opens the
 * purchased-materials screen and closes this one.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.MineMaterialActivity;
import com.belnetia.dseelabsuperapp.manager.AppManager;

public class TransactionResultActivity extends BaseActivity {

    private TextView mBackHomeView;
    private TextView mLookMaterialView;

    private TextView mTips1;
    private TextView mTips2;
    private TextView mTips3;

    @Override
    public void initView() {
        setContentView(R.layout.transaction_result_view);
        mBackHomeView = findViewById(R.id.backHomeView);
        mLookMaterialView = findViewById(R.id.lookMaterialView);
        mTips1 = findViewById(R.id.tips1);
        mTips2 = findViewById(R.id.tips2);
        mTips3 = findViewById(R.id.tips3);
    }

    @Override
    public void initData() {
        String tips1 = getString(R.string.dl_purchase_succeeded_tip_1);
        String tips2 = getString(R.string.dl_purchase_succeeded_tip_2);
        String tips3 = getString(R.string.dl_purchase_succeeded_tip_3);

        String deviceMaterials = getString(R.string.dl_device_materials);
        String maker3D = getString(R.string.dl_3d_maker);
        String mineMaterials = getString(R.string.dl_mine_purchased_materials);

        // Each phrase is wrapped in a font tag with a blue color so that Html.fromHtml renders it
        // colored.
        String deviceMaterialsColor = "<font color='#0057F7'>" + deviceMaterials + "</font>";
        String maker3DColor = "<font color='#0057F7'>" + maker3D + "</font>";
        String mineMaterialsColor = "<font color='#0057F7'>" + mineMaterials + "</font>";

        // The replace only colors the phrase if the tip text contains it exactly as written;
        // otherwise the tip shows plain.
        tips1 = tips1.replace(deviceMaterials, deviceMaterialsColor);
        mTips1.setText(Html.fromHtml(tips1));
        tips2 = tips2.replace(maker3D, maker3DColor);
        mTips2.setText(Html.fromHtml(tips2));
        tips3 = tips3.replace(mineMaterials, mineMaterialsColor);
        mTips3.setText(Html.fromHtml(tips3));


        mBackHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.backHomeActivity();
            }
        });

        mLookMaterialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish follows the start, so going back from the materials screen skips this
                // result page.
                startActivitys(MineMaterialActivity.class, null);
                finish();
            }
        });

    }
}
