/*
 * Common base for the app's fragments: onCreate takes the host activity as mContext and builds a
 * loading dialog on it, and each lifecycle callback logs under the subclass's simple class name.
 * onDestroy unregisters mEventTag from EventBusUtils when a tag is set. Helpers start activities,
 * forward back presses to the host and reset the loading dialog.
 */
package com.belnetia.dseelabsuperapp.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belnetia.dseelabsuperapp.utils.EventBusUtils;
import com.belnetia.dseelabsuperapp.widget.LoadingDialog;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
    public final static String TAG = "BaseFragment";
    private String mEventTag;
    protected Activity mContext;
    private View mDefaultFocusedView;
    public static FragmentManager gFragmentManager = null;

    public HashMap<String,Object> mParams;
    public LoadingDialog mLoadingDialog;
    public String mUrl;

    protected BaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v(getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so mContext and the dialog share the host
        // activity.
        mContext = getActivity();
        mLoadingDialog = new LoadingDialog(mContext);

    }

    @Override
    public void onResume() {
        Log.v(getClass().getSimpleName(), "onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.v(getClass().getSimpleName(), "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.v(getClass().getSimpleName(), "onDestroyView");
        mDefaultFocusedView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
        // Skipped when mEventTag is null or empty.
        if (!TextUtils.isEmpty(mEventTag)) {
            EventBusUtils.unregister(mEventTag);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.v(getClass().getSimpleName(), "hidden " + hidden);
        super.onHiddenChanged(hidden);
        // Focus returns only when the fragment becomes visible and a default view is set;
        // onDestroyView clears that view along with the fragment's views.
        if (!hidden) {
            if (mDefaultFocusedView != null) {
                mDefaultFocusedView.requestFocus();
            }
        }
    }

    public void startActivitys(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    // 返回键交给宿主Activity处理
    public void onBackPressed(){
        // Does nothing once detached, when getActivity() returns null.
        if(getActivity()!=null)getActivity().onBackPressed();
    }

    public void cancelLoadDialog(){
        // Needs mLoadingDialog from onCreate; the replacement is built on the same host activity.
        mLoadingDialog.dismiss();
        mLoadingDialog = new LoadingDialog(mContext);
    }
}
