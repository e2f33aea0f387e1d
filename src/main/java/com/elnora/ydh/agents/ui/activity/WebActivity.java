/*
 * Opens a page in a WebView with JavaScript on and a title from the intent; start packs the URL
 * and title as extras, and initView reads them back.
 */
package com.elnora.ydh.agents.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnora.ydh.agents.R;

/**
 * Shows a web page (e.g. the service agreement) under the given title; links open in the same view.
 */
public class WebActivity extends BaseTitleMainActivity {

    /**
     * Extra keys written by start and read by initView, so the two must stay in step.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getIntent().getStringExtra(TITLE));
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
