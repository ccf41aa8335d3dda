/*
 * Completes registration with the account, region and verification code passed by RegistActivity,
 * plus a user name and a password typed twice. An account containing "@" is posted to the mail
 * user endpoint as mailAddress. Any other account is wrapped with the region in a PhoneInfo as
 * mobile. On success the user name, account and password are saved in SPUtil under the keys
 * LoginActivity reads to prefill its fields, and the app goes back through
 * AppManager.backLoginActivity.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.model.info.PhoneInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.utils.Utils;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import java.util.HashMap;

/**
 * @desc  注册详细信息用户名注册
 */
public class RegisterDetailActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserNameEdit;
    private CustomEditText mPswEdit1,mPswEdit2;
    private Button mRegisterBtn,mBackLoginBtn;
    private String mPhone,mRegion,mCode;

    private String mUserName,mPsw1,mPsw2;

    @Override
    public void initView() {
        setStatusBarColor(getResources().getColor(R.color.black));
        setContentView(R.layout.register_userpsw_view);

        mUserNameEdit = findViewById(R.id.userNameEdit);
        mPswEdit1 = findViewById(R.id.pswEdit1);
        mPswEdit2 = findViewById(R.id.pswEdit2);
        mRegisterBtn = findViewById(R.id.registerBtn);
        mRegisterBtn.setOnClickListener(this);
        mBackLoginBtn = findViewById(R.id.backLoginBtn);
        mBackLoginBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The phone extra must be present, because onClick calls contains on it with no null
        // check.
        mPhone = getIntent().getStringExtra("phone");
        mRegion = getIntent().getStringExtra("region");
        mCode = getIntent().getStringExtra("code");

        mUserNameEdit.setHint(getString(R.string.dl_input_username));
        mPswEdit1.setHint(getString(R.string.dl_input_password));
        mPswEdit2.setHint(getString(R.string.dl_confirm_password));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registerBtn:
                mUserName = mUserNameEdit.getText().toString();
                if(TextUtils.isEmpty(mUserName)) {
                    ToastUtil.show(getString(R.string.dl_input_username));
                    return;
                }
                // A user name needs at least 6 characters, must pass Utils.isValid and must fail
                // Utils.isChina. For example "abc12" is rejected on length alone.
                if(mUserName.length() <6 || !Utils.isValid(mUserName) || Utils.isChina(mUserName)) {
                    ToastUtil.show(getString(R.string.dl_username_format_invalid));
                    return;
                }
                // The password needs at least 6 characters and must pass Utils.isValid; the
                // confirmation only has to equal it exactly.
                mPsw1 = mPswEdit1.getText();
                if(mPsw1.length()<6 || !Utils.isValid(mPsw1)) {
                    ToastUtil.show(getString(R.string.dl_password_format_invalid));
                    return;
                }
                mPsw2 = mPswEdit2.getText();
                if(!mPsw1.equals(mPsw2)) {
                    ToastUtil.show(getString(R.string.dl_password_not_equal));
                    return;
                }

                mParams = new HashMap<>();
                if(mPhone.contains("@")) {
                    mUrl = "aquarius/rest/v1/userBymail";
                    mParams.put("username",mUserName);
                    mParams.put("password",mPsw1);
                    mParams.put("mailAddress",mPhone);
                    mParams.put("code",mCode);
                    mParams.put("source","belnetia");
                    mParams.put("channel","2");
                } else {
                    mUrl = "aquarius/rest/v1/user";
                    mParams.put("username",mUserName);
                    mParams.put("password",mPsw1);
                    mParams.put("mobile",new PhoneInfo(mPhone,mRegion));
                    mParams.put("code",mCode);
                    mParams.put("source","belnetia");
                    mParams.put("channel","2");
                }

                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void failed(int errCode, String msg) {
                        // Every failure shows the user-name-format toast, whatever errCode
                        // reports.
                        ToastUtil.show(getString(R.string.dl_username_format_invalid));
                    }

                    @Override
                    public void successful(ResponseInfo data) {
                        // The name and password are read again from the fields rather than from
                        // mUserName and mPsw1. Whatever the fields hold when the reply arrives is
                        // what gets saved.
                        SPUtil.getInstance().putString("sp_username_key", mUserNameEdit.getText().toString());
                        if(mPhone.contains("@")) {
                            SPUtil.getInstance().putString("sp_email_key",mPhone);
                        } else {
                            SPUtil.getInstance().putString("sp_phone_key",mPhone);
                        }
                        SPUtil.getInstance().putSecret("sp_psw_key", mPswEdit1.getText().toString());
                        // The back button and a successful registration both leave through
                        // AppManager.backLoginActivity.
                        AppManager.backLoginActivity(mContext);
                    }
                });
                break;
            case R.id.backLoginBtn:
                AppManager.backLoginActivity(mContext);
                break;
        }
    }
}
