package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;

/**
 * The chrome client of the app's web views. Page console output goes to the app log under the
 * web view's name; a page's full-screen video covers the activity until it ends; a new window the
 * page opens (target=_blank, window.open) is routed as a link through WebViewHelperClient.launchUrl
 * instead of opening a second web view.
 */
public class WebViewHelperWebChromeClient extends WebChromeClient {
    @Nullable private final Activity activity;
    private final WebView webView;
    private final String name;

    @Nullable private View customView;
    @Nullable private CustomViewCallback customViewCallback;
    private int orientationBeforeFullScreen;

    public WebViewHelperWebChromeClient(@Nullable Activity activity, WebView webView, String name) {
        this.activity = activity;
        this.webView = webView;
        this.name = name;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        App.getLog().d("WebView %s console %s: %s (%s:%d)", name, consoleMessage.messageLevel(),
                consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (activity == null) {
            return false;
        }
        // The new window's first navigation is caught and handed on as a link; the window itself
        // is never shown.
        WebView target = new WebView(view.getContext());
        target.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView newWindow, WebResourceRequest request) {
                WebViewHelperClient.launchUrl(activity, webView, request.getUrl().toString(), new App.DeepLinkSource("WebView"));
                newWindow.destroy();
                return true;
            }
        });
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(target);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (activity == null || customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        orientationBeforeFullScreen = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (activity == null || customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        activity.setRequestedOrientation(orientationBeforeFullScreen);
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
