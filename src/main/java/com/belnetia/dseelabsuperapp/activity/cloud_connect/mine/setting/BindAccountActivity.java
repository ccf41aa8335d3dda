/*
 * Binds a new phone number or email to the account after it is verified with a code. initData
 * reads the old account, its code and the mode from the intent and sets up the screen for phone or
 * email. onClick picks the area and requests a code, which starts a 60-second countdown on the
 * request button. The title's done action validates the input and sends a PUT to bind. The
 * countdown value is static, so every instance shares it; it goes back to 60 when it runs out or
 * when the code request fails.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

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
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.model.info.PhoneRegionInfo;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.utils.Utils;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;

import java.util.HashMap;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "BindAccountActivity";
    private BaseTitle mBaseTitle;
    private TextView mAreaTv;
    private EditText mVertifyName;
    private EditText mVertifyCode;
    private TextView mTipText;

    private TextView mTipTv;      //验证提示

    private PhoneRegionInfo mCurrentArea;
    private String mOldPhone;
    private String mOldCode;
    private String mRegion;

    private int mCurrentVertifyMode;                //当前验证方式

    /**
     * Each message shows the count and reposts itself a second later. Post-decrement means the
     * first message shows "60 s" and leaves 59. After "1 s", the next message reads 0, re-enables
     * the button and resets the count to 60, about 61 s after the click.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int currentSecond = mVertifyTime--;
            //更新时间
            if (currentSecond <= 0) {
                mTipText.setEnabled(true);
                mTipText.setText(getString(R.string.dl_fetch_verification_code));
                BindAccountActivity.mVertifyTime = 60;
            } else {
                mTipText.setText(String.valueOf(currentSecond) + " s");
                sHandler.sendEmptyMessageDelayed(0, 1000);
            }

        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.vertify_id_detail_view);
        mBaseTitle = findViewById(R.id.baseTitle);
        mAreaTv = findViewById(R.id.areaTv);
        mAreaTv.setOnClickListener(this);
        mVertifyName = findViewById(R.id.vertifyName);
        mVertifyCode = findViewById(R.id.vertifyCode);
        mTipTv = findViewById(R.id.tipTv);
        mTipText = findViewById(R.id.tipsText);
        mTipText.setOnClickListener(this);

        mBaseTitle.setRightText(getString(R.string.dl_done));
        mBaseTitle.setOnTitleClickListener(new BaseTitle.OnTitleClickListener() {
            @Override
            public void onRightListener(View view) {
                String name = mVertifyName.getText().toString();
                String code = mVertifyCode.getText().toString();
                // The code is checked first in either mode; then the name must match the mode's
                // format before any request is sent.
                if (TextUtils.isEmpty(code)){
                    ToastUtil.show(getString(R.string.dl_input_code));
                    return;
                }else if (mCurrentVertifyMode == SafeActivity.FUNC_BIND_ACCOUNT_PHONE) {
                    if (!Utils.isMobile(name)) {
                        ToastUtil.show(getString(R.string.dl_input_valid_phone));
                        return;
                    }
                    else{
                        bindPhone();
                    }
                }
                else {
                    if (!Utils.isEmail(name)) {
                        ToastUtil.show(getString(R.string.dl_enter_vaild_email));
                        return;
                    }
                    else {
                        bindEmail();
                    }
                }
            }

        });
    }

    /**
     * 绑定邮箱
     */
    private void bindEmail() {
        // mUrl and mParams are not declared in this class; each request overwrites them.
        mUrl = "aquarius/rest/v1/user/mail";
        String newMail = mVertifyName.getText().toString();
        String newMailCode = mVertifyCode.getText().toString();
        mParams = new HashMap();
        mParams = new HashMap();
        mParams.put("mail",newMail);
        mParams.put("code",newMailCode);
        // 2 when the old account string contains '@', else 1; mOldPhone comes from the "phone"
        // extra and must be non-null here, since contains is called on it.
        int bindType = mOldPhone.contains("@") ? 2 : 1;         //当前绑定方式
        mParams.put("type", bindType);
        // The old account's code passed in by the previous screen goes along with the new
        // account's code.
        mParams.put("oldAccountCode",mOldCode);
        mParams.put("source", 2);
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                // On success the user returns to the home activity; the failed callback does
                // nothing, so the screen stays as it is.
                ToastUtil.show(getString(R.string.dl_add_success));
                AppManager.backHomeActivity();
            }

            @Override
            public void failed(int code, String errorMessage) {
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        mUrl = "aquarius/rest/v1/user/phone";
        String newPhone = mVertifyName.getText().toString();
        String newPhoneCode = mVertifyCode.getText().toString();
        mParams = new HashMap();
        mParams.put("phone",newPhone);
        mParams.put("code",newPhoneCode);
        int bindType = mOldPhone.contains("@") ? 2 : 1;         //当前绑定方式
        mParams.put("type", bindType);
        mParams.put("oldAccountCode",mOldCode);
        // The region of the new phone: the area picked in the dialog, as for its code request.
        mParams.put("region",mCurrentArea.shortcut);
        mParams.put("source", 2);
        HttpManager2.getInstance().doPutRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
            @Override
            public void successful(ResponseInfo info) {
                ToastUtil.show(getString(R.string.dl_add_success));
                AppManager.backHomeActivity();
            }

            @Override
            public void failed(int code, String errorMessage) {
            }
        });
    }

    @Override
    public void initData() {
        //解析数据
        mOldPhone = getIntent().getStringExtra("phone");
        mRegion = getIntent().getStringExtra("region");
        mOldCode = getIntent().getStringExtra("code");
        // -1 when the extra is missing, and the checks below treat that as email mode.
        mCurrentVertifyMode = getIntent().getIntExtra("mode",-1);

        //当前默认为中国
        mCurrentArea = new PhoneRegionInfo("China", "AS - Eastern Asia", "86", "亚洲-东亚", "中国", "CN");

        if (mCurrentVertifyMode == SafeActivity.FUNC_BIND_ACCOUNT_PHONE){

            //设置UI
            mAreaTv.setVisibility(View.VISIBLE);
            mVertifyName.setHint(getString(R.string.dl_input_valid_phone));
            mBaseTitle.setTitle(getString(R.string.dl_bind_phone));
            // The phone input type brings up a numeric keypad for the new number.
            mVertifyName.setInputType(InputType.TYPE_CLASS_PHONE);

            mTipTv.setText(getString(R.string.dl_set_and_vertify_newphone));

        }else {
            //设置UI
            mAreaTv.setVisibility(View.GONE);
            mVertifyName.setHint(getString(R.string.dl_input_mail));
            mBaseTitle.setTitle(getString(R.string.dl_bind_email));
            mVertifyName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mTipTv.setText(getString(R.string.dl_set_and_vertify_email));
        }
    }

    private static int mVertifyTime = 60;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.areaTv){

            AreaNumberDialogFragment dialogFragment = new AreaNumberDialogFragment();
            dialogFragment.showDialog(mContext);
            dialogFragment.setOnDialogListener(new AreaNumberDialogFragment.OnClickItemDialogListener() {
                @Override
                public void onItemClick(PhoneRegionInfo area) {
                    // The chosen area replaces the default; its num is shown, and its shortcut is
                    // sent as region in both the code request and the bind.
                    mCurrentArea = area;
                    mAreaTv.setText(mCurrentArea.num);
                }
            });

        } else if (id == R.id.tipsText){         //获取验证码
            String name = mVertifyName.getText().toString();
            mParams = new HashMap<>();
            //当前为手机
            if (mCurrentVertifyMode == SafeActivity.FUNC_BIND_ACCOUNT_PHONE){
                mUrl = "aquarius/rest/v1/code";
                mParams.put("phoneNumber",name);
                mParams.put("region",mCurrentArea.shortcut);

            }else {
                mUrl = "aquarius/rest/v1/code/mail";
                mParams.put("mail",name);
            }

            // The button is disabled and the countdown starts before the server answers, so
            // further taps cannot send a second request during the count.
            mTipText.setEnabled(false);
            sHandler.sendEmptyMessage(0);
            HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                @Override
                public void successful(ResponseInfo info) {
                    ToastUtil.show(getString(R.string.dl_send_success));
                }

                @Override
                public void failed(int code, String errorMessage) {
                    // On failure the pending tick is removed, the button restored at once and the
                    // static count reset for the next try.
                    sHandler.removeMessages(0);
                    mTipText.setEnabled(true);
                    mTipText.setText(getString(R.string.dl_fetch_verification_code));
                    BindAccountActivity.mVertifyTime = 60;
                }
            });
        }
    }
}
