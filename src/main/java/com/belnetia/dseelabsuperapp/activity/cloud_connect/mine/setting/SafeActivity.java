/*
 * Shows the account and security screen: it binds five setting rows, fetches the current user,
 * fills the phone and email rows from that reply, and opens the next verification screen for the
 * row tapped. The reply is kept in mUserInfo, and both click paths that use it check it first, so
 * taps made before a reply carrying a user has arrived do nothing. The public constants are the
 * Intent extra keys and values that VertifyDetailActivity and SettingsActivity put and read.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.model.info.UserInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.widget.UserItem;
import com.google.gson.Gson;

/**
 * 账号与安全
 */

public class SafeActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Parsed reply of the user request; null until a request succeeds, and it can hold a reply
     * whose user is null, which the click guards also check.
     */
    private UserInfo mUserInfo;
    /**
     * 修改登录密码
     */
    private UserItem mLoginPswView;

    /**
     * 绑定账号密码、手机
     */
    private UserItem mPhoneView;

    /**
     * 绑定账号密码、邮箱
     */
    private UserItem mEmailView;

    /**
     * 绑定账号密码、微信
     */
    private UserItem mWchatView;

    /**
     * 绑定账号密码、qq
     */
    private UserItem mQqView;

    /**
     * 参数传递
     * 验证方式：1-手机验证/2-邮箱验证
     * 修改登录密码方式：3-使用手机找回密码/4-使用邮箱找回密码/5-使用原密码修改登录密码
     */
    public static final int PHONE_VERTIFY = 1;
    public static final int EMAIL_VERTIFY = 2;
    /**
     * Extra key under which VertifyDetailActivity reads PHONE_VERTIFY or EMAIL_VERTIFY; any other
     * value there, including its -1 default, takes the email branch.
     */
    public static final String VERTIFY_WAY = "vertyfy_way";
    public static final int EDIT_PSW_BY_PHONE = 3;
    public static final int EDIT_PSW_BY_EMAIL = 4;
    public static final int EDIT_PSW_BY_OLD_PSW = 5;
    /**
     * Extra key for the password-change mode; SettingsActivity puts EDIT_PSW_BY_OLD_PSW under it
     * and VertifyDetailActivity passes it on.
     */
    public static final String EDIT_PSW_WAY = "edit_psw_way";

    /**
     * 功能：6-修改登录密码/7-绑定手机/8-绑定邮箱
     */
    public static final int FUNC_EDIT_PSW = 6;
    public static final int FUNC_BIND_ACCOUNT_PHONE = 7;
    public static final int FUNC_BIND_ACCOUNT_EMAIL = 8;
    /**
     * Extra key for the function code; VertifyDetailActivity sends FUNC_EDIT_PSW to the password
     * screen and any other value to the binding screen.
     */
    public static final String FUNC_WAY = "func_way";


    /**
     * Left empty; the user request is started at the end of initView instead.
     */
    @Override
    public void initData()
    {
    }

    @Override
    public void initView()
    {
        setContentView(R.layout.setting_safe_view);
        mLoginPswView = findViewById(R.id.loginPswView);
        mLoginPswView.setOnClickListener(this);

        mPhoneView = findViewById(R.id.phoneView);
        mPhoneView.setOnClickListener(this);

        mEmailView = findViewById(R.id.emailView);
        mEmailView.setOnClickListener(this);

        mWchatView = findViewById(R.id.wchatView);
        mWchatView.setOnClickListener(this);

        mQqView = findViewById(R.id.qqView);
        mQqView.setOnClickListener(this);

        // Started only after the rows are bound, because the reply handler writes into mPhoneView
        // and mEmailView.
        userInfoRequest();
    }

    private void userInfoRequest()
    {
        mUrl = "manage-platform/rest/v2/user";
        HttpManager2.getInstance().doGetRequest(mUrl, null, new HttpManager2.OnHttpRequestListner()
        {
            // A failed request leaves mUserInfo null, so the rows keep their layout text and taps
            // stay ignored.
            @Override
            public void failed(int failedCode, String msg)
            {

            }

            @Override
            public void successful(ResponseInfo info)
            {
                try
                {
                    // A reply without a user part throws on getUser() below and is caught, but
                    // mUserInfo has already been assigned by then.
                    mUserInfo = new Gson().fromJson(info.data, UserInfo.class);
                    // An empty mobile shows the not-set text rather than a blank row; the email
                    // row follows the same rule.
                    if (!TextUtils.isEmpty(mUserInfo.getUser().getMobile()))
                    {
                        mPhoneView.setContent(mUserInfo.getUser().getMobile());
                    } else
                    {
                        mPhoneView.setContent(getString(R.string.dl_not_set));
                    }

                    if (!TextUtils.isEmpty(mUserInfo.getUser().getEmail()))
                    {
                        mEmailView.setContent(mUserInfo.getUser().getEmail());
                    } else
                    {
                        mEmailView.setContent(getString(R.string.dl_not_set));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.loginPswView:
                //修改登录密码，要等取到带用户的回复（VertifyIDActivity 读其中的用户）
                if (mUserInfo == null || mUserInfo.getUser() == null)
                {
                    break;
                }
                // The whole reply, not only its user, goes under the key "user".
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUserInfo);
                startActivitys(VertifyIDActivity.class, bundle);
                break;

            case R.id.phoneView:
                //绑定电话、邮箱
                startVertifyDetail(FUNC_BIND_ACCOUNT_PHONE);
                break;
            case R.id.emailView:
                //绑定电话、邮箱
                startVertifyDetail(FUNC_BIND_ACCOUNT_EMAIL);
                break;
            // Rows other than password, phone and email, such as WeChat and QQ, land here and do
            // nothing.
            default:
                break;
        }
    }

    /**
     * Picks how identity is proven before binding. For a phone bind, email is used when no mobile
     * is on file, else phone; for an email bind, email is used when one is already set, else
     * phone. Example: a user with a mobile and no email who taps the email row gets PHONE_VERTIFY
     * with FUNC_BIND_ACCOUNT_EMAIL.
     */
    private void startVertifyDetail(int funcWay)
    {
        // Nothing to verify against until a reply with its user has come.
        if (mUserInfo == null || mUserInfo.getUser() == null)
        {
            return;
        }
        int mode = PHONE_VERTIFY;
        if (funcWay == FUNC_BIND_ACCOUNT_PHONE)
        {
            //绑定电话
            if (TextUtils.isEmpty(mUserInfo.getUser().getMobile()))
            {
                //如果还没有绑定电话，那么通过邮箱验证
                mode = EMAIL_VERTIFY;
            }

        } else
        {
            //绑定邮箱
            if (!TextUtils.isEmpty(mUserInfo.getUser().getEmail()))
            {
                //如果已经绑定邮箱了，那么通过邮箱验证
                mode = EMAIL_VERTIFY;
            }
        }

        // VertifyDetailActivity reads both values back in its initData.
        Bundle b = new Bundle();
        b.putInt(VERTIFY_WAY, mode);
        b.putInt(FUNC_WAY, funcWay);
        startActivitys(VertifyDetailActivity.class, b);
    }
}
