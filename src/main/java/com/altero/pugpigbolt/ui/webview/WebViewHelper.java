/*
 * Sets up the app's WebViews and rewrites the URLs they load. configureWebView applies the page
 * settings, a user agent built from the system default plus an app string, forced-dark settings, a
 * chrome client and, optionally, a JavaScript bridge whose actions run only while the page URL
 * passes isBridgeSafeUrl. The system user agent and dark-mode support are probed once, held in
 * static fields and mirrored into shared preferences, so later launches can read them before
 * probing again. applyConfigUrlModificationsForUri adds configured query parameters and a
 * fragment, filling placeholders from auth data and the dark-mode setting.
 */
package com.altero.pugpigbolt.ui.webview;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.altero.pugpigaudio.util.AudioUtil;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

public class WebViewHelper {

    /**
     * Process-wide copy of the system WebView user agent, also stored in shared preferences; null
     * until first read or probed.
     */
    static String cachedDefaultUserAgent;
    /**
     * Set once validatedDefaultUserAgent has asked the system; after that it returns the cached
     * value while that value is non-null.
     */
    static boolean hasValidatedCachedDefaultUserAgent;
    /**
     * Boolean rather than boolean so that null means support has not been determined yet in this
     * process.
     */
    static Boolean cachedDarkModeSupport;

    public static String getUserAgent() {
        Context context = App.getContext();
        // Locale.US keeps the formatting independent of the device language; the brand falls back
        // to the manufacturer when it is null or empty.
        return String.format(Locale.US, "PugpigBolt %s (%s, Android %s) on %s (model %s)",
                "5.4.3",
                Build.BRAND != null && !Build.BRAND.isEmpty() ? Build.BRAND : Build.MANUFACTURER,
                Build.VERSION.RELEASE, context.getString(R.string.device_type), Build.MODEL
        );
    }

