package com.misaren.explorer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;

/**
 * 浏览器主页：打开 "url" 或 "webViewUrl" 传入的网页。
 */
public class MainActivity extends BaseActivity {

    private WebView mWebView;
    private TextView mTvUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTvUrl = findViewById(R.id.tv_url);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        loadIntentUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadIntentUrl(intent);
    }

    private void loadIntentUrl(Intent intent) {
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("webViewUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        // 深度链接传来的 "host/path" 没有协议头
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        mTvUrl.setText(url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
