/*
 * Common part of the timeline-style screens (timeline groups, following, storefront, saved and
 * dynamic timelines). Each shows the server's timeline or storefront page in a WebView set up by
 * WebViewHelper, and feeds it through a JavaScript interface named "boltTimeline":
 *   - the page reads the current state with boltTimeline.getState() and is told of every change
 *     through window.boltTimelineUpdate(state) when it defines that function;
 *   - the state is a JSON object: screen, group, selectedFeedId, feeds [{id,title,cost,download,
 *     progress,downloadError}], stories [story JSON], saved ([feedId,id] pairs), read ([feedId,id]
 *     pairs), fontSize, css [urls] and error (a message, or absent); a feed's download is "none",
 *     "downloading" (progress 0..1), "downloaded" or "failed" (downloadError), from EditionLibrary;
 *   - the page calls boltTimeline.openStory(storyJson), selectFeed(feedId), refresh(), and for an
 *     edition downloadEdition(feedId), cancelEditionDownload(feedId) and deleteEdition(feedId).
 * Subclasses inflate their binding, hand over the views, and decide which feeds and stories the
 * state holds. The state is rebuilt from the catalog (through FeedResultViewModel), the selected
 * feed's stories feed, the saved and read lists and the editions' downloads, and is pushed again
 * when any of them change.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.FeedFailure;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.net.DownloadMethod;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.tabs.BottomNavDelegate;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.viewmodel.FeedResultViewModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimelineWebFragment extends Fragment implements BottomNavDelegate {

    static final String ARG_NAME = "name";
    static final String ARG_GROUP = "group";
    static final String ARG_FEED_ID = "feedId";
    static final String ARG_FRAGMENT = "fragment";
    static final String ARG_DYNAMIC_STRING = "dynamicString";
    static final String ARG_TAB_GROUP = "tabGroup";
    static final String ARG_FILTER_GROUP = "filterGroup";
    static final String ARG_RETAIN_CAROUSEL_STATE = "retainCarouselState";
    static final String ARG_IS_ROOT = "isRoot";

    /** Views handed over by the subclass in bindViews; null outside the view's lifetime. */
    protected MaterialToolbar toolbar;
    protected View toolbarStatusShim;
    protected SwipeRefreshLayout swipeRefresh;
    protected WebView webview;
    protected View progress;
    protected LoadingErrorViewHelper errorViewHelper;

    protected Bundle args;
    protected FeedResultViewModel viewModel;

    /** Feeds of the current catalog result that this screen offers, in display order. */
    protected List<FeedReference> feeds = Collections.emptyList();
    /** Feed whose stories are shown, or null while none is known. */
    protected FeedReference selectedFeed;
    /** Stories of the selected feed, as last fetched. */
    protected List<Story> stories = Collections.emptyList();
    /** Failure message shown in place of the stories, or null. */
    protected String errorMessage;
    /** Download state of each offered feed, as EditionLibrary's progress bundle, by feed id. */
    private final Map<String, Bundle> editions = new HashMap<>();
    /** Last state handed to the page. */
    private String stateJson = "{}";
    private boolean pageLoaded = false;
    /** Whether the page now loading or shown may use the bridge; read on the WebView's threads. */
    private volatile boolean bridgeAllowed = false;

    private final List<AppBroadcastReceiver> receivers = new ArrayList<>();

    /** Inflates the binding, assigns the protected views and returns the root. */
    protected abstract View bindViews(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    /** URL of the page that renders this screen. */
    protected abstract String pageUrl();

    /** Screen kind reported to the page: "timeline", "storefront" or "saved". */
    protected abstract String screenKind();

    /** Feeds offered by this screen, from a catalog (or dynamic/taxonomy) result. */
    protected abstract FeedResult filterFeedResult(@NonNull FeedResult result);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is merged over the arguments, so a feed selected later wins after recreation.
        args = getArguments() != null ? getArguments() : new Bundle();
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }
        viewModel = new ViewModelProvider(this, new FeedResultViewModel.Factory(
                args.getString(ARG_GROUP, args.getString(ARG_NAME)),
                args.getString(ARG_FEED_ID),
                taxonomies(),
                args.getString(ARG_DYNAMIC_STRING),
                analyticsScreenGroup(),
                nonNull(args.getString(ARG_TAB_GROUP, args.getString(ARG_NAME))),
                nonNull(args.getString(ARG_FILTER_GROUP)),
                args.getBoolean(ARG_RETAIN_CAROUSEL_STATE, false)
        )).get(FeedResultViewModel.class);
    }

    /** Applies the toolbar title (text or logo) for the tab this screen belongs to. */
    protected abstract void applyToolbarTitle();

    /** Taxonomies of a following screen, or null when the feeds come from the catalog. */
    @Nullable
    protected String[] taxonomies() {
        return null;
    }

    protected String analyticsScreenGroup() {
        return nonNull(args.getString(ARG_GROUP, args.getString(ARG_NAME)));
    }

    static String nonNull(String value) {
        return value != null ? value : "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = bindViews(inflater, container);

        if (toolbar != null) {
            MaterialToolbarExtKt.setTint(toolbar, App.getTheme().getCustom_web_toolbar_tintColour());
            MaterialToolbarExtKt.setBackgroundColour(toolbar, App.getTheme().getCustom_web_toolbar_backgroundColour());
            MaterialToolbarExtKt.setUpWithNavController(toolbar, androidx.navigation.fragment.FragmentKt.findNavController(this), !args.getBoolean(ARG_IS_ROOT, false));
            MaterialToolbarExtKt.applyEdgeToEdgePadding(toolbar, requireContext());
            if (toolbarStatusShim != null) {
                MaterialToolbarExtKt.applyStatusShimIfNeeded(toolbar, toolbarStatusShim, App.getTheme().getCustom_web_toolbar_backgroundColour());
            }
        }
        root.setBackgroundColor(App.getTheme().getTimeline_backgroundColour());
        applyToolbarTitle();
        receivers.add(AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TimelineSetChanged, b -> applyToolbarTitle()));

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            if (swipeRefresh != null) {
                swipeRefresh.setPadding(bars.left, 0, bars.right, TabContainerActivity.requiredBottomInset(getActivity(), bars.bottom));
            }
            return windowInsets;
        });

        if (errorViewHelper != null) {
            errorViewHelper.retryButton.setOnClickListener(v -> refresh());
        }

        swipeRefresh.setColorSchemeColors(App.getTheme().getCustom_web_toolbar_tintColour());
        swipeRefresh.setOnRefreshListener(() -> {
            App.getAnalytics().trackTimelinePullToRefresh(selectedFeed, viewModel.getAnalyticsTabGroup(), viewModel.getAnalyticsFilterGroup());
            refresh();
        });

        configureWebView();

        // Anything that changes what the page shows rebuilds and pushes the state.
        receivers.add(AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.SavedTimelineUpdated, b -> onSavedStoriesChanged()));
        receivers.add(AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.StoryMarkedRead, b -> pushState()));
        receivers.add(AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TextSizeChanged, b -> pushState()));
        receivers.add(AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.AuthorisationUpdated, b -> App.getCatalogFeed().forceRefresh()));
        receivers.add(AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.KeyStoreWritten, b -> viewModel.updateTaxonomies()));
        receivers.add(AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.EditionUpdate, b -> {
            editions.put(b.getString(EditionLibrary.IdentifierKey), b);
            pushState();
        }));

        viewModel.getFeedResult().observe(getViewLifecycleOwner(), this::onFeedResult);
        return root;
    }

    private void configureWebView() {
        WebViewHelper.configureWebView(this, webview, "timeline_" + screenKind(), WebViewHelper.isBridgeSafeUrl(pageUrl()), false);
        if (WebViewHelper.isBridgeSafeUrl(pageUrl())) {
            webview.addJavascriptInterface(new TimelineBridge(), "boltTimeline");
        }
        webview.setWebViewClient(new WebViewHelperClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                bridgeAllowed = url != null && WebViewHelper.isBridgeSafeUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewHelper.injectFontSize(view, url);
                pageLoaded = true;
                if (progress != null) progress.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                pushState();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && errorViewHelper != null) {
                    String message = App.getDevice().isConnected() ? error.getDescription().toString()
                            : StringUtils.getLocalisableString(R.string.not_online_message);
                    errorViewHelper.displayError(message, true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return WebViewHelperClient.standardShouldOverrideUrlLoading(getActivity(), view, request,
                        new App.DeepLinkSource(screenKind(), null, viewModel.getAnalyticsTabGroup(), viewModel.getAnalyticsFilterGroup()));
            }
        });
        bridgeAllowed = WebViewHelper.isBridgeSafeUrl(pageUrl());
        webview.loadUrl(WebViewHelper.applyConfigUrlModificationsForUrl(pageUrl()));
    }

    /** Saved stories changed; subclasses showing them reload. */
    protected void onSavedStoriesChanged() {
        pushState();
    }

    protected void onFeedResult(FeedResult result) {
        FeedResult filtered = filterFeedResult(result);
        List<FeedReference> offered = filtered.<List<FeedReference>>fold(ArrayList::new, failure -> null);
        if (offered == null || offered.isEmpty()) {
            FeedFailure failure = filtered.fold(list -> new FeedFailure(FeedFailure.Type.NO_FEEDS, null, null), f -> f);
            feeds = Collections.emptyList();
            selectedFeed = null;
            stories = Collections.emptyList();
            errorMessage = failure.getMessage();
            if (errorViewHelper != null) errorViewHelper.displayError(errorMessage, true);
            stopRefreshing();
            pushState();
            return;
        }
        feeds = offered;
        readEditions(offered);
        errorMessage = null;
        if (errorViewHelper != null) errorViewHelper.hide();

        // Keep the selected feed when it is still offered, else the requested one, else the first.
        String wanted = selectedFeed != null ? selectedFeed.identifier : args.getString(ARG_FEED_ID);
        FeedReference next = offered.get(0);
        for (FeedReference feed : offered) {
            if (feed.identifier.equals(wanted)) {
                next = feed;
                break;
            }
        }
        selectFeedReference(next);
    }

    /**
     * Reads the feeds' download states off the main thread (the library may fetch a downloaded
     * edition's feed to count its assets); an EditionUpdate received meanwhile is newer and stays.
     */
    private void readEditions(List<FeedReference> offered) {
        App.INSTANCE.backgroundExecutor.execute(() -> {
            Map<String, Bundle> read = new HashMap<>();
            for (FeedReference feed : offered) {
                read.put(feed.identifier, App.getEditionLibrary().progress(feed.identifier).toBundle(feed.identifier));
            }
            App.runOnMainThread(() -> {
                read.forEach(editions::putIfAbsent);
                pushState();
            });
        });
    }

    /** Makes a feed the selected one and fetches its stories. */
    protected void selectFeedReference(FeedReference feed) {
        selectedFeed = feed;
        args.putString(ARG_FEED_ID, feed.identifier);
        onSelectedFeedChanged(feed);
        fetchStories();
    }

    /** Hook for subclasses that show the selected feed elsewhere (for example in the toolbar). */
    protected void onSelectedFeedChanged(FeedReference feed) {
        trackScreen();
    }

    protected void fetchStories() {
        final FeedReference feed = selectedFeed;
        if (feed == null) {
            pushState();
            return;
        }
        StoriesFeed.fetch(feed, Timeout.distantFuture, response -> App.runOnMainThread(() -> onStoriesFetched(feed, response)));
    }

    private void onStoriesFetched(FeedReference feed, StoriesFeed.Response response) {
        // A late response for a feed that is no longer selected is dropped.
        if (feed != selectedFeed) return;
        stopRefreshing();
        if (response.isSuccessful()) {
            stories = response.getArticles();
            errorMessage = null;
            if (errorViewHelper != null) errorViewHelper.hide();
        } else if (response.error != null) {
            errorMessage = App.getDevice().isConnected() ? response.error.getMessage()
                    : StringUtils.getLocalisableString(R.string.not_online_message);
            // A failed refresh keeps stories already shown.
            if (stories.isEmpty() && errorViewHelper != null) errorViewHelper.displayError(errorMessage, true);
        }
        pushState();
    }

    protected void stopRefreshing() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
    }

    /** Pull to refresh and retry: the catalog is revalidated and the stories fetched again. */
    protected void refresh() {
        if (errorViewHelper != null) errorViewHelper.hide();
        viewModel.updateTaxonomies();
        App.getCatalogFeed().update();
        fetchStories();
        if (selectedFeed == null) stopRefreshing();
    }

    /** Visible stories for the current authorisation state. */
    protected List<Story> visibleStories() {
        List<Story> visible = new ArrayList<>();
        for (Story story : stories) {
            if (story.isVisibleForAuthorisationState()) visible.add(story);
        }
        return visible;
    }

    /** The state object the page renders. */
    protected JSONObject buildState() {
        JSONObject state = new JSONObject();
        put(state, "screen", screenKind());
        put(state, "group", analyticsScreenGroup());
        put(state, "selectedFeedId", selectedFeed != null ? selectedFeed.identifier : null);
        JSONArray feedArray = new JSONArray();
        for (FeedReference feed : feeds) {
            JSONObject item = new JSONObject();
            put(item, "id", feed.identifier);
            put(item, "title", feed.title);
            put(item, "cost", feed.cost);
            Bundle edition = editions.get(feed.identifier);
            if (edition != null) {
                double done = edition.getDouble(EditionLibrary.ProgressKey);
                String error = edition.getString(EditionLibrary.DownloadErrorKey);
                put(item, "download", edition.getBoolean(EditionLibrary.DownloadingKey) ? "downloading" : error != null ? "failed"
                        : done >= 1 && App.getEditionLibrary().getDownloadedIdentifiers().contains(feed.identifier) ? "downloaded" : "none");
                put(item, "progress", done);
                put(item, "downloadError", error);
            }
            feedArray.put(item);
        }
        put(state, "feeds", feedArray);
        JSONArray storyArray = new JSONArray();
        for (Story story : visibleStories()) {
            storyArray.put(JSONUtils.parse(story.toString()));
        }
        put(state, "stories", storyArray);
        put(state, "saved", StoryManager.getSavedStoriesForTimelineBridge());
        put(state, "read", parseArray(StoryManager.getReadArrayString()));
        put(state, "fontSize", App.activeFontSize());
        JSONArray css = new JSONArray();
        for (URL url : App.getConfig().timelineCSSURLs) {
            css.put(url.toString());
        }
        put(state, "css", css);
        if (errorMessage != null) put(state, "error", errorMessage);
        return state;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            App.getLog().w("Timeline state: bad value for %s", key);
        }
    }

    static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONArray();
        }
    }

    /** Rebuilds the state and hands it to the page once the page has loaded. */
    protected void pushState() {
        stateJson = buildState().toString();
        if (webview != null && pageLoaded && bridgeAllowed) {
            webview.evaluateJavascript("window.boltTimelineUpdate && window.boltTimelineUpdate(" + stateJson + ");", null);
        }
    }

    /** Opens a story from this screen in the reader, paging through its feed. */
    protected void openStory(Story story) {
        String feedId = selectedFeed != null ? selectedFeed.identifier : story.getFeedId();
        ContentGroupFragment.start(getActivity(), viewModel.getAnalyticsScreenName(feedId), feedId, selectedFeed,
                story.toString(), viewModel.getRetainCarouselState());
    }

    protected void trackScreen() {
        if (isResumed() || isVisible()) {
            String feedId = selectedFeed != null ? selectedFeed.identifier : null;
            App.getAnalytics().setScreen(viewModel.getAnalyticsScreenName(feedId), selectedFeed, null, null,
                    viewModel.getAnalyticsTabGroup(), viewModel.getAnalyticsFilterGroup());
        }
    }

    // On resume, not on start: trackScreen sends only while the fragment is resumed or visible,
    // which on the first start it is not yet.
    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    public void onReselected() {
        if (webview != null) {
            webview.evaluateJavascript("window.scrollTo(0, 0);", null);
            webview.scrollTo(0, 0);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedFeed != null) outState.putString(ARG_FEED_ID, selectedFeed.identifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (AppBroadcastReceiver receiver : receivers) {
            receiver.unregister();
        }
        receivers.clear();
        editions.clear();
        if (webview != null) {
            webview.removeJavascriptInterface("boltTimeline");
            webview.destroy();
        }
        pageLoaded = false;
        bridgeAllowed = false;
        toolbar = null;
        toolbarStatusShim = null;
        swipeRefresh = null;
        webview = null;
        progress = null;
        errorViewHelper = null;
    }

    /** Calls from the page; they arrive on a WebView thread and are moved to the main thread. */
    private class TimelineBridge {
        @JavascriptInterface
        public String getState() {
            return bridgeAllowed ? stateJson : "{}";
        }

        @JavascriptInterface
        public void openStory(String storyJson) {
            if (storyJson == null || !bridgeAllowed) return;
            App.runOnMainThread(() -> TimelineWebFragment.this.openStory(new Story(storyJson)));
        }

        @JavascriptInterface
        public void selectFeed(String feedId) {
            if (!bridgeAllowed) return;
            App.runOnMainThread(() -> {
                for (FeedReference feed : feeds) {
                    if (feed.identifier.equals(feedId)) {
                        if (feed != selectedFeed) {
                            App.getAnalytics().trackTimelinePickerTapped(feed.title,
                                    selectedFeed != null ? selectedFeed.identifier : null, App.getAnalytics().screenCategory(), feed.identifier,
                                    viewModel.getAnalyticsTabGroup(), viewModel.getAnalyticsFilterGroup());
                            stories = Collections.emptyList();
                            selectFeedReference(feed);
                        }
                        return;
                    }
                }
            });
        }

        @JavascriptInterface
        public void refresh() {
            if (!bridgeAllowed) return;
            App.runOnMainThread(TimelineWebFragment.this::refresh);
        }

        @JavascriptInterface
        public void downloadEdition(String feedId) {
            if (!bridgeAllowed) return;
            App.runOnMainThread(() -> App.getEditionLibrary().download(feedId, DownloadMethod.User));
        }

        @JavascriptInterface
        public void cancelEditionDownload(String feedId) {
            if (!bridgeAllowed) return;
            App.runOnMainThread(() -> App.getEditionLibrary().cancelEditionDownload(feedId));
        }

        @JavascriptInterface
        public void deleteEdition(String feedId) {
            if (!bridgeAllowed) return;
            App.runOnMainThread(() -> App.getEditionLibrary().undownload(feedId));
        }
    }
}
