package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.HttpUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;
import okhttp3.Response;

public class WebViewHelperClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        onWebViewReceivedError(view, request, error.getErrorCode(), error.getDescription().toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request != null && errorResponse != null && request.getUrl() != null) {
            onWebViewReceivedError(view, request, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
        }
    }

    /**
     * Serves plain GET requests to the live domain through the app's downloader.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri requestUrl = request.getUrl();
        if (requestUrl != null && App.getConfig().liveDomain.equals(requestUrl.getHost())) {
            if (requestUrl.getQuery() == null && "GET".equals(request.getMethod()) && !hasRangeHeader(request)) {
                CountDownLatch latch = new CountDownLatch(1);
                AtomicReference<Response> responseAtomicReference = new AtomicReference<>();
                AtomicReference<Throwable> exceptionAtomicReference = new AtomicReference<>();
                App.getDownloader().download(requestUrl.toString(),
                        Headers.of(request.getRequestHeaders()),
                        CachePolicy.HTTP_STANDARD_STALE_FALLBACK,
                        new Timeout(2L),
                        (response, error) -> {
                            responseAtomicReference.set(response);
                            exceptionAtomicReference.set(error);
                            latch.countDown();
                        });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    return null;
                }
                Response response = responseAtomicReference.get();
                if (response == null) {
                    return null;
                }
                HashMap<String, String> headers = new HashMap<>();
                String contentType = "";
                for (String headerKey : response.headers().names()) {
                    if (headerKey == null ||
                            headerKey.equalsIgnoreCase("cache-control") ||
                            (headerKey.equalsIgnoreCase("transfer-encoding") && "chunked".equals(response.header(headerKey)))) {
                        continue;
                    }
                    if (headerKey.equalsIgnoreCase("content-type")) {
                        contentType = response.header(headerKey);
                    }
                    headers.put(headerKey, response.header(headerKey));
                }
                // force no-cache
                // caching is handled (including using cache on errors) by okhttp/http cache layer
                headers.put("Cache-Control", "no-cache, no-store, must-revalidate");

                String reason = response.message();
                // Android requires the reason to not be empty!
                if (TextUtils.isEmpty(reason)) {
                    reason = HttpUtils.httpStatusFromCode(response.code());
                }

                return new WebResourceResponse(contentType, null, response.code(), reason, headers, response.body().byteStream());
            }
        }
        return null;
    }
    private static boolean hasRangeHeader(WebResourceRequest request) {
        for (String headerKey : request.getRequestHeaders().keySet()) {
            if ("Range".equalsIgnoreCase(headerKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Override url loading for main frame requests that are forced external or user initiated.
     * @param activity The current activity
     * @param view The web view that did the request
     * @param request The http request
     * @param source the deep link source
     * @return true if the URL was launched, false otherwise
     */
    static public boolean standardShouldOverrideUrlLoading(Activity activity, WebView view, WebResourceRequest request, App.DeepLinkSource source) {
        Uri url = request.getUrl();
        if (request.isForMainFrame() && url != null) {
            String urlStr = url.toString();
            if (App.getConfig().isForcedExternalUrl(urlStr) || request.hasGesture()) {
                return WebViewHelperClient.launchUrl(activity, view, urlStr, source);
            }
        }
        return false;
    }

    /**
     * @param activity The current activity
     * @param view The current WebView, or null if not supplied. If set, any relative URLs in url will be relative to this view.
     * @param url A string representation of a URL (not URI)
     * @param source the deep link source
     * @return True if URL was launched.
     */
    static public boolean launchUrl(Activity activity, WebView view, String url, App.DeepLinkSource source) {
        if (activity == null || url == null) {
            return false;
        }

        String expandedUrl = url;
        boolean shouldFixRelativeUrl = App.getConfig().isForcedExternalUrl(expandedUrl);

        // forced external links are resolved relative to the page that opened them
        if (shouldFixRelativeUrl) {
            URL parsedUrl;
            if (view != null) {
                parsedUrl = URLUtils.URLWithString(url, URLUtils.URLWithString(view.getUrl()));
            } else {
                parsedUrl = URLUtils.URLWithString(url);
            }
            if (parsedUrl != null) {
                expandedUrl = parsedUrl.toExternalForm();
            }
        }
        return App.handleDeepLink(activity, Uri.parse(expandedUrl), source);
    }

    public void onWebViewReceivedError(WebView view, WebResourceRequest request, int errorCode, String message) { }
}
