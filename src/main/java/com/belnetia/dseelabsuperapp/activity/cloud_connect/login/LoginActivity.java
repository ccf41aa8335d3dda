/*
 * Shows the sign-in screen. It prefills the user and password fields from SPUtil and posts them to
 * the token endpoint through HttpManager2. If the token that comes back is non-empty, it saves the
 * token and returns home through AppManager. initView must run before initData, because initData
 * writes into views that initView looks up and registers this screen on the EventBus. The area
 * choice made in AreaActivity comes back as an AREA_SELECTOR event, and tapping a language label
 * switches the app language.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.model.event.Event;
import com.belnetia.dseelabsuperapp.model.event.EventCode;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.RequestType;
import com.belnetia.dseelabsuperapp.net.ResponseInfo;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.CustomEditText;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserEdit;//用户名
    private CustomEditText mPswEdit;//密码
    private Button mLoginBtn;//登录
    private TextView mRegisterTv,mForgetTv;//注册，忘记密码
    private TextView mAddrText;
    private LinearLayout mAddrLayout;
    private TextView mChineseTv,mEnglishTV;//中文，英文

    @Override
    public void initView() {
        setStatusBarColor(getResources().getColor(R.color.black));
        setContentView(R.layout.login_view);

        mAddrLayout = findViewById(R.id.addrLayout);
        mAddrText = findViewById(R.id.addrText);
        mUserEdit = findViewById(R.id.phoneNumble);
        mPswEdit = findViewById(R.id.phoneCode);

        mLoginBtn = findViewById(R.id.loginBtn);
        mRegisterTv = findViewById(R.id.registTv);
        mForgetTv = findViewById(R.id.forgetTv);
        mChineseTv = findViewById(R.id.chineseTv);
        mEnglishTV = findViewById(R.id.englishTv);

        // Called before any listener is attached, so it has run before the login button can send a
        // request.
        Url.initHostIp(mContext);

        initListener();
    }

    private void initListener() {

        mChineseTv.setOnClickListener(this);
        mEnglishTV.setOnClickListener(this);

        // Both fields must be non-empty; otherwise a toast asks for the missing one and nothing is
        // saved or sent.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = mUserEdit.getText().toString();
                String psw = mPswEdit.getText().toString();

                if(TextUtils.isEmpty(userName)) {
                    ToastUtil.show(getString(R.string.dl_input_username));
                    return;
                }
                if (TextUtils.isEmpty(psw)) {
                    ToastUtil.show(getString(R.string.dl_input_password));
                    return;
                }

                // Credentials are saved before the request is sent, so they are kept and refilled
                // by initData even when the login then fails.
                SPUtil.getInstance().putString("sp_username_key",userName);
                SPUtil.getInstance().putSecret("sp_psw_key",psw);

                // mUrl and mParams are not declared in this class, and each tap overwrites them.
                mUrl = "aquarius/rest/v1/token";
                mParams = new HashMap<>();
                mParams.put("username",userName);
                mParams.put("password",psw);

                HttpManager2.getInstance().doPostRequest(mUrl, mParams, RequestType.Json, new HttpManager2.OnHttpRequestListner() {
                    @Override
                    public void failed(int errCode, String msg) {
                        // Every failure shows the same invalid-credentials toast; errCode and msg
                        // are ignored.
                        ToastUtil.show(getString(R.string.dl_name_or_password_invalid));
                    }

                    @Override
                    public void successful(ResponseInfo data) {
                        // The token is handed to HttpManager2 even when empty. Only a non-empty
                        // token is saved under token_key and leads home, so an empty one leaves
                        // the user here with no message.
                        HttpManager2.getInstance().setAccessToken(data.data);
                        if(!TextUtils.isEmpty(data.data)) {
                            SPUtil.getInstance().putString("token_key",data.data);
                            AppManager.backHomeActivity(mContext);
                        }
                    }
                });
            }
        });

        mRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Registration always opens in phone mode; RegistActivity can switch to mail mode
                // from there.
                bundle.putInt("type",RegistActivity.PHONE_REGISTER);
                LoginActivity.this.startActivitys(RegistActivity.class,bundle);
            }
        });

        mForgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.startActivitys(ForgetActivity.class,null);
            }
        });

        mAddrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("area",mAddrText.getText().toString());
                LoginActivity.this.startActivitys(AreaActivity.class,bundle);
            }
        });
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // Stored index 0 and 1 have their own labels. Any other value, including -1 when
        // onListenEvent gets a label not in its list, shows the Europe label. With no stored value
        // the default 0 shows the mainland label.
        int area = SPUtil.getInstance().getInt("sp_area_key",0);
        if(area==0) {
            mAddrText.setText(getString(R.string.dl_chinese_mainland));
        } else if(area==1) {
            mAddrText.setText(getString(R.string.dl_singapore));
        } else {
            mAddrText.setText(getString(R.string.dl_europe));
        }

        // Refills the fields with the last credentials saved by a login tap or by
        // RegisterDetailActivity, or with empty strings when none are stored.
        String userName = SPUtil.getInstance().getString("sp_username_key","");
        String psw = SPUtil.getInstance().getSecret("sp_psw_key","");

        mUserEdit.setText(userName);
        mPswEdit.setText(psw);

        // Highlights the active language in blue and greys out the other.
        if(LanguageManager.getInstance().getCurrentLanguage() == LanguageManager.LanguageEnum.Chinese) {
            mChineseTv.setTextColor(getResources().getColor(R.color.word_blue));
            mEnglishTV.setTextColor(getResources().getColor(R.color.word_gray_black));
        } else {
            mChineseTv.setTextColor(getResources().getColor(R.color.word_gray_black));
            mEnglishTV.setTextColor(getResources().getColor(R.color.word_blue));
        }

        // Resets the HttpManager2 access token to empty every time this screen initialises.
        HttpManager2.getInstance().setAccessToken("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppManager.isLoginActivity is cleared whenever this screen leaves the foreground.
        AppManager.isLoginActivity = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListenEvent(Event event){
        LogUtils.d(TAG," main receive event");
        if(event.code == EventCode.AREA_SELECTOR) {
            // The event data must be a String label, or this cast throws ClassCastException.
            String area = (String) event.data;
            mAddrText.setText(area);
            // The area is saved as its index in AreaActivity's list, which initData and Url read.
            SPUtil.getInstance().putInt("sp_area_key", Arrays.asList(getString(R.string.dl_chinese_mainland),
                    getString(R.string.dl_singapore), getString(R.string.dl_europe)).indexOf(area));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not just finish this activity; AppManager.removeAll is
        // the only thing done.
        AppManager.removeAll();
    }

    @Override
    public void onClick(View view) {
        // Only the two language labels use this listener. Both paths then call
        // AppManager.backLoginActivity after changing the language.
        switch (view.getId()) {
            case R.id.chineseTv:
                LanguageManager.getInstance().changeAppLanguage(mContext, LanguageManager.LanguageEnum.Chinese);
                break;
            case R.id.englishTv:
                LanguageManager.getInstance().changeAppLanguage(mContext, LanguageManager.LanguageEnum.English);
                break;
        }
        AppManager.backLoginActivity(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so a destroyed screen no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
}
