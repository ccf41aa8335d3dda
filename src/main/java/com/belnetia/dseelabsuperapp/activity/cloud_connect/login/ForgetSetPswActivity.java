/*
 * Second step of password recovery. It reuses the registration layout with the user-name field
 * hidden and reads the account, region, and code extras passed from ForgetActivity. It checks the
 * new password and its confirmation, then sends the account, password, and code in a PUT to the
 * password endpoint. On success it blanks the stored password and returns to the login page.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import java.util.HashMap;

public class ForgetSetPswActivity extends BaseActivity implements View.OnClickListener {

    //用户名输入框
    private EditText mUserNameEdit;
    //密码输入框
    private CustomEditText mPswEdit1;
    private CustomEditText mPswEdit2;
    //注册按钮
    private Button mRegisterBtn;
    //返回登录
    private Button mBackLoginBtn;
    /**
     * Account typed on the previous page, sent as "loginName".
     */
    private String mPhone;
    private String mRegion;
    /**
     * Verification code typed on the previous page; the server checks it together with the new
     * password.
     */
    private String mCode;
    private String mPsw1;
    private String mPsw2;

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
        mUserNameEdit.setVisibility(View.GONE);
        mRegisterBtn.setText(getString(R.string.dl_confirm));
    }

    @Override
    public void initData() {
        mPhone = getIntent().getStringExtra("phone");
        mRegion = getIntent().getStringExtra("region");
        mCode = getIntent().getStringExtra("code");

        mPswEdit1.setHint(getString(R.string.dl_set_new_password));
        mPswEdit2.setHint(getString(R.string.dl_confirm_new_password));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLoginBtn:
                // Goes back to the login page without changing the password.
                AppManager.backLoginActivity(mContext);
                break;
            case R.id.registerBtn:
                //校验并提交新密码
                mPsw1 = mPswEdit1.getText();
                // Rejects passwords shorter than six characters or containing a space, '%', '#' or
                // '￥'. For example, "abc123" passes while "abc 123" and "ab12" are refused.
                if (mPsw1.length() < 6 || mPsw1.contains(" ") || mPsw1.contains("%") || mPsw1.contains("#") || mPsw1.contains("￥")) {
                    ToastUtil.show(getString(R.string.dl_password_format_invalid));
                    return;
                }
                mPsw2 = mPswEdit2.getText();
                // The confirmation must match exactly; the length and character rules are applied
                // only to the first field.
                if (!mPsw1.equals(mPsw2)) {
                    ToastUtil.show(getString(R.string.dl_password_not_equal));
                    return;
                }
                mUrl = "aquarius/rest/v1/user/password/V2";
                mParams = new HashMap<>();
                mParams.put("loginName", mPhone);
                mParams.put("password", mPsw1);
                mParams.put("code", mCode);
                HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {

                    @Override
                    public void successful(ResponseInfo info) {
                        // The stored password is blanked after the change, so the old value is no
                        // longer kept.
                        SPUtil.getInstance().putString("sp_psw_key", "");
                        AppManager.backLoginActivity(mContext);
                    }

                    @Override
                    public void failed(int errorCode, String msg) {
                    }
                });
                break;
        }
    }

}
