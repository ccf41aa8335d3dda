/*
 * Lets the user choose how to prove their identity before changing the password: by phone code, by
 * email code, or by the old password. initData fills the phone and email rows from the UserInfo
 * passed as "user" in the Intent, or shows "not set". A tap on phone or email opens
 * VertifyDetailActivity after checking that the contact is bound. A tap on the password row opens
 * VertifyEditPswActivity directly in old-password mode.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.model.info.UserInfo;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.UserItem;

public class VertifyIDActivity extends BaseActivity implements View.OnClickListener {

    private UserItem mPhoneVertifyView, mEmailVertifyView, mPswVertifyView;
    private UserInfo mUserInfo;

    @Override
    public void initView() {

        setContentView(R.layout.vertify_id_view);

        mPhoneVertifyView = findViewById(R.id.phoneVertifyView);
        mPhoneVertifyView.setOnClickListener(this);
        mEmailVertifyView = findViewById(R.id.emailVertifyView);
        mEmailVertifyView.setOnClickListener(this);
        mPswVertifyView = findViewById(R.id.pswVertifyView);
        mPswVertifyView.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // The "user" extra must be present; every later method reads mUserInfo.getUser() without a
        // null check.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("user");

        if (!TextUtils.isEmpty(mUserInfo.getUser().getMobile())) {
            mPhoneVertifyView.setContent(mUserInfo.getUser().getMobile());
        } else {
            mPhoneVertifyView.setContent(getString(R.string.dl_not_set));
        }

        if (!TextUtils.isEmpty(mUserInfo.getUser().getEmail())) {
            mEmailVertifyView.setContent(mUserInfo.getUser().getEmail());
        } else {
            mEmailVertifyView.setContent(getString(R.string.dl_not_set));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the password row uses this bundle; the other rows build their own in startVertify.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.phoneVertifyView:
                // Phone and email codes need a bound contact, so an empty value gives a toast and
                // nothing opens.
                if (TextUtils.isEmpty(mUserInfo.getUser().getMobile())) {
                    ToastUtil.show(getString(R.string.dl_phone_not_bind));
                    return;
                }
                startVertify(SafeActivity.EDIT_PSW_BY_PHONE);
                break;
            case R.id.emailVertifyView:
                if (TextUtils.isEmpty(mUserInfo.getUser().getEmail())) {
                    ToastUtil.show(getString(R.string.dl_mail_not_bind));
                    return;
                }
                startVertify(SafeActivity.EDIT_PSW_BY_EMAIL);
                break;
            case R.id.pswVertifyView:
                bundle.putInt(SafeActivity.EDIT_PSW_WAY, SafeActivity.EDIT_PSW_BY_OLD_PSW);
                startActivitys(VertifyEditPswActivity.class, bundle);
                break;
        }
    }

    /**
     * Because onClick only calls this once the chosen contact is non-empty, phone always gets
     * PHONE_VERTIFY and email always gets EMAIL_VERTIFY. The other channel is only chosen when the
     * chosen contact is empty.
     */
    private void startVertify(int way) {
        int vertifyWay = SafeActivity.EMAIL_VERTIFY;
        if(way==SafeActivity.EDIT_PSW_BY_PHONE) {
            vertifyWay = TextUtils.isEmpty(mUserInfo.getUser().getMobile()) ? SafeActivity.EMAIL_VERTIFY : SafeActivity.PHONE_VERTIFY;
        } else {
            vertifyWay = !TextUtils.isEmpty(mUserInfo.getUser().getEmail()) ? SafeActivity.EMAIL_VERTIFY : SafeActivity.PHONE_VERTIFY;
        }

        Bundle bundle = new Bundle();
        // VertifyDetailActivity gets three ints: the code channel, the FUNC_EDIT_PSW purpose, and
        // the password-change mode, which is passed on later.
        bundle.putInt(SafeActivity.VERTIFY_WAY, vertifyWay);
        bundle.putInt(SafeActivity.FUNC_WAY, SafeActivity.FUNC_EDIT_PSW);
        bundle.putInt(SafeActivity.EDIT_PSW_WAY, way);
        startActivitys(VertifyDetailActivity.class, bundle);
    }
}
