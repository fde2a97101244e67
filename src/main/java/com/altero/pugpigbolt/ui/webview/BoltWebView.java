package com.altero.pugpigbolt.ui.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The web view of web tabs and in-app web content. WebViewHelper configures it; callers pass
 * URLs already rewritten for the config (WebViewHelper.applyConfigUrlModificationsForUrl).
 */
public class BoltWebView extends WebView {

    @Nullable
    private SwipeRefreshLayout attachedSwipeRefreshLayout;

    public BoltWebView(Context context) {
        super(context);
    }

    public BoltWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BoltWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the URL; an empty or null URL is ignored rather than loading a blank page. */
    public void loadBoltUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) return;
        loadUrl(url);
    }

    /**
     * Lets the pull-to-refresh layout that holds this view start a refresh only when the page is
     * scrolled to its top; the layout cannot tell on its own, since a web page scrolls inside the
     * view.
     */
    public void setAttachedSwipeRefreshLayout(@Nullable SwipeRefreshLayout layout) {
        if (attachedSwipeRefreshLayout != null) {
            attachedSwipeRefreshLayout.setOnChildScrollUpCallback(null);
        }
        attachedSwipeRefreshLayout = layout;
        if (layout != null) {
            layout.setOnChildScrollUpCallback((parent, child) -> getScrollY() > 0);
        }
    }
}
