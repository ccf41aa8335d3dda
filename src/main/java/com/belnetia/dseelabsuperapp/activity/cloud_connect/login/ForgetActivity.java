/*
 * First step of password recovery. The "type" extra chooses whether the account is a phone number
 * or an email address. The user requests a verification code, which starts a 60-second countdown
 * on the code button. The account, the region shortcut, and the typed code are then handed to
 * ForgetSetPswActivity, which sends them along with the new password. Switching between phone and
 * email starts a fresh instance of this activity with the other type and finishes the current one.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.AreaNumberDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.PhoneRegionInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.utils.Utils;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import java.util.HashMap;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    //手机号输入框
    private CustomEditText mPhoneNumble;
    //验证码输入框
    private EditText mPhoneCode;
    //获取验证码
    private Button mGetCode;
    //返回登录页
    private TextView mBackLogin;
    //邮箱注册页面
    private TextView mEmailRegister;
    //注册按钮页
    private Button mLoginBtn;
    //注册的类型
    public static final int PHONE_REGISTER = 0;
    /**
     * Value put in the "type" extra for email mode; PHONE_REGISTER (0) is the default when the
     * extra is absent.
     */
    private static final int EMAIL_REGISTER = 1;
    private int mCurrentType;

    //获取验证码倒计时
    private static int mVertifyTime = 60;
    //注册提示信息
    private TextView mTipsText;

    private LinearLayout mProtocalLayout;
    //选择区域
    private TextView mAreaTv;
    /**
     * Region used until the area dialog picks another one; the loginBtn branch passes its shortcut
     * on as "region".
     */
    private PhoneRegionInfo mCurrentArea;

    @Override
    public void initView() {
        setStatusBarColor(getResources().getColor(R.color.black));
        setContentView(R.layout.register_phone_view);
        mTipsText = findViewById(R.id.tipsText);
        mPhoneNumble = findViewById(R.id.phoneNumble);
        mPhoneCode = findViewById(R.id.phoneCode);
        mGetCode = findViewById(R.id.getCode);
        mGetCode.setOnClickListener(this);
        mBackLogin = findViewById(R.id.backLogin);
        mBackLogin.setOnClickListener(this);
        mEmailRegister = findViewById(R.id.emailRegister);
        mEmailRegister.setOnClickListener(this);
        mLoginBtn = findViewById(R.id.loginBtn);
        mLoginBtn.setOnClickListener(this);
        mAreaTv = findViewById(R.id.areaTv);
        mProtocalLayout = findViewById(R.id.protocalLayout);
        mProtocalLayout.setVisibility(View.GONE);
        mAreaTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only the phone mode shows the area selector and uses the phone keyboard; email mode
        // hides the selector and uses the email-address keyboard.
        mCurrentArea = new PhoneRegionInfo("China", "AS - Eastern Asia", "86", "亚洲-东亚", "中国", "CN");
        mCurrentType = getIntent().getIntExtra("type", PHONE_REGISTER);
        if (mCurrentType == PHONE_REGISTER) {
            mAreaTv.setVisibility(View.VISIBLE);
            mEmailRegister.setText(R.string.dl_find_by_mail);
            mPhoneNumble.setHint(getString(R.string.dl_input_phone));
            mPhoneNumble.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            mAreaTv.setVisibility(View.GONE);
            mEmailRegister.setText(R.string.dl_find_by_phone);
            mPhoneNumble.setHint(getString(R.string.dl_input_mail));
            mPhoneNumble.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle is made for each click and is only used by the emailRegister and loginBtn
        // branches.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.areaTv:
                //选择区域，选择手机号
                final AreaNumberDialogFragment areaDialog = new AreaNumberDialogFragment();
                areaDialog.showDialog(mContext);
                areaDialog.setOnDialogListener(new AreaNumberDialogFragment.OnClickItemDialogListener() {
                    @Override
                    public void onItemClick(PhoneRegionInfo info) {
                        mCurrentArea = info;
                        mAreaTv.setText(mCurrentArea.num);
                    }
                });
                break;
            case R.id.getCode:
                //获取验证码;
                final String accountStr = mPhoneNumble.getText().toString();
                // The account must be non-empty and valid for the current mode, or a toast is
                // shown and no request is sent.
                if (mCurrentType == PHONE_REGISTER) {
                    if (TextUtils.isEmpty(accountStr)) {
                        ToastUtil.show(getString(R.string.dl_input_phone));
                        return;
                    }
                    if (!Utils.isMobile(accountStr)) {
                        ToastUtil.show(getString(R.string.dl_input_valid_phone));
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(accountStr)) {
                        ToastUtil.show(getString(R.string.dl_input_mail));
                        return;
                    }
                    if (!Utils.isEmail(accountStr)) {
                        ToastUtil.show(getString(R.string.dl_enter_vaild_email));
                        return;
                    }
                }
                mUrl = "aquarius/rest/v1/user/password/code/V2";
                mParams = new HashMap<>();
                mParams.put("loginName", accountStr);
                // The countdown starts and the button is disabled before the request is sent, so
                // repeated taps cannot send more requests while one is pending. The first tick
                // shows "60 s".
                sHandler.sendEmptyMessage(0);
                mGetCode.setEnabled(false);
                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void successful(ResponseInfo info) {
                        ToastUtil.show(getString(R.string.dl_send_success));
                    }

                    @Override
                    public void failed(int errorCode, String msg) {
                        // On failure, pending ticks are dropped and the counter is reset to 60, so
                        // the next request starts a full countdown again.
                        sHandler.removeMessages(0);
                        mGetCode.setText(getString(R.string.dl_fetch_verification_code));
                        mGetCode.setEnabled(true);
                        mVertifyTime = 60;
                    }
                });
                break;
            case R.id.backLogin:
                ForgetActivity.this.finish();
                break;
            case R.id.emailRegister:
                // The new instance gets the opposite type, and this one finishes so only one
                // recovery page stays on the back stack.
                if (mCurrentType == PHONE_REGISTER) {
                    bundle.putInt("type", EMAIL_REGISTER);
                } else {
                    bundle.putInt("type", PHONE_REGISTER);
                }
                startActivitys(ForgetActivity.class, bundle);
                ForgetActivity.this.finish();
                break;

            case R.id.loginBtn:
                //校验输入后进入设置新密码页
                String account = mPhoneNumble.getText().toString();
                String code = mPhoneCode.getText().toString();
                // Only emptiness is checked here and the account's format is not validated again;
                // the code is not verified on this page but is sent with the new password in the
                // next step.
                if (mCurrentType == PHONE_REGISTER) {
                    if (TextUtils.isEmpty(account)) {
                        ToastUtil.show(getString(R.string.dl_input_phone));
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(account)) {
                        ToastUtil.show(getString(R.string.dl_input_mail));
                        return;
                    }
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(getString(R.string.dl_input_code));
                    return;
                }
                bundle = new Bundle();
                // The "phone" key carries whatever account was typed, in either mode.
                bundle.putString("phone", account);
                bundle.putString("region", mCurrentArea.shortcut);
                bundle.putString("code", code);
                startActivitys(ForgetSetPswActivity.class, bundle);
                break;
        }
    }

    /**
     * Countdown tick. The counter is read and then decremented: with the counter at 60, the ticks
     * show "60 s" down to "1 s", one second apart. The 61st tick reads 0, restores the button's
     * label, re-enables it, and resets the counter to 60 without scheduling another tick.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int num = mVertifyTime--;
            if (num == 0) {
                mGetCode.setText(R.string.dl_fetch_verification_code);
                mGetCode.setEnabled(true);
                mVertifyTime = 60;
            } else {
                mGetCode.setEnabled(false);
                mGetCode.setText(String.valueOf(num) + " s");
                sHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so that none runs against this activity's views after it is
        // destroyed.
        sHandler.removeMessages(0);
    }
}
