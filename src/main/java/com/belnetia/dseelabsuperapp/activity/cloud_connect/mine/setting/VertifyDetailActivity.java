/*
 * Runs one verification screen for both phone and email. It reads the verification mode, password
 * mode and function code from the Intent, pre-fills the address field from the fetched user,
 * requests a code on tap and then forwards the address and code. A Handler runs a 60-second
 * countdown on the tips text, which also acts as the send button and stays disabled while
 * counting. The title's right button hands the data to VertifyEditPswActivity for a password
 * change, or to BindAccountActivity otherwise. initData dereferences mTipText and mVertifyName, so
 * it needs initView to have run first.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.dialog.AreaNumberDialogFragment;
import com.belnetia.dseelabsuperapp.model.info.PhoneRegionInfo;
import com.belnetia.dseelabsuperapp.model.info.UserInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.utils.Utils;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 验证页面，验证手机和验证邮箱，都只用一个控件
 */

public class VertifyDetailActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "VertifyDetailActivity";

    private BaseTitle mBaseTitle;
    private TextView mAreaTv;
    private EditText mVertifyName;
    private TextView mTipText;
    private EditText mVertifyCode;

    private PhoneRegionInfo mCurrentArea;
    private int mCurrentVertifyWay;

    private int mCurrentEditPswWay;
    /**
     * Seconds left in the countdown; being static, one value is shared by all instances of this
     * screen.
     */
    private static int mVertifyTime = 60;
    private UserInfo mUserInfo;

    //功能：6-修改登录密码/7-绑定手机/8-绑定邮箱
    private int mCurrentFuncWay;

    /**
     * Each message shows the remaining seconds and schedules the next one a second later. Trace:
     * the first message reads 60, leaves 59 and shows "60 s"; the 61st reads 0, restores the fetch
     * text, re-enables it and resets the count to 60. Nothing is scheduled after that, so the
     * chain ends.
     */
    private Handler sHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int currentTime = mVertifyTime--;
            if (currentTime == 0)
            {
                mTipText.setText(getString(R.string.dl_fetch_verification_code));
                mTipText.setEnabled(true);
                mVertifyTime = 60;
            } else
            {
                mTipText.setText(String.valueOf(currentTime) + " s");
                sHandler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };


    @Override
    public void initView()
    {
        setContentView(R.layout.vertify_id_detail_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mAreaTv = findViewById(R.id.areaTv);
        mAreaTv.setOnClickListener(this);
        // Hidden, so mCurrentArea stays the China default from initData unless the area dialog is
        // opened.
        mAreaTv.setVisibility(View.GONE);
        mVertifyName = findViewById(R.id.vertifyName);
        mVertifyCode = findViewById(R.id.vertifyCode);
        mTipText = findViewById(R.id.tipsText);

        mBaseTitle.setOnTitleClickListener(new BaseTitle.OnTitleClickListener()
        {
            @Override
            public void onRightListener(View view)
            {
                // Only the code is checked here. The address field is passed as typed, and it goes
                // under "phone" even when it holds an email.
                String input = mVertifyName.getText().toString();
                String code = mVertifyCode.getText().toString();
                if (TextUtils.isEmpty(code))
                {
                    ToastUtil.show(getString(R.string.dl_input_code));
                    return;
                }
                Bundle b = new Bundle();
                b.putString("phone", input);
                // mCurrentArea is first assigned in initData; by default this sends "CN".
                b.putString("region", mCurrentArea.shortcut);
                b.putString("code", code);
                // Only FUNC_EDIT_PSW goes to the password screen along with its mode; every other
                // value, including the -1 default, goes to the binding screen under "mode".
                if (mCurrentFuncWay == SafeActivity.FUNC_EDIT_PSW)
                {
                    b.putInt(SafeActivity.EDIT_PSW_WAY, mCurrentEditPswWay);
                    startActivitys(VertifyEditPswActivity.class, b);
                } else
                {
                    b.putInt("mode", mCurrentFuncWay);
                    startActivitys(BindAccountActivity.class, b);
                }

            }
        });
    }

    @Override
    public void initData()
    {
        mCurrentArea = new PhoneRegionInfo("China", "AS - Eastern Asia",
                "86", "亚洲-东亚", "中国", "CN");
        // Each extra falls back to -1 when absent; for the verification mode that means the email
        // branch below.
        mCurrentVertifyWay = getIntent().getIntExtra(SafeActivity.VERTIFY_WAY, -1);
        mCurrentEditPswWay = getIntent().getIntExtra(SafeActivity.EDIT_PSW_WAY, -1);
        mCurrentFuncWay = getIntent().getIntExtra(SafeActivity.FUNC_WAY, -1);
        mTipText.setOnClickListener(this);
        if (mCurrentVertifyWay == SafeActivity.PHONE_VERTIFY)
        {
            //重设登录密码，通过电话找回
            mVertifyName.setInputType(InputType.TYPE_CLASS_PHONE);
        } else
        {
            //重设登录密码，通过邮箱找回
            mVertifyName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mVertifyName.setHint(getString(R.string.dl_input_mail));
            // The stored email is a first guess; the user reply may later replace it with the
            // bound email and lock the field.
            String email = SPUtil.getInstance().getString("sp_email_key", "");
            mVertifyName.setText(email);
        }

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
                try
                {
                    mUserInfo = new Gson().fromJson(info.data, UserInfo.class);

                    // A bound address is shown and the field disabled, so the code request uses
                    // that address; with none bound the field stays editable.
                    if (mCurrentVertifyWay == SafeActivity.PHONE_VERTIFY)
                    {
                        //通过电话验证
                        mVertifyName.setInputType(InputType.TYPE_CLASS_PHONE);
                        String phone = mUserInfo.getUser().getMobile();
                        if (!TextUtils.isEmpty(phone))
                        {
                            // Example: "+86" followed by digits becomes the bare digits. Only
                            // "+86" and "+1" are stripped, and replace removes every occurrence,
                            // not just a leading one.
                            if (phone.contains("+86"))
                            {
                               phone = phone.replace("+86","");
                            }

                            if (phone.contains("+1"))
                            {
                                phone = phone.replace("+1","");
                            }

                            mVertifyName.setText(phone);
                            mVertifyName.setHint(getString(R.string.dl_input_phone));
                            mVertifyName.setEnabled(false);
                        } else
                        {
                            mVertifyName.setEnabled(true);
                        }
                    } else
                    {
                        //通过邮箱验证
                        mVertifyName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        if (!TextUtils.isEmpty(mUserInfo.getUser().getEmail()))
                        {
                            mVertifyName.setHint(getString(R.string.dl_input_mail));
                            mVertifyName.setText(mUserInfo.getUser().getEmail());
                            mVertifyName.setEnabled(false);
                        }else
                        {
                            //没有绑定邮箱的
                            mVertifyName.setEnabled(true);
                        }

                    }

                } catch (Exception e)
                {
                    // A reply without a user part ends up here, leaving the field as initData set
                    // it.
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
            case R.id.areaTv:
                //选择区域
                AreaNumberDialogFragment fragment = new AreaNumberDialogFragment();
                fragment.showDialog(mContext);
                fragment.setOnDialogListener(new AreaNumberDialogFragment.OnClickItemDialogListener()
                {
                    @Override
                    public void onItemClick(PhoneRegionInfo regionInfo)
                    {
                        // The chosen region replaces the default and is what onRightListener sends
                        // as "region".
                        mCurrentArea = regionInfo;
                        mAreaTv.setText(mCurrentArea.num);
                    }
                });
                break;
            case R.id.tipsText:
                //验证码获取
                String vertifyData = mVertifyName.getText().toString();
                // The mode decides the check. Phone mode needs a non-empty value that
                // Utils.isMobile accepts; any other mode needs one that Utils.isEmail accepts. A
                // failure shows a toast and returns before the countdown or any request starts.
                if (mCurrentVertifyWay == SafeActivity.PHONE_VERTIFY)
                {
                    if (TextUtils.isEmpty(vertifyData))
                    {
                        ToastUtil.show(getString(R.string.dl_input_phone));
                        return;
                    }
                    if (!Utils.isMobile(vertifyData))
                    {
                        ToastUtil.show(getString(R.string.dl_input_valid_phone));
                        return;
                    }
                } else
                {
                    if (TextUtils.isEmpty(vertifyData))
                    {
                        ToastUtil.show(getString(R.string.dl_input_mail));
                        return;
                    }
                    if (!Utils.isEmail(vertifyData))
                    {
                        ToastUtil.show(getString(R.string.dl_enter_vaild_email));
                        return;
                    }
                }
                mUrl = "aquarius/rest/v1/user/password/code/V2";
                mParams = new HashMap<>();
                // The login name is the phone number or email as typed, with no region prefix.
                mParams.put("loginName", vertifyData);
                // The countdown starts and the button is disabled before the request returns, so
                // repeat taps are blocked while it is in flight.
                sHandler.sendEmptyMessage(0);
                mTipText.setEnabled(false);
                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner()
                {
                    @Override
                    public void failed(int failedCode, String msg)
                    {
                        //停止倒计时，恢复获取验证码
                        sHandler.removeMessages(0);
                        mTipText.setText(getString(R.string.dl_fetch_verification_code));
                        mTipText.setEnabled(true);
                        mVertifyTime = 60;

                    }

                    @Override
                    public void successful(ResponseInfo info)
                    {
                        // Success only shows a toast; the running countdown keeps the button
                        // disabled until it reaches zero.
                        ToastUtil.show(getString(R.string.dl_send_success));

                    }
                });
                break;

        }
    }
}
