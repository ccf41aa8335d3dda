/*
 * Frame that creates its own WebView and a thin horizontal ProgressBar; the chrome client feeds
 * load progress to the bar and hides it at 100. The host must forward loadUrl and its own
 * onResume, onPause and onDestroy calls, which pass straight through to the WebView.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 包装 WebView：页内打开链接，顶部显示加载进度，跟随 Activity 的生命周期。
 */
public class WebViewWrapper extends FrameLayout {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public WebViewWrapper(Context context) {
        this(context, null);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // mProgressBar is assigned later in the constructor, but progress arrives only
                // after a load starts, and by then the bar has been assigned.
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        // Added after the WebView so it draws on top, as a 3dp strip along the top edge.
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onDestroy() {
        // Loading is stopped and the view is taken out of the layout before destroy() is called.
        mWebView.stopLoading();
        removeView(mWebView);
        mWebView.destroy();
    }
}
