/*
 * Shows the user agreement or the privacy policy in a web view, taking the title from the "type"
 * extra and loading the "url" extra with the current language appended as a query. The lifecycle
 * callbacks are forwarded to the WebViewWrapper, so the page pauses, resumes and is destroyed with
 * the screen.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.setting;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.base.BaseActivity;
import com.belnetia.dseelabsuperapp.manager.LanguageManager;
import com.belnetia.dseelabsuperapp.widget.BaseTitle;
import com.belnetia.dseelabsuperapp.widget.WebViewWrapper;

/**
 * 用户协议活动
 */

public class UserProtocalActivity extends BaseActivity
{
    private WebViewWrapper mWebViewWrapper;
    private BaseTitle mBaseTitle;
    private int mType;
    private String mUrl;//链接地址

    @Override
    public void initView()
    {
        setContentView(R.layout.user_protocal_view);
        mWebViewWrapper = findViewById(R.id.webView);
        mBaseTitle = findViewById(R.id.baseTitle);
    }

    @Override
    public void initData()
    {
        //0-用户协议/1-隐私政策
        mType = getIntent().getIntExtra("type", 0);
        mUrl = getIntent().getStringExtra("url");

        // Type 0, also the default when the extra is absent, gives the agreement title; every
        // other value gives the privacy policy.
        if (mType == 0)
        {
            mBaseTitle.setTitle(getString(R.string.dl_user_agreement));
        } else
        {
            mBaseTitle.setTitle(getString(R.string.dl_privacy_policy));
        }
        StringBuffer buffer = new StringBuffer();
        // Example: a url of "base/p" becomes "base/p?language=" followed by the language's zhdesc.
        // A missing url extra is appended by StringBuffer as the text "null".
        String url = buffer.append(mUrl)
                .append("?language=")
                .append(LanguageManager.getInstance().getCurrentLanguage().zhdesc)
                .toString();
        mWebViewWrapper.loadUrl(url);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mWebViewWrapper.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mWebViewWrapper.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The web view is destroyed before super.onDestroy, the reverse of resume and pause, which
        // call super first.
        mWebViewWrapper.onDestroy();
        super.onDestroy();
    }
}
