/*
 * Shows one URL in a themed web view screen. onCreateView reads the navigation arguments, layering
 * any saved state over them, then themes the toolbar and background. With an activity present it
 * also configures the web view and its client, loads the URL and sets inset padding. Receivers for
 * keystore writes and text-size changes and an auth-change listener let outside events update the
 * live page. onResume sets analytics and bar colours and tells the page when the notification
 * status has changed. onDestroyView removes those registrations and destroys the web view;
 * callbacks read the binding field and do nothing once it is null.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.FragmentWebContentBinding;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

public class WebContentFragment extends Fragment {

    /**
     * Null before onCreateView and after onDestroyView; the broadcast and auth callbacks copy it
     * to a local and skip their work when it is null.
     */
    private FragmentWebContentBinding binding = null;
    private LoadingErrorViewHelper errorViewHelper;
    private AppBroadcastReceiver keyStoreReceiver;
    private AppBroadcastReceiver textSizeReceiver;
    /**
     * Notification status last seen by onResume; null until the first resume, so that resume only
     * records the value and sends the page nothing.
     */
    private Boolean pushNotificationEnabled = null;

    /**
     * Main-frame URL whose load last failed; set in onReceivedError and cleared on every page
     * commit, it keeps the error view up when that same URL commits.
     */
    private String lastFailingUrl;
    private String analyticsScreenName;
    /**
     * Kept from onCreateView so onResume can colour the status bar with it.
     */
    private int toolbarBackgroundColor;
    /**
     * Used for the web view parent, the error view and, in onResume, the navigation bar.
     */
    private int backgroundColor;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_web_content, viewGroup, false);

        // Falls back to an empty bundle when there are no arguments; putAll overwrites matching
        // keys, so a saved value replaces the original argument of the same key.
        Bundle arguments = (getArguments() != null) ? getArguments() : new Bundle();
        if (savedInstanceState != null) {
            arguments.putAll(savedInstanceState);
        }
        final WebContentFragmentArgs args = WebContentFragmentArgs.fromBundle(arguments);

        // Setup analytics
        analyticsScreenName = args.getAnalyticsScreenName();

        final String source = args.getSource();
        final boolean isUnmanaged = args.getIsUnmanaged();
        // Parsed once here; its string form is taken again later for loading and for the bridge
        // check.
        final Uri targetUri = Uri.parse(args.getTargetUri());
        final String title = args.getTitle();

        // Apply the toolbar and background theming from the arguments
        final int toolbarTint = args.getToolbarTintColour().resolvedColor();
        toolbarBackgroundColor = args.getToolbarBackgroundColour().resolvedColor();
        backgroundColor = args.getBackgroundColour().resolvedColor();
        // The toolbar font is looked up by name in the app theme; the resolved Typeface is passed
        // with the title.
        final Typeface toolbarFont = App.getTheme().fontByName(args.getToolbarFont());

        MaterialToolbarExtKt.setTitle(binding.toolbar, title, toolbarFont);
        MaterialToolbarExtKt.setUpWithNavController(binding.toolbar,
            FragmentKt.findNavController(this));
        MaterialToolbarExtKt.setTint(binding.toolbar, toolbarTint);
        MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, toolbarBackgroundColor);

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, activity);
        }

        // The parent gets the page background so no other colour shows while the page loads or
        // while the web view is hidden.
        binding.webviewParent.setBackgroundColor(backgroundColor);

        errorViewHelper = new LoadingErrorViewHelper(
                binding.webContentError,
                StringUtils.getLocalisableString(R.string.webview_loading_error_title),
                StringUtils.getLocalisableString(R.string.webview_loading_error_retry));
        // The error view uses the same background, so swapping between it and the web view does
        // not change the screen colour.
        errorViewHelper.errorView.setBackgroundColor(backgroundColor);
        // Retry reloads the current page; onPageCommitVisible then reveals the web view unless
        // that URL fails again.
        errorViewHelper.retryButton.setOnClickListener(v -> binding.webview.reload());

        if (activity != null) {
            // Support broadcast for update keystore
            if (!isUnmanaged) {
                // Only non-unmanaged targets get keystore updates. Each KeyStoreWritten broadcast
                // sends the bundle's "Key" string into the page through the bridge service.
                this.keyStoreReceiver = AppBroadcastReceiver.register(
                        App.getContext(),
                        AppBroadcastReceiver.Action.KeyStoreWritten,
                        (bundle) -> {
                            FragmentWebContentBinding binding = this.binding;
                            if (binding != null) {
                                PugpigBridgeService.postKeystoreUpdate(binding.webview, bundle.getString("Key"));
                            }
                        }
                );
            }

            final String targetUrl = targetUri.toString();

            // The bridge is enabled only when the target is not unmanaged and its URL passes
            // WebViewHelper.isBridgeSafeUrl; both conditions must hold.
            WebViewHelper.configureWebView(
                this,
                binding.webview,
                analyticsScreenName,
                !isUnmanaged && WebViewHelper.isBridgeSafeUrl(targetUrl),
                false);

            binding.webview.setWebViewClient(new WebViewHelperClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the web view load every navigation of an unmanaged page
                    // itself, bypassing the standard deep-link handling below.
                    if (isUnmanaged) return false;

                    App.DeepLinkSource deepLinkSource = new App.DeepLinkSource(source);
                    return standardShouldOverrideUrlLoading(getActivity(), view, request, deepLinkSource);
                }

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    super.onPageCommitVisible(view, url);
                    // Font size is injected here and again in onPageFinished, so the page gets the
                    // current size as soon as it is visible and again when loading ends.
                    WebViewHelper.injectFontSize(view, url);

                    // Reveal the web view unless this URL is the one that just failed
                    if (!url.equals(lastFailingUrl)) {
                        errorViewHelper.hide();
                        binding.webview.setVisibility(View.VISIBLE);
                    }
                    lastFailingUrl = null;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    WebViewHelper.injectFontSize(view, url);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame failures hide the page; a failed image or script leaves the
                    // web view as it is.
                    if (request.isForMainFrame()) {
                        lastFailingUrl = request.getUrl().toString();
                        binding.webview.setVisibility(View.GONE);
                        // When the device reports no connection, a localised offline message
                        // replaces the web view's own error description.
                        String message = App.getDevice().isConnected()
                                ? error.getDescription().toString()
                                : StringUtils.getLocalisableString(R.string.not_online_message);
                        errorViewHelper.displayError(message, true);
                    }
                }
            });

            // The URL gets the app's config-driven changes before loading, so the loaded address
            // can differ from targetUrl.
            binding.webview.loadBoltUrl(WebViewHelper.applyConfigUrlModificationsForUrl(targetUrl));

            ViewCompat.setOnApplyWindowInsetsListener(
                binding.webcontainer,
                (v, windowInsets) -> {
                    // Left, right and bottom padding come from the system bars and cutout; top
                    // stays 0 because the toolbar applies its own edge-to-edge padding.
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    binding.webcontainer.setPadding(
                        insets.left,
                        0,
                        insets.right,
                        TabContainerActivity.requiredBottomInset(getActivity(), insets.bottom));

                    // The insets are returned unconsumed, so child views still receive them.
                    return windowInsets;
                }
            );
        }

        // Registered even without an activity; on each text-size change the new size is injected
        // into whatever URL the web view currently holds.
        textSizeReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TextSizeChanged, (bundle) -> {
            FragmentWebContentBinding binding = this.binding;
            if (binding != null) {
                WebViewHelper.injectFontSize(binding.webview, binding.webview.getUrl());
            }
        });

        // Keyed by hashCode, the same key onDestroyView removes. On any auth change the page gets
        // updated authorisation and issue authorisation status scripts.
        App.getAuth().addOnAuthChanged(hashCode(), (authState) -> {
            final FragmentWebContentBinding binding = this.binding;
            if (binding == null) return;

            binding.webview.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("authorisationStatus"), null);
            binding.webview.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("issueAuthorisationStatus"), null);
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = getActivity();
        // An empty screen name skips the analytics call and the bar theming as well.
        if ((activity != null) && !TextUtils.isEmpty(analyticsScreenName)) {
            App.getAnalytics().setScreen(analyticsScreenName);
            ThemeUtils.themeStatusBar(
                    getActivity().getWindow(),
                    toolbarBackgroundColor);

            // Theme the navigation bar when the tab bar isn't showing
            if (!TabContainerActivity.isTabBarVisible(getActivity()))
                ThemeUtils.themeNavigationBar(getActivity().getWindow(),
                    backgroundColor,
                    true);
        }

        final boolean remoteNotificationStatus = PugpigBridgeService.remoteNotificationStatus();
        // Example: the first resume sees null and records true; a later resume with true returns
        // here; one with false continues, updates the page and records false.
        if ((pushNotificationEnabled != null) && (pushNotificationEnabled == remoteNotificationStatus)) return;

        if (pushNotificationEnabled != null) {
            binding.webview.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("remoteNotificationStatus"), null);
        }
        pushNotificationEnabled = remoteNotificationStatus;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each receiver is unregistered once and its field set to null, so a repeated teardown
        // does not unregister it again.
        if (keyStoreReceiver != null) {
            keyStoreReceiver.unregister();
            keyStoreReceiver = null;
        }
        if (textSizeReceiver != null) {
            textSizeReceiver.unregister();
            textSizeReceiver = null;
        }
        if (binding != null) {
            // Detach the web view from its parent before destroying it
            final ViewParent parent = binding.webview.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(binding.webview);
            }

            binding.webview.destroy();
            binding = null;
        }
        // Cleared with the view; onCreateView sets it again from the arguments.
        analyticsScreenName = null;
        // Removes the auth listener added in onCreateView under the same hashCode key.
        App.getAuth().removeOnAuthChanged(hashCode());
    }
}
