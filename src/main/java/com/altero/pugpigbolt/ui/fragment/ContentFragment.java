/*
 * One page of the story reader: a story (or a two-page PDF spread, or a bare URL) shown by a
 * ContentView. PDF pages use ContentPdfLayout (layout view_content_pdf); web stories use the
 * WebView page below. A story the paywall manager locks shows the manager's paywall fragment
 * instead. When the page becomes visible it counts towards the meter (PaywallManager.read), shows
 * the manager's banner, is marked read, and reports its screen.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentContentBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.ui.util.LoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.ContentView;
import com.altero.pugpigbolt.ui.views.ContentViewDelegate;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.viewmodel.ScrollPosition;

import java.time.Duration;
import java.time.Instant;

/**
 * A reader page that chooses in onCreateView between the paywall and a content view, swaps between
 * them when the sign-in state changes, and serves as the ContentViewDelegate that its content view
 * calls back into for the app bar, readiness and the parent reader.
 */
public class ContentFragment extends Fragment implements ContentViewDelegate {

    /**
     * Argument keys. The two stories travel as their toString strings and are rebuilt with new
     * Story(json) in onCreate, while sourceScreen and url are read back unchanged.
     */
    static final String ARG_SOURCE_SCREEN = "sourceScreen";
    static final String ARG_FEED_ID = "feedId";
    static final String ARG_STORY = "story";
    static final String ARG_RIGHT_STORY = "rightStory";
    static final String ARG_URL = "url";

    private FragmentContentBinding binding;
    private ContentView contentView;
    private LoadingMaskHelper loadingMaskHelper;
    private Story story, rightStory;
    private String url, sourceScreen;
    /**
     * The last visibility seen by onVisibilityChanged, so a repeated report of the same state does
     * nothing and onBecameVisible runs once per change to visible.
     */
    private boolean visible = false;
    /**
     * Records which of paywall or content is currently shown; onAuthChanged compares it with the
     * fresh lock state to decide whether to swap.
     */
    private boolean showsPaywall = false;

