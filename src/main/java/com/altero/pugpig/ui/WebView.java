package com.altero.pugpig.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The WebView a page is drawn in: JavaScript and local file access on, content sized to fit.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
        configure();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configure() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
    }
}
