/*
 * Splash screen that fades its layout in, asks for startup permissions when needed, then opens the
 * home screen if a cached token exists or login otherwise, and finishes itself. An instance
 * started from the launcher on top of an existing task closes at once.
 */
package com.belnetia.dseelabsuperapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.login.LoginActivity;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.net.Url;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.utils.SPUtil;

public class MainActivity extends BaseActivity {

    private RelativeLayout mainLayout;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent reaching a non-root activity means the app's task already exists,
        // so this copy finishes and returns.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initView() {
        setContentView(R.layout.main_view);
        mainLayout = findViewById(R.id.mainView);
        // 初始化服务器信息
        Url.initHostIp(mContext);
        // With the permissions held, the page starts now; otherwise it starts from
        // onRequestPermissionsResult with request code 0.
        if (PermissionUtils.checkPermission(mContext, PermissionUtils.INIT_PERMISSION)) {
            initNewPage();
        } else {
            PermissionUtils.applyPermission(this, 0, PermissionUtils.INIT_PERMISSION);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues whether or not the user granted anything.
        if (requestCode == 0) {
            initNewPage();
        }
    }

    /**
     * 初始化页面动画操作
     */
    private void initNewPage() {
        // Fades from 0 to 1 through 0.9 over 2000 ms; routing waits until the fade ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "alpha", 0f, 0.9f, 1f);
        animator.setDuration(2000);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A splash already finished (a launcher start over the existing task) opens nothing.
                if (isFinishing()) return;
                // 获取缓存的token值，有证明已经登录过，无需登录了
                String token = SPUtil.getInstance().getString("token_key", "");
                if (!TextUtils.isEmpty(token)) {
                    // The token is handed to HttpManager2 before HomeActivity starts.
                    HttpManager2.getInstance().setAccessToken(token);
                    startActivitys(HomeActivity.class, null);
                } else {
                    startActivitys(LoginActivity.class, null);
                }
                // Finishing the splash keeps it off the back stack.
                finish();
            }
        });
    }
}
