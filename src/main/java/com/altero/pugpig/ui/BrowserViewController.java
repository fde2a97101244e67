/*
 * Shows web links in a full-screen WebView that is made in viewDidLoad and destroyed in
 * viewDidUnload. A URL given before the view exists is kept in pendingURL and loaded once the
 * WebView is made. Links whose scheme is not http or https are not loaded by the WebView, and back
 * steps through its history before leaving the screen.
 */
package com.altero.pugpig.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.altero.pugpig.app.StandardViewController;

import java.net.URL;

/**
 * An in-app browser for web links: a full-screen WebView. Back goes back in its history first.
 */
public class BrowserViewController extends StandardViewController {
    private WebView webView;
    private URL pendingURL;

    /**
     * The schemes this browser shows (http and https).
     */
    public static boolean isSupportedScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the link itself, so only http and
                // https pages load in it; a mailto link, for example, is not loaded.
                return !isSupportedScheme(request.getUrl().getScheme());
            }
        });
        setContentView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (pendingURL != null) {
            loadURL(pendingURL);
        }
    }

    public void loadURL(URL url) {
        if (webView == null) {
            // Without a view yet, only the latest URL is kept, and viewDidLoad loads it.
            pendingURL = url;
        } else if (url != null) {
            pendingURL = null;
            webView.loadUrl(url.toExternalForm());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void viewDidUnload() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.viewDidUnload();
    }
}