    /**
     * Configure settings for a Web View.
     *
     * @param fragment the fragment hosting the Web View
     * @param webView The Web View to configure
     * @param name The web view's name, which the chrome client puts in its console log lines
     * @param jsInterface Attach a JavaScript interface
     * @param multiWindow Implement support for multiple windows
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(Fragment fragment, WebView webView, String name, boolean jsInterface, boolean multiWindow) {

        Activity activity = fragment.getActivity();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Probing before getDefaultUserAgent makes the header use the current system value rather
        // than one persisted by an earlier launch.
        validatedDefaultUserAgent();

        // The final header is the system user agent, then " - ", then the app's own string.
        settings.setUserAgentString(getDefaultUserAgent() + " - " + getUserAgent());
        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setAllowFileAccess(true);
        // Fixing text zoom at 100 keeps the system font scale out of page rendering;
        // injectFontSize sets the root font size instead.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setOffscreenPreRaster(true);
        if (multiWindow) {
            settings.setSupportMultipleWindows(true);
        }

        // Refreshes cachedDarkModeSupport and its stored preference; the returned value is not
        // used here.
        validatedDarkModeIsFeasible();
        if (App.getConfig().darkModeIsAvailable()) {
            try {
                 // Web-theme-only darkening uses the page's own dark styles instead of
                 // algorithmically inverting colours.
                 WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
                // Reads the app's dark mode once, at configure time; nothing in this method
                // updates it later.
                if (AppUtils.isAppInDarkmode()) {
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
                } else {
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF);
                }
            } catch (Exception e) {
                // the installed WebView may not support forcing dark mode
            }
        }

        WebViewHelperWebChromeClient chromeClient = new WebViewHelperWebChromeClient(activity, webView, name);
        webView.setWebChromeClient(chromeClient);
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (App.getAdProvider() != null) {
            App.getAdProvider().registerWebAdView(webView);
        }
        if (jsInterface) {
            // The audio, tooltip and toast actions run on the main thread, and only while the page
            // shown is bridge-safe: the web view may have navigated away from its configured page.
            PugpigBridgeService jsBridge = new PugpigBridgeService() {

                @JavascriptInterface
                @Override
                public void openAudioPlayer() {
                    // Bridge methods are called on a background thread, so UI work and getUrl are
                    // posted to the main thread. This call does nothing unless the host activity
                    // is a TabContainerActivity.
                    if (activity instanceof TabContainerActivity) {
                        activity.runOnUiThread(() -> {
                            if (isBridgeSafeUrl(webView.getUrl())) {
                                ((TabContainerActivity)activity).navigate(NavGraphDirections.actionGlobalAudioPlayer());
                            }
                        });
                    }
                }

                @JavascriptInterface
                @Override
                public void playAudio(String payload) {
                    // activity is captured when configureWebView runs and is null if the fragment
                    // was not attached then.
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            if (isBridgeSafeUrl(webView.getUrl())) {
                                AudioUtil.handleAudioPayload(activity, JSONUtils.parse(payload));
                            }
                        });
                    }
                }

                @JavascriptInterface
                @Override
                public boolean providerAction(String actionRequest) {
                    // Runs directly on the bridge thread and hands its result back synchronously
                    // to the page's JavaScript.
                    return providerAction(webView, actionRequest);
                }

                @JavascriptInterface
                @Override
                public void showToolTip(String toolTipDataJson) {
                    // A null payload is ignored, and no main-thread task is posted.
                    if (toolTipDataJson != null) {
                        App.runOnMainThread(() -> {
                            if (isBridgeSafeUrl(webView.getUrl())) {
                                App.INSTANCE.tooltipManager.scheduleTip(toolTipDataJson, fragment, webView);
                            }
                        });
                    }
                }

                @JavascriptInterface
                @Override
                public void fireToast(String toastDataJson) {
                    if (toastDataJson != null && webView != null) {
                        App.runOnMainThread(() -> {
                            if (isBridgeSafeUrl(webView.getUrl())) {
                                App.INSTANCE.toastManager.showToastFromJson(toastDataJson);
                            }
                        });
                    }
                }
            };

            // Exposed to page scripts as window.pugpigBridgeService, for any page the view loads,
            // which is why each action rechecks the current URL.
            webView.addJavascriptInterface(jsBridge,"pugpigBridgeService");

        }
    }


    /**
     * True for any file: URL or an exact host match with the live domain or a secure domain. Null,
     * empty or unparseable input gives false. For example, a subdomain of the live domain passes
     * only if it is listed itself.
     */
    public static boolean isBridgeSafeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        return "file".equals(uri.getScheme()) || App.getConfig().liveDomain.equals(uri.getHost()) || App.getConfig().secureDomains.contains(uri.getHost());
    }

    /**
     * Resolves a placeholder key. A null or unrecognised key, a missing token and a missing
     * user-info entry all become "". For example, "userinfo.email" looks up "email" in the user
     * info.
     */
    private static String configSubstitutionValue(String key) {
        if (key != null) {
            if ("access_token".equals(key)) {
                String token = App.getAuth().activeThirdPartyToken();
                if (token != null) {
                    return token;
                } else {
                    return "";
                }
            } else if (key.startsWith("userinfo.")) {
                String infoKey = key.substring("userinfo.".length());
                String infoValue = App.getAuth().userInfo().get(infoKey);
                if (infoValue != null) {
                    return infoValue;
                } else {
                    return "";
                }
            } else if (key.equals("app.darkmode")) {
                // YES maps to "Dark" and NO to "Light"; any other mode, such as following the
                // system, maps to "System".
                switch (App.userDarkmodeSetting()) {
                    case MODE_NIGHT_YES:
                        return "Dark";
                    case MODE_NIGHT_NO:
                        return "Light";
                    default:
                        return "System";
                }
            }
        }
        return "";
    }

    /*
     * Appends the configured query parameters and fragment override for this URI,
     * with placeholders substituted.
     */
    public static Uri applyConfigUrlModificationsForUri(Uri uri) {
        HashMap<String, String> injectQueryParams = App.getConfig().getInjectedQueryParamsForUri(uri);
        final String fragmentOverride = App.getConfig().getFragmentOverrideForUri(uri);

        // With no parameters and no fragment configured, the same Uri instance is returned
        // unchanged.
        if (!injectQueryParams.isEmpty() || fragmentOverride != null) {
            Uri.Builder builder = uri.buildUpon();

            for (String injectKey : injectQueryParams.keySet()) {
                String injectValue = injectQueryParams.get(injectKey);
                // appendQueryParameter encodes the substituted value itself and adds to existing
                // parameters rather than replacing same-named ones.
                builder.appendQueryParameter(injectKey, StringUtils.stringWithSubstitutions(injectValue, WebViewHelper::configSubstitutionValue));
            }

            if (fragmentOverride != null) {
                // Only the substituted values are Uri.encode'd; the template text goes into the
                // fragment as already encoded.
                String modifiedFragment = StringUtils.stringWithSubstitutions(fragmentOverride, key -> Uri.encode(configSubstitutionValue(key)));
                // An empty result removes the fragment, rather than leaving a bare "#".
                if (modifiedFragment.isEmpty()) {
                    modifiedFragment = null;
                }
                builder.encodedFragment(modifiedFragment);
            }

            return builder.build();
        }
        return uri;
    }

    /**
     * Null is passed through as null, rather than being parsed.
     */
    public static String applyConfigUrlModificationsForUrl(String url) {
        if (url == null) {
            return null;
        }
        return applyConfigUrlModificationsForUri(Uri.parse(url)).toString();
    }

    /**
     * The first call in a process uses the stored flag if present, else probes; later calls return
     * the cached value without probing.
     */
    public static boolean darkModeIsFeasible() {
        if (cachedDarkModeSupport == null) {
            if (App.getSharedPreferences().contains("com.altero.bolt.darkmode_supported")) {
                cachedDarkModeSupport = App.getSharedPreferences().getBoolean("com.altero.bolt.darkmode_supported", false);
            } else {
                cachedDarkModeSupport = validatedDarkModeIsFeasible();
            }
        }
        return cachedDarkModeSupport;
    }

    private static boolean validatedDarkModeIsFeasible() {
        boolean darkModeSupport = false;
        try {
            // Both FORCE_DARK and FORCE_DARK_STRATEGY must be supported; any Throwable from the
            // check counts as unsupported.
            darkModeSupport = WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
                    && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY);
        } catch (Throwable ignore) {
        }
        // Preferences are written only on the first probe or when the result differs from the
        // cached value.
        if (cachedDarkModeSupport == null || darkModeSupport != cachedDarkModeSupport) {
            cachedDarkModeSupport = darkModeSupport;
            App.getSharedPreferences().edit().putBoolean("com.altero.bolt.darkmode_supported", darkModeSupport).apply();
        }
        return darkModeSupport;
    }

    /**
     * Checks memory first, then preferences, then the system. A stored null falls through to a
     * probe.
     */
    public static String getDefaultUserAgent() {
        if (cachedDefaultUserAgent == null) {
            if (App.getSharedPreferences().contains("com.altero.bolt.default_user_agent")) {
                cachedDefaultUserAgent = App.getSharedPreferences().getString("com.altero.bolt.default_user_agent", null);
            }
            if (cachedDefaultUserAgent == null) {
                cachedDefaultUserAgent = validatedDefaultUserAgent();
            }
        }
        return cachedDefaultUserAgent;
    }

    public static String validatedDefaultUserAgent() {
        // The system is asked at most once per process while a cached value exists.
        if (hasValidatedCachedDefaultUserAgent && cachedDefaultUserAgent != null) {
            return cachedDefaultUserAgent;
        }
        hasValidatedCachedDefaultUserAgent = true;
        // If getDefaultUserAgent throws, this fallback is cached and persisted like a real value.
        String defaultUa = "???";
        try {
            defaultUa = WebSettings.getDefaultUserAgent(App.getContext());
        } catch (Throwable ignore) {

        }
        // Writes preferences only when the value is new or has changed.
        if (cachedDefaultUserAgent == null || !cachedDefaultUserAgent.equals(defaultUa)) {
            cachedDefaultUserAgent = defaultUa;
            App.getSharedPreferences().edit().putString("com.altero.bolt.default_user_agent", defaultUa).apply();
        }
        return defaultUa;
    }

    public static void injectFontSize(WebView view, String url) {
        if (isBridgeSafeUrl(url)) {
            // %f of the font size, times 100 in JavaScript, with %% giving a literal '%'. For
            // example, 1.2 becomes "(1.200000*100) + '%'", which is 120%. It runs only on
            // bridge-safe URLs.
            view.evaluateJavascript(String.format(Locale.US, "document.documentElement.style.fontSize = (%f*100) + '%%';", App.activeFontSize()), null);
        }
    }
}
