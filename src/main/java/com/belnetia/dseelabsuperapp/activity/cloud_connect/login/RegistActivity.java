/*
 * Runs the first registration step for either a phone number or a mail address, chosen by the int
 * extra "type". Asking for a code validates the account and posts it to a code endpoint. It also
 * starts a 60-second countdown on the button through sHandler, and a failed request stops the
 * countdown early. Next requires the agreement box and non-empty fields, then passes the account,
 * the region shortcut and the code to RegisterDetailActivity in a Bundle. Switching between phone
 * and mail starts a fresh instance with the other type and finishes this one.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting.UserProtocalActivity;
import com.belnetia.dseelabsuperapp.dialog.AreaNumberDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.PhoneRegionInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.utils.Utils;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import java.util.HashMap;

/**
 * @desc 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * PHONE_REGISTER is public so LoginActivity can ask for phone mode; EMAIL_REGISTER is used
     * only inside this class.
     */
    public static final int PHONE_REGISTER = 0;
    private static final int EMAIL_REGISTER = 1;

    private int mCurrentType;

    private TextView mTipsText;//提示
    private CustomEditText mPhoneNumble;//手机号或邮箱
    private EditText mPhoneCode;//验证码
    private Button mLoginBtn;//-下一步
    private Button mGetCode;//获取验证码
    private TextView mBackLogin,mEmailRegister,mAreaTv,mProtocalText;
    private CheckBox mProtocalCheckbox;

    /**
     * Seconds left in the countdown. Being static, the value is shared by every instance of this
     * activity. It returns to 60 when the countdown reaches zero or the code request fails.
     */
    private static int mVertifyTime = 60;

    //当前手机区号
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
        mProtocalCheckbox = findViewById(R.id.protocalCheckbox);
        mProtocalText = findViewById(R.id.protocalText);
        mProtocalText.setOnClickListener(this);

        mAreaTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Starts as a fixed China entry until the area dialog returns another one. Its shortcut is
        // what the code request and the next screen receive.
        mCurrentArea = new PhoneRegionInfo("China","AS - Eastern Asia","86","亚洲-东亚","中国","CN");

        // A missing extra means phone mode; any value other than PHONE_REGISTER is treated as
        // mail.
        mCurrentType = getIntent().getIntExtra("type",PHONE_REGISTER);
        if(mCurrentType == PHONE_REGISTER) {
            mAreaTv.setVisibility(View.VISIBLE);
            mEmailRegister.setText(getString(R.string.dl_register_by_mail));
            mPhoneNumble.setHint(getString(R.string.dl_input_phone));
            mPhoneNumble.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            mAreaTv.setVisibility(View.GONE);
            mEmailRegister.setText(getString(R.string.dl_register_by_phone));
            mPhoneNumble.setHint(getString(R.string.dl_input_mail));
            mPhoneNumble.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.areaTv:
                AreaNumberDialogFragment areaNumberDialogFragment = new AreaNumberDialogFragment();
                areaNumberDialogFragment.showDialog(mContext);
                // The chosen entry replaces mCurrentArea, and its num is shown on the area label.
                areaNumberDialogFragment.setOnDialogListener(new AreaNumberDialogFragment.OnClickItemDialogListener() {
                    @Override
                    public void onItemClick(PhoneRegionInfo info) {
                        mCurrentArea = info;
                        mAreaTv.setText(mCurrentArea.num);
                    }
                });
                break;
            case R.id.backLogin:
                finish();
                break;
            // Switches mode by starting a new RegistActivity with the opposite type and finishing
            // this one. Text already typed is not put in the Bundle, so it is not carried over.
            case R.id.emailRegister:
                Bundle extras = new Bundle();
                if(mCurrentType == PHONE_REGISTER) {
                    extras.putInt("type",EMAIL_REGISTER);
                } else {
                    extras.putInt("type",PHONE_REGISTER);
                }

                startActivitys(RegistActivity.class,extras);
                finish();
                break;
            case R.id.getCode:
                String account = mPhoneNumble.getText().toString();
                mParams = new HashMap<>();
                // Phone mode requires an account that Utils.isMobile accepts and sends it with the
                // region shortcut. Mail mode requires Utils.isEmail and sends only the address.
                if(mCurrentType == PHONE_REGISTER) {
                    if(TextUtils.isEmpty(account)) {
                        ToastUtil.show(getString(R.string.dl_input_phone));
                        return;
                    }

                    if(!Utils.isMobile(account)) {
                        ToastUtil.show(getString(R.string.dl_input_valid_phone));
                        return;
                    }
                    mUrl = "aquarius/rest/v1/code";
                    mParams.put("phoneNumber",account);
                    mParams.put("region",mCurrentArea.shortcut);
                } else {
                    if(TextUtils.isEmpty(account)) {
                        ToastUtil.show(getString(R.string.dl_input_mail));
                        return;
                    }
                    if(!Utils.isEmail(account)) {
                        ToastUtil.show(getString(R.string.dl_enter_vaild_email));
                        return;
                    }
                    mUrl = "aquarius/rest/v1/code/mail";
                    mParams.put("mail",account);
                }
                // The button is disabled and the countdown begins before the reply arrives, so the
                // button cannot be tapped again while the request is pending.
                mGetCode.setEnabled(false);
                sHandler.sendEmptyMessage(0);
                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void failed(int errCode, String msg) {
                        // On failure the pending tick is removed and the button text, enabled
                        // state and shared counter are restored, so the user can ask again at
                        // once. Success only shows a toast and leaves the countdown running to
                        // zero.
                        sHandler.removeMessages(0);
                        mGetCode.setText(getString(R.string.dl_fetch_verification_code));
                        mGetCode.setEnabled(true);
                        mVertifyTime = 60;
                    }

                    @Override
                    public void successful(ResponseInfo data) {
                        ToastUtil.show(getString(R.string.dl_send_success));
                    }
                });
                break;
            case R.id.loginBtn:
                // The agreement box is tested first, so the field checks only run once it is
                // ticked.
                if(!mProtocalCheckbox.isChecked()) {
                    ToastUtil.show(getString(R.string.dl_belnetia_protocal_check));
                    return;
                }
                String userName = mPhoneNumble.getText().toString();
                String phoneCode = mPhoneCode.getText().toString();

                if(mCurrentType == PHONE_REGISTER) {
                    if(TextUtils.isEmpty(userName)) {
                        ToastUtil.show(getString(R.string.dl_input_phone));
                        return;
                    }
                } else {
                    if(TextUtils.isEmpty(userName)) {
                        ToastUtil.show(getString(R.string.dl_input_mail));
                        return;
                    }
                }

                // Only emptiness is checked here; the code is carried to RegisterDetailActivity
                // and sent with the registration request there.
                if(TextUtils.isEmpty(phoneCode)) {
                    ToastUtil.show(getString(R.string.dl_input_code));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("phone",userName);
                // The region is passed even in mail mode; RegisterDetailActivity uses it only for
                // accounts without "@".
                bundle.putString("region",mCurrentArea.shortcut);
                bundle.putString("code",phoneCode);
                startActivitys(RegisterDetailActivity.class,bundle);
                break;
            case R.id.protocalText:
                Bundle extra = new Bundle();
                extra.putString("url","https://store.appvendor.example/#/protocol");
                extra.putInt("type",0);
                startActivitys(UserProtocalActivity.class,extra);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so the handler no longer updates this screen's button after it is
        // destroyed.
        sHandler.removeMessages(0);
    }

    // 验证码倒计时，每秒刷新一次按钮文字
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Post-decrement: tempTime is the value shown, and the counter drops afterwards.
            // Starting from 60, the first message shows "60 s", and each later one, a second
            // apart, shows one less. The message that reads 0 restores the button and resets the
            // counter to 60.
            int tempTime = mVertifyTime--;

            if(tempTime == 0) {
                mGetCode.setText(getString(R.string.dl_fetch_verification_code));
                mGetCode.setEnabled(true);
                mVertifyTime = 60;
            } else {
                // Disabling on every tick keeps the button locked until the count reaches zero.
                mGetCode.setEnabled(false);
                mGetCode.setText(String.valueOf(tempTime) + " s");
                sendEmptyMessageDelayed(0,1000);
            }

        }
    };

}
