/*
 * Hosts one configured web tab in a WebView with a themed toolbar, an error panel and optional
 * pull-to-refresh. The static create and direction builders turn a tab config (and for direction a
 * deep link) into navigation arguments, which onCreate parses into args before any view is built.
 * onCreate also registers broadcast and auth listeners that push updates into the page, and
 * onBindView inflates the binding once and starts the first load. Managed tabs route link clicks
 * through the app's standard handler and receive keystore and auth updates. Unmanaged tabs browse
 * freely and use back presses for web history. onDestroy unregisters every listener and clears
 * binding and args, which is why most callbacks check those fields for null.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.databinding.FragmentWebviewBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.tabs.BottomNavDelegate;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.nio.charset.Charset;
import java.util.List;

public class WebViewFragment extends Fragment implements BottomNavDelegate {

    /**
     * Kept from first inflation until onDestroy rather than cleared per view, so the same WebView
     * and its page survive view recreation.
     */
    private FragmentWebviewBinding binding;
    private LoadingErrorViewHelper errorViewHelper;
    /**
     * Main-frame URL of the most recent load error, used so that a later commit of that same URL
     * does not hide the error panel.
     */
    private String lastFailingUrl;
    private WebViewFragmentArgs args;
    /**
     * Each receiver registered here must be unregistered in onDestroy; they are held only so that
     * can happen.
     */
    private AppBroadcastReceiver keyStoreReceiver, timelineSetReceiver, textSizeReceiver;

    public static Pair<Integer, Bundle> create(@NonNull BoltConfig.CustomTab tab) {
        // Tabs built here are always roots, so the toolbar gets no up button; the unmanaged flag
        // comes straight from the tab type.
        WebViewFragmentArgs args = new WebViewFragmentArgs.Builder(tab.name, tab.getUrl(), isScrollable(tab))
                .setIsRoot(true)
                .setIsUnmanaged(tab.type == BoltConfig.TabType.unmanaged_webview).build();
        return new Pair<>(R.id.web_view_fragment, args.toBundle());
    }

    /**
     * Constructs a navigation direction for a WebView fragment. For unmanaged tabs the target URL
     * may be given base64 encoded as the third path segment of the deep link; otherwise the tab's
     * configured URL is used.
     */
    public static NavDirections direction(BoltConfig.CustomTab tab, @NonNull Uri deepLinkUri, boolean isRoot) {
        Uri urlUri = null;

        if (tab.type == BoltConfig.TabType.unmanaged_webview) {
            List<String> pathSegments = deepLinkUri.getPathSegments();
            // Only a deep link with exactly three path segments carries an encoded URL; any other
            // shape keeps urlUri null and falls through to the configured URL.
            if (pathSegments.size() == 3) {
                try {
                    byte[] decoded = Base64.decode(pathSegments.get(2), Base64.DEFAULT);
                    urlUri = Uri.parse(new String(decoded, Charset.defaultCharset()));
                } catch (IllegalArgumentException e) {
                    // Will fall back to using the config url
                    urlUri = null;
                }
            }
        }
        if (urlUri == null) {
            urlUri = Uri.parse(tab.getUrl());
        }

        // A deep link query replaces the target's whole query rather than merging with it, so a
        // configured URL with its own query loses it when the link has one.
        String query = deepLinkUri.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            urlUri = urlUri.buildUpon().encodedQuery(query).build();
        }
        return WebViewFragmentDirections.actionGlobalWebView(tab.name, urlUri.toString(), isScrollable(tab))
                .setIsRoot(isRoot);
    }

    private static boolean isScrollable(BoltConfig.CustomTab tab) {
        // Reads the disable_scrolling parameter, yielding true when the tab does not set it; the
        // result is passed as the scroll argument of both builders.
        return !tab.parameters.optBoolean("disable_scrolling", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is copied over the original arguments, so any key present in both takes its
        // saved value before args is rebuilt.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        if (savedInstanceState != null) {
            arguments.putAll(savedInstanceState);
        }
        args = WebViewFragmentArgs.fromBundle(arguments);
        // Registered for every tab type, unlike the keystore receiver below; it re-injects the
        // font size into whatever page is currently shown.
        textSizeReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TextSizeChanged, bundle -> {
            if (binding != null) {
                WebViewHelper.injectFontSize(binding.webview, binding.webview.getUrl());
            }
        });

        if (!args.getIsUnmanaged()) {
            keyStoreReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.KeyStoreWritten, bundle -> {
                if (binding != null) PugpigBridgeService.postKeystoreUpdate(binding.webview, bundle.getString("Key"));
            });

            // The fragment's hash code is the listener key, and onDestroy removes the listener
            // with the same key, so both calls must keep using it.
            App.getAuth().addOnAuthChanged(this.hashCode(), s -> {
                if (binding != null && args != null) {
                    binding.webview.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("authorisationStatus"), null);
                    binding.webview.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("issueAuthorisationStatus"), null);
                    // After the status scripts run, the tab reloads its configured URL only when
                    // the web view is showing some other page, so an auth change does not reload a
                    // page that is already on that URL.
                    final String url = WebViewHelper.applyConfigUrlModificationsForUrl(args.getUrl());
                    if (!url.equals(binding.webview.getUrl())) {
                        binding.webview.loadBoltUrl(url);
                    }
                }
            });
        } else {
            // For unmanaged tabs, back walks the WebView history first and only leaves the tab
            // once there is no history left.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (binding != null && binding.webview.canGoBack()) {
                        binding.webview.goBack();
                    } else {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Disabling this callback before re-dispatching lets the dispatcher
                            // reach the next handler instead of calling back into this one; it is
                            // re-enabled so later presses are caught again.
                            setEnabled(false);
                            activity.getOnBackPressedDispatcher().onBackPressed();
                            setEnabled(true);
                        }
                    }
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first page load happen only once per fragment instance; later calls
        // return the retained root.
        if (binding == null) {
            onBindView(inflater, container);
        }
        return binding.getRoot();
    }

    private void onBindView(@NonNull LayoutInflater inflater, ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_webview, container, false);
        binding.setTheme(App.getTheme());

        MaterialToolbarExtKt.setTint(binding.toolbar, App.getTheme().getCustom_web_toolbar_tintColour());
        MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, App.getTheme().getCustom_web_toolbar_backgroundColour());
        // The up button is shown only for non-root destinations, or when args is missing.
        MaterialToolbarExtKt.setUpWithNavController(binding.toolbar, FragmentKt.findNavController(this), args == null || !args.getIsRoot());
        MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, requireContext());

        BoltConfig.CustomTab tab = App.getConfig().tab(args.getName());
        if (tab != null) {
            MaterialToolbarExtKt.setCustomTab(binding.toolbar, tab);
            applyToolbarImage();
        }

        // Reapplies the toolbar title mode whenever the timeline set changes; this registration
        // sits in onBindView, so it runs once per binding.
        timelineSetReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TimelineSetChanged, bundle -> applyToolbarImage());

        MaterialToolbarExtKt.applyStatusShimIfNeeded(binding.toolbar, binding.toolbarStatusShim, App.getTheme().getCustom_web_toolbar_backgroundColour());

        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            // Pad the web content for system bars and cutouts; the top is left to the toolbar.
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // The bottom padding is passed through TabContainerActivity.requiredBottomInset
            // instead of using the raw inset.
            binding.webContentContainer.setPadding(bars.left, 0, bars.right, TabContainerActivity.requiredBottomInset(getActivity(), bars.bottom));
            return windowInsets;
        });


        errorViewHelper = new LoadingErrorViewHelper(binding.webviewError,
            StringUtils.getLocalisableString(R.string.webview_loading_error_title),
            StringUtils.getLocalisableString(R.string.webview_loading_error_retry));
        errorViewHelper.errorView.setBackgroundColor(App.getTheme().getSettings_backgroundColour());
        // Retry reloads the current page rather than the configured URL.
        errorViewHelper.retryButton.setOnClickListener(v -> binding.webview.reload());

        boolean unmanaged = args.getIsUnmanaged();

        // Pull-to-refresh is enabled only when the tab is unmanaged and the config allows
        // unmanaged gestures; every other tab has the swipe layout turned off.
        boolean pullToRefresh = unmanaged && App.getConfig().allowUnmanagedGestures;
        binding.swipeRefresh.setEnabled(pullToRefresh);
        if (pullToRefresh) {
            binding.swipeRefresh.setColorSchemeColors(App.getTheme().getCustom_web_toolbar_tintColour());
            binding.swipeRefresh.setOnRefreshListener(() -> {
                AppUtils.vibrate();
                binding.webview.reload();
            });
            binding.webview.setAttachedSwipeRefreshLayout(binding.swipeRefresh);
        }

        // The bridge is attached for a safe configured URL; its actions check the page shown when called.
        WebViewHelper.configureWebView(this, binding.webview, "tab_" + args.getName(), WebViewHelper.isBridgeSafeUrl(args.getUrl()), true);
        binding.webview.setWebViewClient(new WebViewHelperClient() {
            @Override
            public void onPageCommitVisible(WebView view,String url) {
                super.onPageCommitVisible(view, url);
                WebViewHelper.injectFontSize(view, url);
                // A commit of the URL that just failed keeps the error panel up; any other page
                // hides it, and the failure marker is cleared in both cases.
                if (!url.equals(lastFailingUrl)) {
                    errorViewHelper.hide();
                }
                lastFailingUrl = null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewHelper.injectFontSize(view, url);
                if (binding != null) {
                    // The first finished load shows the swipe layout and WebView and removes the
                    // progress indicator; later loads skip this.
                    if (binding.webview.getVisibility() != View.VISIBLE) {
                        binding.swipeRefresh.setVisibility(View.VISIBLE);
                        binding.webview.setVisibility(View.VISIBLE);
                        binding.webviewprogress.setVisibility(View.GONE);
                    }
                    if (binding.swipeRefresh.isRefreshing()) {
                        binding.swipeRefresh.setRefreshing(false);
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for sub-resources such as images are ignored; only a failed main-frame
                // load shows the error panel.
                if (request.isForMainFrame() ) {
                    lastFailingUrl = request.getUrl().toString();

                    // When offline, the localised offline message replaces the WebView's own error
                    // description.
                    String message = App.getDevice().isConnected() ? error.getDescription().toString() : StringUtils.getLocalisableString(R.string.not_online_message);
                    errorViewHelper.displayError(message, true, false);
                    if (binding != null && binding.swipeRefresh.isRefreshing()) {
                        binding.swipeRefresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every link itself, so unmanaged tabs never
                // use the app's deep link handling.
                if (unmanaged) {
                    return false;
                }

                return WebViewHelperClient.standardShouldOverrideUrlLoading(getActivity(), view, request, new App.DeepLinkSource("Tab"));
            }
        });
        // Initial load of the configured URL after the config URL modifications are applied; auth
        // changes and reselecting an unmanaged tab load this same modified URL.
        binding.webview.loadBoltUrl(WebViewHelper.applyConfigUrlModificationsForUrl(args.getUrl()));
    }

    private void applyToolbarImage() {
        // Called from onBindView and from the timeline broadcast, which can arrive after onDestroy
        // has cleared these fields.
        if (binding != null && args != null) {
            BoltConfig.CustomTab tab = App.getConfig().tab(args.getName());
            if (tab != null && !tab.toolbarHidden) {
                BoltTheme.ToolbarTitleMode toolbarMode = App.getTheme().tab_toolbar_titleModes.get(tab.name);
                // Tabs with no title mode in the theme fall back to the text mode.
                if (toolbarMode == null) toolbarMode = BoltTheme.ToolbarTitleMode.text;
                ThemeUtils.applyToolbarTitleMode(toolbarMode, binding.toolbarCustomView,
                    binding.toolbar, App.getTheme().getToolbarImage(),
                    StringUtils.getNamedLocalisableString(String.format("screen_title_%s", tab.name)),
                    App.getTheme().getCustom_web_toolbar_titleFont());

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (args != null) {
            // Screen names are the tab name under /t/, so a tab named news reports /t/news.
            App.getAnalytics().setScreen("/t/" + args.getName());
        }
    }

    private void scrollToTop() {
        if (binding != null) {
            binding.webview.scrollTo(0, 0);
        }
    }

    @Override
    public void onReselected() {
        // Reselecting an unmanaged tab that is already scrolled to the top reloads its root URL.
        if (binding != null && args != null && args.getIsUnmanaged() && binding.webview.getScrollY() == 0) {
            binding.webview.loadBoltUrl(WebViewHelper.applyConfigUrlModificationsForUrl((args.getUrl())));
        } else {
            scrollToTop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ThemeUtils.themeStatusBar(requireActivity().getWindow(), App.getTheme().getCustom_web_toolbar_backgroundColour());

        if (args == null) return;
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getName());
        if (tab != null && binding != null) {
            // Tips are scheduled 500 ms later and binding is checked again inside the task,
            // because the fragment may be destroyed during the delay.
            App.runDelayedOnMainThread(() -> {
                if (binding != null) MaterialToolbarExtKt.scheduleTips(binding.toolbar, tab, this);
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the refresh listener, whose lambda holds the binding, before the binding reference
        // is released.
        if (binding != null) binding.swipeRefresh.setOnRefreshListener(null);
        if (keyStoreReceiver != null) {
            keyStoreReceiver.unregister();
            keyStoreReceiver = null;
        }
        if (timelineSetReceiver != null) {
            timelineSetReceiver.unregister();
            timelineSetReceiver = null;
        }
        if (textSizeReceiver != null) {
            textSizeReceiver.unregister();
            textSizeReceiver = null;
        }

        // Uses the same hash-code key passed to addOnAuthChanged in onCreate.
        App.getAuth().removeOnAuthChanged(this.hashCode());
        // Clearing these turns any late broadcast, auth or delayed callback into a no-op through
        // its null checks.
        binding = null;
        args = null;
    }
}
