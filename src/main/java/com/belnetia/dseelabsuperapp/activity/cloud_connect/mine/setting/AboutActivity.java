/*
 * Shows the installed app version and opens the update check and two agreement pages. initData
 * reads the version from the package manager. onClick routes each of the three rows to its action
 * and passes a url and a type to UserProtocalActivity for the two pages.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.model.info.UpdateInfo;
import com.belnetia.dseelabsuperapp.widget.UserItem;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView mProtocalText;
    private int mVersionCode = 0;
    private String mVersionName;
    private UserItem mCheckUpdateView;
    private UserItem mUserProtocalView;
    private UpdateInfo.VersionEntity mSoftwaresEntity;

    @Override
    public void initView() {
        setContentView(R.layout.setting_about_view);
        mProtocalText = findViewById(R.id.protocalText);
        mCheckUpdateView = findViewById(R.id.checkUpdateView);
        mUserProtocalView = findViewById(R.id.userProtocalView);

        mCheckUpdateView.setOnClickListener(this);
        mUserProtocalView.setOnClickListener(this);
        findViewById(R.id.ysqView).setOnClickListener(this);
    }

    @Override
    public void initData() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Flag 0 requests no extra package data; the lookup uses this app's own package name,
            // and a NameNotFoundException is only logged, leaving the version text unset.
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
            mVersionName = packageInfo.versionName;
            mProtocalText.setText("Version " + mVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.checkUpdateView){
            AppManager.checkVersion(mContext,true);
        } else if (id == R.id.userProtocalView){

            Bundle bundle = new Bundle();
            bundle.putString("url", "https://store.appvendor.example/#/protocol");
            bundle.putInt("type", 0);
            // The same activity opens both pages; only the url and the type value differ, 0 here
            // and 1 below.
            startActivitys(UserProtocalActivity.class, bundle);

        } else if (id == R.id.ysqView){

            Bundle bundle = new Bundle();
            bundle.putString("url", "https://cloud.appvendor.example/#/privacy");
            bundle.putInt("type",1);
            startActivitys(UserProtocalActivity.class, bundle);
        }
    }
}
