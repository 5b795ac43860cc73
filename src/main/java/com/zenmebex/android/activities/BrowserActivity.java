package com.zenmebex.android.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserActivity extends FeatureActivity {
    WebView webView;

    public BrowserActivity(String featureType, boolean track) {
        super(featureType, track);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
    }

    void setUrl(String url) {
        webView.loadUrl(url);
    }
}
