/*
 * Runs the settings screen: it shows the cache folder size, fetches the user to learn whether any
 * email or mobile is bound, and routes taps to account security, about, logout and cache clearing.
 * The flag mNoHaveAcount, set only by the user reply, decides whether account security opens
 * SafeActivity or goes straight to the password screen in old-password mode. Logout and cache
 * clearing both ask first in a TipsDialogFragment and act only in its onOk callback.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.model.info.UserInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.FileUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.UserItem;
import com.google.gson.Gson;

import java.io.File;

/**
 * 设置
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = "SettingsActivity";
    /**
     * 账号与安全
     */
    private UserItem mAccountSafe;

    /**
     * 关于
     */
    private UserItem mAboutBelneTia;

    /**
     * 注销按钮
     */
    private TextView mLogoutBtn;

    /**
     * 清除缓存
     */
    private UserItem clearCacheView;
    /**
     * True when the last parsed user reply had neither email nor mobile. It starts false, and a
     * failed or unparsable reply leaves it unchanged, so taps before a reply open SafeActivity.
     */
    private boolean mNoHaveAcount;

    /**
     * Dereferences clearCacheView, so initView must already have bound it.
     */
    @Override
    public void initData()
    {
        // The size text from FileUtils.getFolderSize is computed here once and again after each
        // clearing.
        clearCacheView.setContent(FileUtils.getFolderSize(Constant.getCachePath()));
        userInfoRequest();
    }

    private void userInfoRequest()
    {
        mUrl = "manage-platform/rest/v2/user";
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner()
        {
            @Override
            public void failed(int failedCode, String msg)
            {

            }

            @Override
            public void successful(ResponseInfo info)
            {
                UserInfo userInfo;
                try
                {
                    userInfo = new Gson().fromJson(info.data, UserInfo.class);
                    // Example: email "" and mobile null give true; if either one is non-empty the
                    // result is false. A null user throws and is caught below, keeping the
                    // previous value.
                    if (TextUtils.isEmpty(userInfo.getUser().getEmail()) && TextUtils.isEmpty(userInfo.getUser().getMobile()))
                    {
                        mNoHaveAcount = true;
                    } else
                    {
                        mNoHaveAcount = false;
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void initView()
    {
        setContentView(R.layout.setting_view);
        mAccountSafe = this.findViewById(R.id.accountSafe);
        mAccountSafe.setOnClickListener(this);

        mAboutBelneTia = this.findViewById(R.id.aboutBelneTia);
        mAboutBelneTia.setOnClickListener(this);

        mLogoutBtn = this.findViewById(R.id.logoutBtn);
        mLogoutBtn.setOnClickListener(this);


        clearCacheView = this.findViewById(R.id.clearCacheView);
        clearCacheView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.accountSafe:
                //账号与安全
                if (mNoHaveAcount)
                {
                    Bundle bundle = new Bundle();
                    // With no bound email or phone there is no channel to send a code to, so the
                    // verification screens are skipped.
                    bundle.putInt(SafeActivity.EDIT_PSW_WAY, SafeActivity.EDIT_PSW_BY_OLD_PSW);
                    startActivitys(VertifyEditPswActivity.class, bundle);
                } else
                {
                    //已经绑定账号了
                    startActivitys(SafeActivity.class, null);
                }

                break;

            case R.id.aboutBelneTia:
                //关于
                startActivitys(AboutActivity.class, null);
                break;

            case R.id.logoutBtn:
                // The four-argument form is given an empty title; the cache dialog below uses a
                // three-argument form with no title.
                TipsDialogFragment dialogFragment = new TipsDialogFragment("", getString(R.string.dl_logout_confirm), getString(R.string.dl_cancel), getString(R.string.dl_confirm));
                dialogFragment.showDialog(mContext);
                dialogFragment.setOnDialogListener(new TipsDialogFragment.OnDialogListener()
                {
                    @Override
                    public void onCancel()
                    {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onOk()
                    {
                        // Both the in-memory token and the stored "token_key" are emptied, so
                        // neither copy is left after logout.
                        HttpManager2.getInstance().setAccessToken("");
                        SPUtil.getInstance().putString("token_key", "");
                        dialogFragment.dismiss();
                        //返回登录页
                        AppManager.backLoginActivity(mContext);
                    }
                });
                break;
            case R.id.clearCacheView:
                String content = getString(R.string.dl_clean_cache_confirm);
                String cancelText = getString(R.string.dl_cancel);
                String okText = getString(R.string.dl_confirm);
                TipsDialogFragment cacheDialog = new TipsDialogFragment(content, cancelText, okText);
                cacheDialog.showDialog(mContext);
                cacheDialog.setOnDialogListener(new TipsDialogFragment.OnDialogListener()
                {
                    @Override
                    public void onCancel()
                    {
                        cacheDialog.dismiss();
                    }

                    @Override
                    public void onOk()
                    {
                        //关闭对话框
                        cacheDialog.dismiss();
                        try
                        {
                            FileUtils.deleteDirWihtFile(new File(Constant.getCachePath()));
                            // If deletion throws, the catch skips both this size refresh and the
                            // success toast.
                            clearCacheView.setContent(FileUtils.getFolderSize(Constant.getCachePath()));
                            ToastUtil.show(getString(R.string.dl_clean_success));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

}