    /**
     * A null story or right story is stored as a null string, which onCreate reads back as no
     * story; feedId goes into the arguments unchanged.
     */
    public static ContentFragment newInstance(String sourceScreen, @Nullable String feedId, @Nullable Story story,
                                              @Nullable Story rightStory, @Nullable String url) {
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE_SCREEN, sourceScreen);
        args.putString(ARG_FEED_ID, feedId);
        args.putString(ARG_STORY, story != null ? story.toString() : null);
        args.putString(ARG_RIGHT_STORY, rightStory != null ? rightStory.toString() : null);
        args.putString(ARG_URL, url);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment has no arguments, so it must be created
        // through newInstance or given an equivalent bundle.
        Bundle args = requireArguments();
        String json = args.getString(ARG_STORY);
        String rightJson = args.getString(ARG_RIGHT_STORY);
        // TextUtils.isEmpty covers both null and the empty string, so either one means no story.
        story = !TextUtils.isEmpty(json) ? new Story(json) : null;
        rightStory = !TextUtils.isEmpty(rightJson) ? new Story(rightJson) : null;
        url = args.getString(ARG_URL);
        sourceScreen = args.getString(ARG_SOURCE_SCREEN);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_content, container, false);
        binding.setTheme(App.getTheme());
        loadingMaskHelper = new LoadingMaskHelper(binding.loadingMask);

        // Only a single story is checked against the paywall; a two-page spread or a URL-only page
        // always goes straight to content.
        if (story != null && rightStory == null && App.getPaywallManager().isLocked(story)) {
            showPaywall();
        } else {
            showContent(inflater);
        }
        // The listener is keyed by this fragment's hashCode, the same key onDestroyView removes,
        // so one registration is added for each view creation and dropped with that view.
        App.getAuth().addOnAuthChanged(hashCode(), s -> onAuthChanged());
        return binding.getRoot();
    }

    private void showPaywall() {
        showsPaywall = true;
        loadingMaskHelper.hide();
        // If the child fragment manager already holds a paywall fragment in the container, for
        // example after a swap back from content or restored state, that fragment is shown again
        // rather than a second one being added.
        if (getChildFragmentManager().findFragmentById(binding.paywallContainer.getId()) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(binding.paywallContainer.getId(), App.getPaywallManager().getFragment(story))
                    .commit();
        }
        binding.paywallContainer.setVisibility(View.VISIBLE);
    }

    private void showContent(LayoutInflater inflater) {
        showsPaywall = false;
        binding.paywallContainer.setVisibility(View.GONE);
        // The mask stays up until the content view reports readiness through onContentReady.
        loadingMaskHelper.show();
        // The PDF layout is chosen only when the left-hand story has a non-empty PDF URL;
        // everything else, including a URL-only page, uses the web page.
        boolean pdf = story != null && !TextUtils.isEmpty(story.getPdfUrl());
        if (pdf) {
            // Inflated without attaching and added by hand below; the layout's root view must
            // implement ContentView for this cast to hold.
            contentView = (ContentView) inflater.inflate(R.layout.view_content_pdf, binding.contentContainer, false);
        } else {
            contentView = new ContentWebLayout(requireContext());
        }
        binding.contentContainer.addView((View) contentView);
        // The delegate is set before any URL is given, so readiness and app bar callbacks from the
        // first load reach this fragment.
        contentView.setDelegate(this);
        contentView.setPaywallType(App.getConfig().paywall != null ? App.getConfig().paywall.type : null);
        // A spread always loads the two PDF URLs; a single story loads its PDF URL when it has
        // one, otherwise its absolute web URL.
        if (rightStory != null) {
            contentView.setSpreadStories(story, rightStory);
            contentView.setSpreadContentUrls(story.getPdfUrl(), rightStory.getPdfUrl());
        } else if (story != null) {
            contentView.setStory(story);
            contentView.setContentUrl(pdf ? story.getPdfUrl() : story.getAbsoluteUrl(), false);
        } else if (url != null) {
            contentView.setContentUrl(url, false);
        }
    }

    private void onAuthChanged() {
        // Auth changes can arrive while there is no view, and without a binding there is nothing
        // to swap or refresh.
        if (binding == null) return;
        // A story unlocked (or locked) by the change swaps between paywall and content.
        if (story != null && rightStory == null) {
            boolean locked = App.getPaywallManager().isLocked(story);
            if (locked != showsPaywall) {
                // The old content view is detached and destroyed before the new state is built, so
                // a swap never leaves two views in the container. Example: when the user signs in
                // on a locked story, showsPaywall is true and locked is now false, so the paywall
                // container is hidden and a fresh content view loads the story.
                binding.contentContainer.removeAllViews();
                if (contentView != null) {
                    contentView.onDestroy();
                    contentView = null;
                }
                if (locked) showPaywall(); else showContent(getLayoutInflater());
                return;
            }
        }
        // When the lock state is unchanged, the content view handles the change itself; the web
        // page reloads.
        if (contentView != null) contentView.onAuthChanged();
    }

    /** Called by the reader as the page scrolls in and out of view. */
    public void onVisibilityChanged(boolean visible) {
        // Duplicate reports are ignored. onResume also reports visible, so a page the reader has
        // already marked visible does not count towards the meter twice.
        if (this.visible == visible) return;
        this.visible = visible;
        if (contentView != null) contentView.onVisibilityChanged(visible);
        if (visible) onBecameVisible();
    }

    /**
     * URL-only pages just report their screen, and paywalled pages report that the paywall was
     * displayed. Only readable stories are metered, given a banner and marked read.
     */
    private void onBecameVisible() {
        if (story == null) {
            App.getAnalytics().setScreen(sourceScreen != null ? sourceScreen : "/content", url, null);
            return;
        }
        if (showsPaywall) {
            App.getAnalytics().trackPaywallDisplayed(story, sourceScreen, null);
            return;
        }
        // The banner is shown from the meter callback, which is posted to the main thread before
        // it touches child fragments.
        App.getPaywallManager().read(story, getLifecycle(), () -> App.runOnMainThread(this::showBanner));
        StoryManager.setStoryRead(story);
        if (rightStory != null) {
            // The spread's right page counts towards the meter too.
            App.getPaywallManager().read(rightStory, getLifecycle(), () -> {});
            StoryManager.setStoryRead(rightStory);
        }
        App.getAnalytics().setScreen(sourceScreen != null ? sourceScreen : "/content", story, null);
    }

    private void showBanner() {
        // The read callback can arrive after the view is gone, in which case nothing is added.
        if (binding == null || story == null) return;
        Fragment banner = App.getPaywallManager().getBannerFragment(story);
        // A banner is added only when the manager offers one and the container is still empty.
        // commitAllowingStateLoss lets a late callback commit even after state has been saved.
        if (banner != null && getChildFragmentManager().findFragmentById(binding.bannerContainer.getId()) == null) {
            getChildFragmentManager().beginTransaction().replace(binding.bannerContainer.getId(), banner).commitAllowingStateLoss();
        }
    }

    @Nullable
    public LoadingMaskHelper getLoadingMaskHelper() {
        return loadingMaskHelper;
    }

    // ContentViewDelegate

    @Override
    public ContentGroupFragment contentGroupFragment() {
        // Returns null when this page is not nested in another fragment; the callers below check
        // for that.
        return (ContentGroupFragment) getParentFragment();
    }

    @Override
    public ContentFragment contentFragment() {
        return this;
    }

    @Override
    public void showAppbar(boolean show) {
        ContentGroupFragment group = contentGroupFragment();
        if (group != null) group.showToolbar(show);
    }

    @Override
    public void onContentReady() {
        // Scroll state is restored only once the content reports ready, right after the mask is
        // hidden.
        if (loadingMaskHelper != null) loadingMaskHelper.hide();
        if (contentView != null) contentView.restoreScrollState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager resumes only its current page, which may be made after the reader's page
        // change (a jump): it becomes visible here.
        onVisibilityChanged(true);
        // The content view resumes after the visibility report, so visibility handling runs first.
        if (contentView != null) contentView.onResume();
        ContentGroupFragment group = contentGroupFragment();
        // The reader's current app bar offset is handed over again, so the content matches the bar
        // after a resume.
        if (group != null) onAppBarOffsetChanged(group.getAppBarVerticalOffset());
    }

    /** The reader's app bar offset, handed to the page's content as it changes. */
    public void onAppBarOffsetChanged(int offset) {
        if (contentView != null) contentView.onAppBarOffsetChanged(offset);
    }

    @Override
    public void onPause() {
        // Scroll state is saved before the content view pauses, and both happen before
        // super.onPause.
        if (contentView != null) {
            contentView.persistScrollState();
            contentView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener under the same hashCode key used in onCreateView.
        App.getAuth().removeOnAuthChanged(hashCode());
        if (contentView != null) {
            contentView.onDestroy();
            contentView = null;
        }
        loadingMaskHelper = null;
        binding = null;
        // Resetting visible means a recreated view is reported visible again by its next onResume.
        // The page then counts towards the meter and is reported anew.
        visible = false;
    }

    /** Opens the image gallery for images tapped in a story page. */
    void openGallery(String imagesJson, int index) {
        // Uses the global gallery action, passing the images JSON unchanged and the tapped index
        // as the selected image.
        FragmentKt.findNavController(this).navigate(
                NavGraphDirections.actionGlobalImageGalleryFragment().setJson(imagesJson).setSelectedIndex(index));
    }

    /**
     * A web story page. Links go to another story of the reader when they match one, otherwise
     * through the app's link handling; the page can open the gallery through
     * boltContent.openGallery(imagesJson, index). The scroll position is kept per story for 30 days.
     * A page that fails to load shows the error view, whose retry loads it again.
     */
    @SuppressLint("ViewConstructor")
    private class ContentWebLayout extends FrameLayout implements ContentView {
        private final WebView webView;
        private final LoadingErrorViewHelper errorViewHelper;
        /**
         * pageStory is the story the page shows: the left one of a spread, or the right when there
         * is no left. It keys the scroll position and tags the deep link source. pageUrl is the
         * last URL given before modification.
         */
        private Story pageStory;
        private String pageUrl;
        private ContentViewDelegate delegate;

        ContentWebLayout(Context context) {
            super(context);
            webView = new WebView(context);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Added after the WebView, so it sits above the page in drawing order whenever the
            // helper displays it.
            FrameLayout errorView = new FrameLayout(context);
            errorView.setBackgroundColor(App.getTheme().getTimeline_backgroundColour());
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            errorViewHelper = new LoadingErrorViewHelper(errorView,
                    StringUtils.getLocalisableString(R.string.webview_loading_error_title),
                    StringUtils.getLocalisableString(R.string.webview_loading_error_retry));
            // Retry hides the error view and reloads the current page in place.
            errorViewHelper.retryButton.setOnClickListener(v -> {
                errorViewHelper.hide();
                webView.reload();
            });
            WebViewHelper.configureWebView(ContentFragment.this, webView, "content", true, false);
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void openGallery(String imagesJson, int index) {
                    // Methods exposed through addJavascriptInterface are called off the main
                    // thread, so the navigation is posted to the main thread.
                    App.runOnMainThread(() -> ContentFragment.this.openGallery(imagesJson, index));
                }
            }, "boltContent");
            webView.setWebViewClient(new WebViewHelperClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // After each finished load the font size is injected and the delegate is told,
                    // which hides the mask and restores the scroll position.
                    WebViewHelper.injectFontSize(view, url);
                    if (delegate != null) delegate.onContentReady();
                }

                @Override
                public void onWebViewReceivedError(WebView view, WebResourceRequest request, int errorCode, String message) {
                    // Only a failed main-frame load (or its HTTP error status) replaces the page.
                    if (request.isForMainFrame()) {
                        errorViewHelper.displayError(App.getDevice().isConnected() ? message
                                : StringUtils.getLocalisableString(R.string.not_online_message), true);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    ContentGroupFragment group = contentGroupFragment();
                    // A URL the reader can map to one of its stories is handled there, and the
                    // WebView does not load it. Anything else goes through the standard handling,
                    // tagged as coming from the article view for this page's story.
                    if (group != null && group.navigateToUrl(request.getUrl().toString())) return true;
                    return WebViewHelperClient.standardShouldOverrideUrlLoading(getActivity(), view, request,
                            new App.DeepLinkSource("ArticleView", pageStory));
                }
            });
        }

        private String scrollKey() {
            // Keyed by story id, falling back to the loaded URL for a URL-only page, so each story
            // keeps one position whichever page shows it.
            return ScrollPosition.getUserDefaultsKeyPrefix() + (pageStory != null ? pageStory.getId() : pageUrl);
        }

        @Override public void setDelegate(ContentViewDelegate delegate) { this.delegate = delegate; }

        @Override
        public void setContentUrl(String url, boolean isRefresh) {
            pageUrl = url;
            // The URL passes through the config's URL modifications before loading, while pageUrl
            // keeps the URL as given.
            webView.loadUrl(WebViewHelper.applyConfigUrlModificationsForUrl(url));
        }

        @Override
        public void setSpreadContentUrls(String lUrl, String rUrl) {
            // The web page shows one side only: the left URL, or the right one when the left is
            // null.
            setContentUrl(lUrl != null ? lUrl : rUrl, false);
        }

        @Override public void setStory(Story story) { pageStory = story; }

        @Override public void setSpreadStories(Story lStory, Story rStory) { pageStory = lStory != null ? lStory : rStory; }

        @Override
        public void onAuthChanged() {
            // Reloads only after a URL has been loaded, so a page loaded before the change is
            // fetched again.
            if (pageUrl != null) webView.reload();
        }

        @Override
        public void persistScrollState() {
            // Each save pushes the expiry to 30 days from now, so a page revisited within 30 days
            // of its last save keeps its position.
            ScrollPosition position = new ScrollPosition(webView.getScrollX(), webView.getScrollY(),
                    Instant.now().plus(Duration.ofDays(30)));
            UserDefaults.settings.edit().putString(scrollKey(), position.getJsonString()).apply();
        }

        @Override
        public void restoreScrollState() {
            String json = UserDefaults.settings.getString(scrollKey(), null);
            if (json != null) {
                ScrollPosition position = new ScrollPosition(json);
                // An expired entry is ignored but left in the settings.
                if (!position.getHasExpired()) webView.scrollTo(position.getX(), position.getY());
            }
        }

        @Override public void onPause() { webView.onPause(); }

        @Override public void onResume() { webView.onResume(); }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // An off-screen page pauses its WebView, and a visible one resumes it.
            if (visible) webView.onResume(); else webView.onPause();
        }

        /**
         * The web page makes no use of the paywall type or the app bar offset.
         */
        @Override public void setPaywallType(BoltConfig.Paywall.PaywallType paywallType) { }

        @Override public void onAppBarOffsetChanged(int offset) { }

        @Override
        public void onDestroy() {
            // The JavaScript bridge is removed before the WebView is destroyed, and the delegate
            // is cleared so a late page callback cannot reach the fragment.
            webView.removeJavascriptInterface("boltContent");
            webView.destroy();
            delegate = null;
        }
    }
}
