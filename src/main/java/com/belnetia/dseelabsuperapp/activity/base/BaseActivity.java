/*
 * Shared setup for the app's activities: onCreate stores the activity as mContext, initialises
 * language, the HTTP helper and toasts with it, builds a loading dialog, paints the status bar
 * white and registers with AppManager before calling the subclass's initView and initData.
 * onDestroy removes the activity from AppManager, keeping the two calls paired.
 */
package com.belnetia.dseelabsuperapp.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.manager.AppManager;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.net.HttpManager2;
import com.belnetia.dseelabsuperapp.utils.ToastUtil;
import com.belnetia.dseelabsuperapp.widget.LoadingDialog;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
	private String mEventTag;
	public HashMap<String,Object> mParams;
	public LoadingDialog mLoadingDialog;
	public String mUrl;
	public Activity mContext;


	public final String TAG = this.getClass().getSimpleName();

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		LanguageManager.getInstance().initLanguage(mContext);
		HttpManager2.getInstance().initContext(this);
		ToastUtil.init(mContext);
		mLoadingDialog = new LoadingDialog(mContext);
		setStatusBarColor(getResources().getColor(R.color.white));
		AppManager.addActivity(mContext);
		// Subclass hooks run last, so they can already use the dialog, toasts and status bar set
		// up above.
		initView();
		initData();
	}
	public void setStatusBarColor(@ColorInt int statusColor) {
		// Below API 23 the status bar is left untouched, since the light-status-bar flag needs
		// that level.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(statusColor);

			// setSystemUiVisibility replaces the whole flag set: white (luminance 1.0) gets dark
			// icons, a dark colour resets the flags to 0.
			boolean isLightStatusBar = isLightColor(statusColor);

			// 浅色状态栏使用深色图标
			if (isLightStatusBar) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(0);
			}
		}
	}

	public abstract void initView();
	public abstract void initData();

	private boolean isLightColor(@ColorInt int color) {
		// Luminance runs from 0 to 1 with 0.5 as the cut-off; white gives 1.0 and counts as light,
		// black gives 0.
		return ColorUtils.calculateLuminance(color) >= 0.5;
	}



	@ColorInt
	protected int getStatusBarColor() {
		return Color.WHITE;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void startActivitys(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(mContext, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.removeActivity(mContext);
	}

	public void cancelLoadDialog(){
		// Swaps in a fresh dialog after dismissing, so the next show starts clean; needs
		// mLoadingDialog from onCreate.
		mLoadingDialog.dismiss();
		mLoadingDialog = new LoadingDialog(mContext);
	}

}
