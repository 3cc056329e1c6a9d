/*
 * Loads the page once in onCreate; the back button finishes the activity rather than stepping back
 * through the web view's history.
 */
package com.oblario.coin.cn.login;

import android.os.Bundle;
import android.webkit.WebView;

import com.crazystone.red.coin.cn.R;

import app.base.BaseActivity;

/**
 * Shows the page of the WEB_LOAD_URL extra.
 */
public class WebLoadActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_load);
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("WEB_LOAD_URL"));
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
