/*
 * Lets the user set a new password, either by giving the old one or after a phone or email code
 * check reached from an earlier screen. initData reads the mode, phone and code from the Intent
 * and shows the old-password field only in old-password mode. The title's right button checks the
 * inputs in order and stops at the first failure with a toast. It then sends a JSON PUT to one of
 * two endpoints. On success it blanks the stored "sp_psw_key" value, opens LoginActivity and
 * finishes.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.login.LoginActivity;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;

import java.util.HashMap;

public class VertifyEditPswActivity extends BaseActivity {

    /**
     * Input values are copied here when the title button is pressed, and the request methods read
     * them from here, so they must be set before either request method runs.
     */
    private String mPhone, mRegion, mCode, mPsw0, mPsw1, mPsw2;

    private BaseTitle mBaseTitle;
    /**
     * Holds the SafeActivity.EDIT_PSW_* value from the Intent, or -1 if the extra is missing; any
     * value other than EDIT_PSW_BY_OLD_PSW takes the code-based path.
     */
    private int mEditPswWay;
    private EditText mPswEdit0, mPswEdit1, mPswEdit2;
    private TextView mTipsText;
    private String mUserName;

    @Override
    public void initView() {

        setContentView(R.layout.vertify_setpsw_view);

        mBaseTitle = findViewById(R.id.baseTitle);

        mPswEdit0 = findViewById(R.id.pswEdit0);
        mPswEdit1 = findViewById(R.id.pswEdit1);
        mPswEdit2 = findViewById(R.id.pswEdit2);
        mTipsText = findViewById(R.id.tipsText);

        mBaseTitle.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View view) {
                // The old password is read first because the next check needs it, even though it
                // only applies in old-password mode.
                mPsw0 = mPswEdit0.getText().toString();

                // In old-password mode the old password needs at least 6 characters; for example
                // "abc12" (5 characters) stops here.
                if (mEditPswWay==SafeActivity.EDIT_PSW_BY_OLD_PSW && (TextUtils.isEmpty(mPsw0) || mPsw0.length() < 6)) {
                    ToastUtil.show(getString(R.string.dl_old_psw_error));
                    return;
                }

                mPsw1 = mPswEdit1.getText().toString();
                mPsw2 = mPswEdit2.getText().toString();

                if (TextUtils.isEmpty(mPsw1)) {
                    ToastUtil.show(getString(R.string.dl_input_new_password));
                    return;
                }

                // A new password of 1 to 5 characters gets the same toast as an empty one.
                if(mPsw1.length() < 6) {
                    ToastUtil.show(getString(R.string.dl_input_new_password));
                    return;
                }

                // The confirmation must match the new password exactly; on a mismatch the inline
                // tips text is also shown.
                if (!mPsw2.equals(mPsw1)) {
                    ToastUtil.show(getString(R.string.dl_password_not_equal));
                    mTipsText.setVisibility(View.VISIBLE);
                    return;
                }

                // A new password equal to the old one is rejected only in old-password mode; the
                // code path has no old password to compare against.
                if(mEditPswWay==SafeActivity.EDIT_PSW_BY_OLD_PSW) {
                    if(mPsw1.equals(mPsw0)) {
                        ToastUtil.show(getString(R.string.dl_cannot_same_password));
                        return;
                    }

                    changePswByOldPsw();
                } else {
                    changePswByPhoneEmail();
                }

            }
        });


    }

    private void changePswByOldPsw() {
        if(TextUtils.isEmpty(mPsw0)) {
            ToastUtil.show(getString(R.string.dl_input_origin_password));
            return;
        }

        // Sends both the new and the original password so the old password is checked along with
        // the change.
        mUrl = "aquarius/rest/v1/user/password/originalPassword";
        mParams = new HashMap<>();
        mParams.put("modifyPassword", mPsw1);
        mParams.put("originalPassword", mPsw0);
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                ToastUtil.show(getString(R.string.dl_modify_success));
                // On success the saved "sp_psw_key" value is overwritten with an empty string
                // before the user is sent to log in again.
                SPUtil.getInstance().putString("sp_psw_key", "");
                startActivitys(LoginActivity.class, null);
                VertifyEditPswActivity.this.finish();
            }

            @Override
            public void failed(int code, String message) {

            }
        });
    }

    private void changePswByPhoneEmail() {
        // Identifies the account by the phone (or email) passed in as "phone", and uses the
        // verification code from the earlier screen in place of the old password.
        mUrl = "aquarius/rest/v1/user/password/V2";
        mParams = new HashMap<>();
        mParams.put("loginName", mPhone);
        mParams.put("password", mPsw1);
        mParams.put("code", mCode);
        // The shared client's access token is set to an empty string before this request is sent.
        HttpManager2.getInstance().setAccessToken("");
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                ToastUtil.show(getString(R.string.dl_modify_success));
                SPUtil.getInstance().putString("sp_psw_key", "");
                startActivitys(LoginActivity.class, null);
                VertifyEditPswActivity.this.finish();
            }

            @Override
            public void failed(int code, String message) {

            }
        });
    }

    @Override
    public void initData() {
        mPhone = getIntent().getStringExtra("phone");
        mRegion = getIntent().getStringExtra("region");
        mCode = getIntent().getStringExtra("code");

        // Uses mPswEdit0, so it depends on initView having bound the views before it runs.
        mEditPswWay = getIntent().getIntExtra(SafeActivity.EDIT_PSW_WAY, -1);
        if(mEditPswWay==SafeActivity.EDIT_PSW_BY_OLD_PSW) {
            mPswEdit0.setVisibility(View.VISIBLE);
        } else {
            mPswEdit0.setVisibility(View.GONE);
        }
    }
}
