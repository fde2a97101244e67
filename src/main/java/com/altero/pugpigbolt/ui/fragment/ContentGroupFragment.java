/*
 * Hosts a swipeable ViewPager2 carousel of story pages under a collapsible toolbar that takes its
 * colours from the current story, starting from a story JSON, a URL or a feed id passed by the
 * caller. A caller-supplied story is shown on its own at once. The feed id is then resolved to a
 * feed reference through the catalog feed, the stories feed is fetched, and the pager is refilled
 * with the stories in the selected story's partition. The fields story, storiesFeedResponse,
 * pagedStories, feedId and feedReference are shared state, and setStory is the one place that
 * refreshes the header, menu, alternate thumbnail button and saved carousel position when the
 * selection changes. Listeners and receivers registered in onCreateView are released in
 * onDestroyView, which sets binding to null, so every asynchronous UI update checks binding first.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.databinding.FragmentContentGroupBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.SavedStories;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.adapter.ArticleContentPagerAdapter;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.views.ViewPager2SwipeCallback;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Incorporate a carousel of pages into an articles detail fragment.
 */
public class ContentGroupFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, ScrubberFragment.EventListener {

    /**
     * Data-bound view hierarchy, non-null only between onCreateView and onDestroyView; callbacks
     * that may arrive later test it before touching any view.
     */
    private FragmentContentGroupBinding binding = null;

    private ShareStory shareHelper = new ShareStory();

    /**
     * Story currently selected in the pager. It changes only through setStory, which compares ids
     * so that selecting the same story again does nothing.
     */
    private Story story = null;

    /**
     * Feed definition for the current feed id. It decides whether the navigator menu item appears,
     * and when its identifier equals feedId the stories feed can be fetched without another
     * catalog lookup.
     */
    public FeedReference feedReference = null;
    /**
     * Latest stories feed used for URL lookups and paging. It starts as EMPTY so those lookups
     * simply find nothing before a fetch, and only successful responses, or the saved-feed
     * response, replace it.
     */
    private StoriesFeed.Response storiesFeedResponse = StoriesFeed.Response.EMPTY;
    /**
     * Articles currently bound to the pager: either the single initial story while the feed loads,
     * or the feed articles in the selected partition that are visible for the current
     * authorisation state.
     */
    private List<Story> pagedStories = null;
    /**
     * Copy of the adapter's hasSpreads flag. When true, a configuration change rebuilds the pager
     * so the spread layout is computed again for the new configuration.
     */
    private boolean pagesContainSpreads = false;
    private AppBroadcastReceiver timelineSetReceiver;
    private AppBroadcastReceiver savedTimelineReceiver;

    /**
     * Serialised story to present. setStory rewrites it on every selection, so a recreated
     * fragment reopens the story last viewed rather than the one first passed in.
     */
    private String json = null;
    private String sourceScreen = null;
    /**
     * When true, every story change stores the story's URL and partition as edition user state for
     * the feed.
     */
    private boolean retainCarouselState = false;
    private String url = null;

    /**
     * Feed identifier for the timeline that the user navigated from.
     * Stories fetched / loaded from the StoryManager may be from differential sources
     * and will have a `feedId` that encapsulates the source where the story was first opened.
     */
    private String feedId = null;

    /**
     * Wall-clock milliseconds of the last onResume; onPause adds the elapsed time to
     * ReviewManager's interaction total.
     */
    private long resumeTimestamp = 0L;

    /**
     * Tag used to find an existing scrubber dialog in the child fragment manager, including one
     * restored after recreation.
     */
    private static final String SCRUBBER_TAG = "com.altero.pugpigbolt.ui.fragment.ContentGroupFragment.SCRUBBER_TAG";

    /**
     * Holds up to 10 alternate thumbnails keyed by image URL, so paging back to a story reuses its
     * drawable instead of loading it from the bundle again.
     */
    private final LruCache<String, Drawable> cachedAltThumbnailDrawables = new LruCache<>(10);

    private LoadingErrorViewHelper errorViewHelper;
    /**
     * Last vertical offset reported by the AppBarLayout, read by other code through
     * getAppBarVerticalOffset.
     */
    private int appBarVerticalOffset;
    /**
     * Last expansion state requested through showToolbar. It starts true, so the first
     * showToolbar(true) call does nothing.
     */
    private boolean targetToolbarVisibility = true;
    /**
     * Makes sure the toolbar's edge-to-edge padding is applied only once per inflated view.
     */
    private boolean toolbarPaddingApplied = false;

    /**
     * Partition of the selected story, or null on the saved timeline. topPartition keeps the first
     * non-null partition seen, and onBackPressed compares the two to decide whether to return to
     * the starting story instead of leaving the screen.
     */
    String activePartition = null;
    String topPartition = null;

    /**
     * Navigates only when the activity is a TabContainerActivity; any other activity type is
     * ignored. The feed reference travels as its bundle string and is parsed again in onCreate.
     */
    public static void start(Activity activity, @NonNull String sourceScreen, @Nullable String feedId, @Nullable FeedReference feedReference,
                             @NonNull String json, boolean retainCarouselState) {

        if (activity instanceof TabContainerActivity) {
            ((TabContainerActivity) activity).navigate(NavGraphDirections
                    .actionGlobalContentGroup()
                    .setSourceScreen(sourceScreen)
                    .setFeedId(feedId)
                    .setFeedReference(feedReference != null ? feedReference.toBundleString() : null)
                    .setJson(json)
                    .setRetainCarouselState(retainCarouselState));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is merged over the arguments, so after recreation the values written in
        // onSaveInstanceState win, including the JSON of the story last selected. When arguments
        // exist they are that same bundle, so they are updated too.
        Bundle args = this.getArguments() != null ? this.getArguments() : new Bundle();
        if (savedInstanceState != null)
            args.putAll(savedInstanceState);

        // Parse out the expected arguments
        ContentGroupFragmentArgs typedArgs = ContentGroupFragmentArgs.fromBundle(args);
        // Fields that already hold a value on this instance are kept. retainCarouselState is
        // always read from the merged bundle.
        if (this.json == null)
            this.json = typedArgs.getJson();
        if (this.sourceScreen == null)
            this.sourceScreen = typedArgs.getSourceScreen();
        if (this.url == null)
            this.url = typedArgs.getUrl();
        if (this.feedId == null)
            this.feedId = typedArgs.getFeedId();
        if (this.feedReference == null)
            this.feedReference = FeedReference.feedFromBundleString(typedArgs.getFeedReference());
        this.retainCarouselState = typedArgs.getRetainCarouselState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_content_group, container, false);

        BoltTheme theme = App.getTheme();
        this.binding.setTheme(theme);
        // A newly inflated toolbar has not yet had its edge-to-edge padding, so the flag is reset
        // for updateHeaderStyle.
        toolbarPaddingApplied = false;

        // Present caller provided story
        if (this.json != null) {
            // Order of precedence is story JSON, then URL, then feed id. When no feed id was
            // passed, the JSON story's own feed id is used.
            Story story = new Story(this.json);
            if (this.feedId == null)
                this.feedId = story.getFeedId();

            // Present caller provided story
            presentFeedWithStory(this.feedId, story);
        }
        // Present provided URL
        else if (!TextUtils.isEmpty(this.url)) {
            presentUrl(this.url);
        }
        // Present caller provided feed
        else if (this.feedId != null) {
            presentFeed(this.feedId);
        } else {
            // With no story, URL or feed id the fragment pops itself off the back stack. The rest
            // of the view setup below still runs on the inflated view.
            App.getLog().d("Loaded story with no target");

            // Screen needs to have a story or URL or feedId, if it doesn't go back, it would otherwise be a blank screen
            NavController navController = FragmentKt.findNavController(this);
            navController.popBackStack();
        }

        // apply theme to header
        updateHeaderStyle();

        // apply theme to status bar
        ThemeUtils.themeStatusBar(requireActivity().getWindow(), App.getTheme().getContent_toolbar_backgroundColour());

        // Toolbar navigation clicks go through onBackPressed, so they follow the same
        // return-to-starting-story logic as the system back button.
        MaterialToolbarExtKt.setUpWithNavController(this.binding.toolbar, FragmentKt.findNavController(this), this::onToolbarNavigationClick);

        this.binding.appbarLayout.addOnOffsetChangedListener(this);
        this.binding.toolbar.setNavigationIcon(BoltTheme.getTintedDrawable(
                this.binding.toolbar.getNavigationIcon(),
                theme.getContent_toolbar_tintColour()));

        // swipeListener keeps the selected story in step with the pager position and reports swipe
        // analytics. It is unregistered in onDestroyView.
        this.binding.viewpager.registerOnPageChangeCallback(this.swipeListener);

        updateToolbarTitleLogo();

        // Both receivers are registered on the application context, so they must be unregistered
        // explicitly in onDestroyView.
        this.timelineSetReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TimelineSetChanged, this::onTimelineSetChanged);
        this.savedTimelineReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.SavedTimelineUpdated, this::onSavedTimelineUpdated);

        this.binding.alternateButton.setContentDescription(StringUtils.getLocalisableString(R.string.alternate_navigation_button_title));

        Configuration config = getResources().getConfiguration();
        // The button is sized from the smaller screen side: its height is a quarter of that side,
        // capped at 150dp, and its width is three quarters of the height. A 360x640dp phone gives
        // 90dp by 67dp; a tablet with a 1000dp short side hits the cap and gives 150dp by 112dp.
        int smallestScreenWidthDp = Math.min(config.screenWidthDp, config.screenHeightDp);
        int buttonHeight = Math.min(smallestScreenWidthDp / 4, 150);
        int buttonWidth = (int) (buttonHeight * 0.75f);
        ViewGroup.LayoutParams params = this.binding.alternateButton.getLayoutParams();
        params.width = Display.dpToPixels(buttonWidth);
        params.height = Display.dpToPixels(buttonHeight);
        this.binding.alternateButton.setLayoutParams(params);
        this.binding.alternateButton.invalidate();
        this.binding.alternateButton.setOnClickListener(this::onAlternateButtonClick);

        // Complete error view
        this.errorViewHelper = new LoadingErrorViewHelper(this.binding.contentError, "",
                StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry));
        this.errorViewHelper.retryButton.setOnClickListener(this::onRetryClick);

        // Registered under hashCode so onDestroyView can remove this same registration.
        App.getAuth().addOnAuthChanged(hashCode(), this::onAuthChanged);

        // Add a callback for the back button
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        });

        // If the scrubber is open on configuration change, making sure we set the listener
        Fragment frag = getChildFragmentManager().findFragmentByTag(SCRUBBER_TAG);
        if (frag instanceof ScrubberFragment) {
            ((ScrubberFragment)frag).setEventListener(this);
        }

        // Need to ensure that appBarLayout appear above ViewPager2 child fragments to capture touches
        this.binding.appbarLayout.getParent().bringChildToFront(this.binding.appbarLayout);

        // Listen for any inset changes that may impact toolbar layout
        ViewCompat.setOnApplyWindowInsetsListener(this.binding.getRoot(), this::applyWindowInsets);

        return binding.getRoot();
    }

    private void onToolbarNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Binding is checked because the broadcast may arrive after the view is gone.
     */
    private void onTimelineSetChanged(Bundle bundle) {
        if (this.binding != null) {
            updateToolbarTitleLogo();
        }
    }

    /**
     * A change to the saved timeline can switch the current story's menu item between save and
     * unsave.
     */
    private void onSavedTimelineUpdated(Bundle bundle) {
        updateMenuItems();
    }

    /**
     * The alternate URL is first matched against the loaded feed; a matching story is selected in
     * place, and any other URL goes to the app's deep-link handling. Nothing happens when the
     * story has no alternate URL.
     */
    private void onAlternateButtonClick(View button) {
        if (this.story != null) {
            App.getAnalytics().trackAlternateButtonTapped(this.story);

            String altUrl = this.story.getAlternateUrl();
            if (!TextUtils.isEmpty(altUrl)) {
                Optional<Story> altStory = storyFromUrl(altUrl);
                if (altStory.isPresent())
                    onStorySelected(altStory.get());
                else
                    App.handleDeepLink(getContext(), Uri.parse(altUrl));
            }
        }
    }

    /**
     * Retries the whole feed path: catalog lookup or direct fetch, then hides the error view.
     */
    private void onRetryClick(View button) {
        presentFeed(this.feedId);
        errorViewHelper.hide();
    }

    private void onAuthChanged(String otl) {
        updateMenuItems();

        // The auth/subscription state may have changed, so reload the pages
        // once everything has settled down to ensure any paywalled items are decorated
        App.runDelayedOnMainThread(this::onAuthStoryRefresh, 0);
    }

    private void onAuthStoryRefresh() {
        // Passes the current story, which may be null; onStorySelected then falls back to the
        // feed's first article.
        onStorySelected(this.story, true);
    }

    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Insets are read but returned unchanged, so child views still receive them. The alternate
        // button is kept 32dp clear of the right and bottom bars and cutouts; for example a 48px
        // navigation bar at density 2 gives a bottom margin of 48 + 64 = 112px.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) binding.alternateButton.getLayoutParams();
        
        int spacing = Display.dpToPixels(32);
        
        mlp.rightMargin = bars.right + spacing;
        mlp.bottomMargin = bars.bottom + spacing;
        binding.alternateButton.setLayoutParams(mlp);

        // The status shim takes the height of the top inset and is given the header background in
        // updateHeaderStyle, filling the status bar area above the toolbar.
        ViewGroup.LayoutParams shimLp = binding.toolbarStatusShim.getLayoutParams();
        shimLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        shimLp.height = bars.top;
        binding.toolbarStatusShim.setLayoutParams(shimLp);

        return insets;
    }

    private void updateToolbarTitleLogo() {
        if (this.binding != null) {
            Drawable logoImage = App.getTheme().getToolbarImage();
            // The logo is placed only when the theme has a toolbar image, the toolbar currently
            // has no title, because the story's header style gives no display text, and the logo
            // mode is image.
            if (logoImage != null && TextUtils.isEmpty(this.binding.toolbar.getTitle())) {
                if (App.getTheme().content_toolbar_logo_enabled == BoltTheme.ToolbarTitleMode.image) {
                    MaterialToolbarExtKt.setLogoForToolbarCustomView(this.binding.toolbar, this.binding.toolbarCustomView, logoImage);
                }
            }
        }
    }

    /** Show or hide the alternate (PDF thumbnail) button by changing its alpha.
     * @param hide If `true`, hidden otherwise shown.
     * @param animated If `true`, the transition is animated.
     */
    public void hidePDFThumbnail(boolean hide, boolean animated) {
        // Does nothing unless the theme enables thumbnail minimising. In the animated case the
        // button is enabled when a fade-in starts but disabled only when a fade-out ends, so it
        // still takes taps while fading out.
        if (App.getTheme().content_pdf_thumbnail_minimises && this.binding != null) {
            if (animated) {
                this.binding.alternateButton.animate()
                        .alpha(hide ? 0f : 1f)
                        .setDuration(500)
                        .setListener(new AnimatorListener() {
                            @Override
                            public void onAnimationFinish() {
                                // Binding is checked again because the view may be destroyed
                                // during the 500ms animation.
                                if (binding != null && hide) {
                                    binding.alternateButton.setEnabled(false);
                                }
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (binding != null && !hide) {
                                    binding.alternateButton.setEnabled(true);
                                }
                            }
                        });
            } else {
                this.binding.alternateButton.setEnabled(!hide);
                this.binding.alternateButton.setAlpha(hide ? 0f : 1f);
            }
        }
    }

    /** {@link AppBarLayout.OnOffsetChangedListener} */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.appBarVerticalOffset = verticalOffset;
        // The pager is laid out below the app bar at the window's height: it leaves out the part
        // of the app bar still shown, so the pages end at the window's bottom.
        this.binding.viewpager.setPadding(0, 0, 0, appBarLayout.getHeight() + verticalOffset);
        for (Fragment page : getChildFragmentManager().getFragments())
            if (page instanceof ContentFragment) ((ContentFragment) page).onAppBarOffsetChanged(verticalOffset);
    }

    private void onBackPressed() {
        // If we're on a page that's been swiped to, than check if we can go back to
        // the starting article. If we can, reselect it.  This preserves the expected
        // user experience where they can swipe forwards & backwards through a set
        // of articles before exiting the sequence.
        if (this.story != null && this.topPartition != null && !this.topPartition.equals(this.activePartition)) {
            // First try to find the story at this story's alternate URL.
            Optional<Story> topStory = storyFromUrl(this.story.getAlternateUrl());
            // Otherwise look for a story whose alternate URL is this story's URL.
            if (topStory.isEmpty())
                topStory = storyFromAlternateUrl(this.story.getAbsoluteUrl());
            if (topStory.isPresent()) {
                onStorySelected(topStory.get());
                return;
            }
        }

        // Otherwise just let the back press navigate to the previous screen
        NavController navController = FragmentKt.findNavController(this);
        navController.popBackStack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen capture callback is registered only while the fragment is started and removed
        // in onStop.
        registerScreenshotObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterScreenshotObserver();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.resumeTimestamp = new Date().getTime();
        // Resuming may be the first moment the menu is laid out, so tips are scheduled here as
        // well as after menu rebuilds.
        scheduleTipsIfRequired();
    }

    @Override
    public void onPause() {
        // resumeTimestamp is 0 until the first resume, so a pause before that adds no time.
        if (resumeTimestamp > 0L) {
            long interactionPeriod = new Date().getTime() - this.resumeTimestamp;
            ReviewManager.addTimeInteracted(interactionPeriod);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.story = null;
        // Keep the feedReference for "my." feeds
        if (this.feedId == null || !this.feedId.startsWith("my."))
            this.feedReference = null;
        // Receivers and listeners are removed before binding is cleared, so no callback arrives
        // with a view that is half torn down.
        App.getAuth().removeOnAuthChanged(hashCode());
        if (this.timelineSetReceiver != null) {
            this.timelineSetReceiver.unregister();
            this.timelineSetReceiver = null;
        }
        if (this.savedTimelineReceiver != null) {
            this.savedTimelineReceiver.unregister();
            this.savedTimelineReceiver = null;
        }

        if (this.binding != null) {
            this.binding.viewpager.unregisterOnPageChangeCallback(this.swipeListener);
            this.binding.appbarLayout.removeOnOffsetChangedListener(this);
            this.binding = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved state uses the same format as the navigation arguments so onCreate can parse both
        // with ContentGroupFragmentArgs; json holds the story last selected.
        ContentGroupFragmentArgs.Builder builder = new ContentGroupFragmentArgs.Builder()
                .setJson(this.json)
                .setSourceScreen(this.sourceScreen)
                .setRetainCarouselState(this.retainCarouselState)
                .setUrl(this.url)
                .setFeedId(this.feedId)
                .setFeedReference(this.feedReference != null ? this.feedReference.toBundleString() : null);
        outState.putAll(builder.build().toBundle());

        // Suppress the adapter's own saved state
        ArticleContentPagerAdapter adapter = this.getBoundAdapter();
        // The adapter is told not to save its own page state, so the fragment's saved arguments
        // alone decide what is shown after recreation.
        if (adapter != null)
            adapter.suppressSavedState();

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Spread layouts can depend on the configuration, so the pager is rebuilt around the
        // current story with force=true; without spreads the existing pager is kept.
        if (this.pagesContainSpreads) {
            // Simulate pager recreation to update to an attached spread
            onStorySelected(this.story, true);
        }
    }

    @Override
    public void onScrubberItemSelected(Story story, int index) {
        // Selection happens before analytics; a null story from the scrubber is ignored entirely.
        if (story != null) {
            onStorySelected(story);
            App.getAnalytics().trackScrubberItemSelected(story, index);
        }
    }

    @Override
    public void onScrubberOpen() {
        App.getAnalytics().trackScrubberOpen(this.feedId);
    }

    @Override
    public void onScrubberClose() {
        App.getAnalytics().trackScrubberClose(this.feedId);
    }

    /**
     * Returns null when there is no view or no adapter yet, for example while a feed fetch runs
     * with no initial story.
     */
    private ArticleContentPagerAdapter getBoundAdapter() {
        if (this.binding != null)
            return (ArticleContentPagerAdapter) this.binding.viewpager.getAdapter();
        return null;
    }

    /** Flag indicating if the current content is displayed as one or more spreads. */
    public boolean allowSpreads() {
        // False when there is no adapter, so callers treat a loading screen as having no spreads.
        ArticleContentPagerAdapter adapter = this.getBoundAdapter();
        return adapter != null && adapter.allowSpreads;
    }

    /** The spread of stories containing a provided pdf url. */
    public Pair<Story, Story> getSpreadPagesContainingPdfUrl(String pdfUrl) {
        ArticleContentPagerAdapter adapter = this.getBoundAdapter();
        return adapter != null ? adapter.getSpreadPagesContainingPdfUrl(pdfUrl) : null;
    }

    private Pair<Story, Story> getFullSpreadPagesFromStory(Story story) {
        ArticleContentPagerAdapter adapter = this.getBoundAdapter();
        return adapter != null ? adapter.getFullSpreadPagesFromStory(story) : null;
    }

    private int getVisiblePagerStoryIndex() {
        ArticleContentPagerAdapter adapter = this.getBoundAdapter();
        // Converts the pager's current spread position into an index in the adapter's story list;
        // returns 0 when there is no adapter.
        return adapter != null ? adapter.spreadIndexToStoryIndex(this.binding.viewpager.getCurrentItem()) : 0;
    }

    private int getPagerIndexFromStory(Story story) {
        ArticleContentPagerAdapter adapter = this.getBoundAdapter();
        return adapter != null ? adapter.getStoryIndex(story) : 0;
    }

    /**
     * Searches every article in the feed, not just pagedStories, so stories in other partitions
     * are found too. Returns empty when the feed has not loaded successfully or the URL is empty.
     */
    private Optional<Story> storyFromUrl(String url) {
        if (this.storiesFeedResponse.isSuccessful() && !TextUtils.isEmpty(url)) {
            return this.storiesFeedResponse.getArticles().stream()
                    .filter(story -> matchesAbsoluteUrl(url, story))
                    .findFirst();
        }
        return Optional.empty();
    }

    /**
     * Exact string equality with the story's absolute URL, so URLs that differ only in form do not
     * match.
     */
    static boolean matchesAbsoluteUrl(String url, Story story) {
        return story.getAbsoluteUrl().equals(url);
    }

    private Optional<Story> storyFromAlternateUrl(String url) {
        if (this.storiesFeedResponse.isSuccessful() && !TextUtils.isEmpty(url)) {
            return this.storiesFeedResponse.getArticles().stream()
                    .filter(story -> matchesAlternateUrl(url, story))
                    .findFirst();
        }
        return Optional.empty();
    }

    /**
     * Exact string equality against the candidate's alternate URL; used by onBackPressed to find a
     * story that points back to the current one.
     */
    static boolean matchesAlternateUrl(String url, Story story) {
        return story.getAlternateUrl().equals(url);
    }

    /**
     * Sets the parent feed context, and indicate which story is viewed.
     */
    public void setStoryContext(@NonNull Story story, @NonNull StoriesFeed.Response storiesFeed) {

        // Ignored until the pager has an adapter. The feed reference is looked up asynchronously
        // for the new story's feed id before loadFeed runs, and only a successful feed replaces
        // the stored response.
        if (this.binding != null && this.binding.viewpager.getAdapter() != null) {
            // Force a pager reset if a pdf url is revealed in the current story (indicates it was previously unavailable)
            boolean forceMenuUpdate = (this.story == null || this.story.getPdfUrl() == null) && (story.getPdfUrl() != null);

            this.setStory(story);

            this.feedId = story.getFeedId();
            if (storiesFeed.isSuccessful()) {
                this.storiesFeedResponse = storiesFeed;

                App.getCatalogFeed().getFeedByFeedId(this.feedId,
                        (feedReference) -> this.onFeedReferenceLoaded(forceMenuUpdate, feedReference));
            }
        }
    }

    /**
     * The reference is stored first, which rebuilds the menu, and then the feed is reapplied to
     * the pager.
     */
    private void onFeedReferenceLoaded(boolean reloadMenuItems, @Nullable FeedReference feedReference) {
        this.setFeedReference(feedReference);
        this.loadFeed(reloadMenuItems);
    }

    private void setFeedReference(FeedReference feedReference) {
        this.feedReference = feedReference;
        this.updateMenuItems();
    }

    private void setStory(Story story) {
        // Refreshes only when the story's id changes or either side is null, so repeated page
        // callbacks for the same story do not re-expand the toolbar or rebuild the menu.
        if (this.story == null || story == null || !this.story.getId().equals(story.getId())) {
            this.story = story;
            // Update current json so that if we rotate, we don't re-set the incoming story
            // and clobber the config change handling.
            this.json = story != null ? story.toString() : null;
            // On the saved timeline the active partition stays null, so paging is never limited to
            // one partition there.
            this.activePartition = this.story != null ? (this.isSavedTimeline() ? null : story.getPartition()) : null;
            // The first non-null partition becomes the top partition and stays for the life of
            // this instance.
            this.topPartition = this.topPartition != null ? this.topPartition : this.activePartition;
            updateHeaderStyle();
            updateMenuItems();
            updateAlternateButton();

            // Update supported session state
            this.storeCarouselPositionIfPossible();

            showToolbar(true);
        }
    }

    public void showToolbar(boolean visible) {
        // Acts only when the request differs from the last one, and expands or collapses the app
        // bar with animation.
        if (this.binding != null && visible != this.targetToolbarVisibility) {
            this.targetToolbarVisibility = visible;
            this.binding.appbarLayout.setExpanded(visible, true);
        }
    }

    /**
     * Returns true only when the URL matches a story in the loaded feed, which is then selected;
     * false leaves the URL for the caller to handle.
     */
    public boolean navigateToUrl(String url) {
        if (url != null) {
            Optional<Story> navigateStory = storyFromUrl(url);
            if (navigateStory.isPresent()) {
                onStorySelected(navigateStory.get());
                return true;
            }
        }
        return false;
    }

    // Simulated swipe track listening for changes in current page and
    // publishing forward / backward movements as navigation actions
    private final ViewPager2SwipeCallback swipeListener = new ViewPager2SwipeCallback() {

        // The best story for the selected position becomes current, and the thumbnail is shown
        // again without animation so a minimised button does not carry over to the new page.
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // Update the controlled story object as the swipe progresses
            ArticleContentPagerAdapter adapter = (ArticleContentPagerAdapter) binding.viewpager.getAdapter();
            if (adapter != null) {
                Story story = adapter.getBestStoryForIndex(position);
                if (story != null) {
                    // Apply the new selection to the active context
                    setStory(story);
                    hidePDFThumbnail(false, false);
                }
            }
        }

        // Moving left in the pager is reported as a forward swipe, for the story now shown.
        @Override
        public void onPageSwipeLeft(int previousIndex, int currentIndex) {
            ArticleContentPagerAdapter adapter = (ArticleContentPagerAdapter) binding.viewpager.getAdapter();
            if (adapter != null) {
                Story story = adapter.getBestStoryForIndex(currentIndex);
                if (story != null)
                    App.getAnalytics().trackSwipeForward(story);
            }
        }

        // Moving right is reported as a backward swipe, for the story now shown.
        @Override
        public void onPageSwipeRight(int previousIndex, int currentIndex) {
            ArticleContentPagerAdapter adapter = (ArticleContentPagerAdapter) binding.viewpager.getAdapter();
            if (adapter != null) {
                Story story = adapter.getBestStoryForIndex(currentIndex);
                if (story != null)
                    App.getAnalytics().trackSwipeBackward(story);
            }
        }

        @Override
        public void onPageVisibilityChange(int pageIndex, boolean visible) {
            // Visibility is passed on only when the adapter still holds a fragment for that page.
            if (binding.viewpager.getAdapter() instanceof ArticleContentPagerAdapter) {
                ArticleContentPagerAdapter adapter = (ArticleContentPagerAdapter)binding.viewpager.getAdapter();
                ContentFragment fragment = adapter.getFragment(pageIndex);
                if (fragment != null)
                    fragment.onVisibilityChanged(visible);
            }
        }
    };

    private void presentFeed(String feedId) {
        presentFeedWithStory(feedId, null);
    }

    /**
     * The initial story is shown first so there is content while the feed loads. The saved feed
     * comes straight from StoryManager; other feeds need a catalog lookup and a fetch. feedId must
     * not be null here, because equals is called on it.
     */
    private void presentFeedWithStory(String feedId, Story initialStory) {
        // A downloaded edition is read now: its auto-archive period counts from here.
        if (App.getEditionLibrary().getDownloadedIdentifiers().contains(feedId))
            App.getEditionLibrary().updateLastReadDate(feedId);

        if (initialStory != null)
            this.loadInitialStory(initialStory);

        // Handle saved feed special
        if (feedId.equals(StoryManager.getSavedFeedId())) {
            this.storiesFeedResponse = StoriesFeed.Response.saved();
            this.loadFeed(false);
        } else {
            // If we have a feedReference, we can do the feed fetch directly
            if (this.feedReference != null && feedId.equals(this.feedReference.identifier))
                this.fetchStoriesFeed();

                // Not sure what this feed is, fetch feedId then resolve resulting feedReference
            else
                this.fetchStoriesFeed(feedId);
        }
    }

    /**
     * Two steps: look up the reference by id, store it, which also refreshes the menu, then fetch
     * its stories.
     */
    private void fetchStoriesFeed(String feedId) {
        App.getCatalogFeed().getFeedByFeedId(feedId, this::onFeedReferenceFetched);
    }

    private void onFeedReferenceFetched(FeedReference feedReference) {
        this.setFeedReference(feedReference);
        this.fetchStoriesFeed();
    }

    private void fetchStoriesFeed() {
        // Fetches with Timeout.distantFuture; the result arrives in onStoriesFeedFetched.
        StoriesFeed.fetch(this.feedReference, Timeout.distantFuture, this::onStoriesFeedFetched);
    }

    private void onStoriesFeedFetched(StoriesFeed.Response response) {
        // Results are posted to the main looper before any state or view is touched. An error is
        // shown only when the pager has no adapter yet, so a failed refresh leaves the pages
        // already shown in place. A response that neither succeeded nor carries an error is
        // ignored.
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> onStoriesFeedResponseReceived(response));
        } else if (response.error != null) {
            if (this.binding != null && this.binding.viewpager.getAdapter() == null) {
                new Handler(Looper.getMainLooper()).post(() -> showStoriesFeedError(response));
            }
        }
    }

    private void onStoriesFeedResponseReceived(StoriesFeed.Response response) {
        this.storiesFeedResponse = response;
        this.loadFeed(false);
    }

    private void showStoriesFeedError(StoriesFeed.Response response) {
        // The offline message replaces the raw error text whenever the device is not connected.
        String errorText = App.getDevice().isConnected() ? response.error.getMessage()
                : StringUtils.getLocalisableString(R.string.not_online_message);
        errorViewHelper.displayError(errorText, true);
    }

    private void loadInitialStory(Story initialStory) {
        // Only applies when the pager is still empty, so a feed that has already loaded is not
        // replaced by the single story. List.of makes a one-element immutable list.
        if (this.binding != null && this.binding.viewpager.getAdapter() == null) {
            // Present initial item immediately while feed is loading
            // But take care only to do this if this situation hasn't been resolved.
            this.pagedStories = List.of(initialStory);
            loadAdapter();
            this.setStory(initialStory);
        }
    }

    private void loadFeed(boolean reloadMenuItems) {
        // The current selection is kept; on a first load the feed's first article is chosen, which
        // is null when the feed has no articles.
        final Story selectedStory = this.story != null ? this.story : this.storiesFeedResponse.getFirstArticle();
        final List<Story> pagedStories = this.loadPagedStories(selectedStory);
        Story targetStory = null;

        // If there was already a story loaded, this is a refresh of a feed
        if (this.story != null) {
            // On a refresh the current story is matched by absolute URL in the new page set. If it
            // is gone, for example removed or no longer visible for the auth state, the whole
            // update is dropped and the pager keeps its old pages.
            targetStory = pagedStories.stream().filter(this::matchesCurrentStory).findFirst().orElse(null);
            if (targetStory == null)
                return; // Selected story invalidated
        }

        // Patch in new paged stories, update adapter
        this.pagedStories = pagedStories;
        // -1 on a first load, meaning no page to focus.
        int targetSpreadIndex = targetStory != null ? pagedStories.indexOf(targetStory) : -1;
        if (this.binding != null && this.binding.viewpager.getAdapter() != null) {
            // An existing adapter is updated in place on a later frame; the items are swapped
            // rather than replaced with a new adapter.
            this.binding.viewpager.post(() -> applyPagerItems(targetSpreadIndex, reloadMenuItems));
        } else {
            loadAdapter();
        }

        // Selected story is null if the feed has no articles
        this.setStory(selectedStory);

        if (selectedStory == null) {
            this.errorViewHelper.displayError(StringUtils.getLocalisableString(R.string.content_carousel_loading_error_nopages), true);
        }
    }

    private boolean matchesCurrentStory(Story candidate) {
        return candidate.getAbsoluteUrl().equals(this.story.getAbsoluteUrl());
    }

    /**
     * Passes the target index and the current pager position so the adapter can keep the focus,
     * then refreshes any open scrubber on a later frame.
     */
    private void applyPagerItems(int focusPageIndex, boolean notifyReset) {
        if (this.binding != null) {
            ArticleContentPagerAdapter adapter = (ArticleContentPagerAdapter) this.binding.viewpager.getAdapter();
            adapter.setItems(this.pagedStories, focusPageIndex, this.binding.viewpager.getCurrentItem(), notifyReset);
            this.pagesContainSpreads = adapter.hasSpreads;
            // Refresh the scrubber with the new items
            this.binding.viewpager.post(this::updateScrubber);
        }
    }

    private void onStorySelected(Story selected) {
        onStorySelected(selected, false);
    }

    private void onStorySelected(Story selected, boolean force) {
        // Binding is read once; after it the code relies on adapter being non-null to know the
        // view is still there.
        ArticleContentPagerAdapter adapter =
                (this.binding != null) ? (ArticleContentPagerAdapter)this.binding.viewpager.getAdapter()
                        : null;
        // A null selection falls back to the feed's first article, which covers the auth refresh
        // before any story is selected.
        selected = (selected != null) ? selected : storiesFeedResponse.getFirstArticle();
        if (adapter != null && selected != null) {
            int spreadIndex = adapter.getSpreadIndexOf(selected);
            // A story already in the pager is just scrolled to, with animation. Otherwise, or when
            // forced, the page list is rebuilt for its partition and a new adapter is set, jumping
            // to its spread without animation. If the story is filtered out it may not be shown.
            if (!force && spreadIndex != -1) {
                this.binding.viewpager.setCurrentItem(spreadIndex);
            } else {
                // If not previously visible, update the pages to include pages with matching
                // partition and inject new pager. If the selected story is still invalidated,
                // it may not show.
                this.pagedStories = loadPagedStories(selected);
                ArticleContentPagerAdapter substitute = loadAdapter();
                if (substitute != null)
                    this.binding.viewpager.setCurrentItem(substitute.getSpreadIndexOf(selected, 0), false);
            }

            this.setStory(selected);
        }
    }

    private List<Story> loadPagedStories(Story currentStory) {
        // A story in partition "A" on a normal feed pages only the "A" articles visible for the
        // current auth state. On the saved timeline, or with no story, the partition is null and
        // every visible article is kept.
        String partition = this.isSavedTimeline() || currentStory == null ? null
                : currentStory.getPartition();

        return storiesFeedResponse.getArticles().stream()
                .filter((page) -> isVisiblePageInPartition(partition, page))
                .collect(Collectors.toList());
    }

    static boolean isVisiblePageInPartition(String partition, Story page) {
        // Both tests must pass: the partition must match, or be unrestricted when null, and the
        // page must be visible for the current authorisation state.
        return (partition == null || partition.equals(page.getPartition())) && page.isVisibleForAuthorisationState();
    }

    private ArticleContentPagerAdapter loadAdapter() {
        // Leaves the pager unchanged and returns null when there is no view or the page list is
        // empty, so an empty feed never gets an adapter.
        if (this.binding != null && !this.pagedStories.isEmpty()) {
            ArticleContentPagerAdapter adapter =
                    new ArticleContentPagerAdapter(this, this.sourceScreen, this.feedId, this.pagedStories);
            this.binding.viewpager.setAdapter(adapter);
            this.pagesContainSpreads = adapter.hasSpreads;
            return adapter;
        }
        return null;
    }

    private void presentUrl(String url) {
        // In URL mode no feed is loaded, so storiesFeedResponse stays EMPTY and URL lookups,
        // back-to-top and the alternate button do not find feed stories.
        if (this.binding != null)
            this.binding.viewpager.setAdapter(new ArticleContentPagerAdapter(this, this.sourceScreen, url));
    }

    private void updateScrubber() {
        // Runs from a posted runnable, so it also checks that the fragment is still attached
        // before using the child fragment manager.
        if (this.binding != null && isAdded()) {
            Fragment frag = getChildFragmentManager().findFragmentByTag(SCRUBBER_TAG);
            if (frag instanceof ScrubberFragment) {
                ((ScrubberFragment) frag).setItems(this.pagedStories, getVisiblePagerStoryIndex());
            }
        }
    }

    private void updateHeaderStyle() {

        if (this.binding != null) {
            BoltTheme theme = App.getTheme();

            // Title, tint and background come from the story's header style, or from theme
            // defaults when there is no story. An empty display value gives an empty title, which
            // lets updateToolbarTitleLogo show the logo.
            CharSequence title = story == null || TextUtils.isEmpty(story.getHeaderStyle().getDisplay()) ? "" : BoltTheme.styledStringWithFont(story.getHeaderStyle().getDisplay(), theme.getContent_toolbar_titleFont());
            int tintColour = story != null ? story.getHeaderStyle().getTintColour() : theme.getContent_toolbar_tintColour();
            int backgroundColour =  story != null ? story.getHeaderStyle().getBackgroundColour() : theme.getContent_toolbar_backgroundColour();

            this.binding.toolbar.setTitle(title);
            this.binding.toolbar.setTitleTextColor(tintColour);
            MaterialToolbarExtKt.setBackgroundColour(this.binding.toolbar, backgroundColour);
            // The status shim and the system status bar get the same background so the area above
            // the toolbar matches it.
            this.binding.toolbarStatusShim.setBackgroundColor(backgroundColour);
            
            this.binding.toolbar.setNavigationIcon(
                    BoltTheme.getTintedDrawable(
                            this.binding.toolbar.getNavigationIcon(),
                            tintColour));

            Activity activity = getActivity();
            if (activity != null) {
                ThemeUtils.themeStatusBar(activity.getWindow(), backgroundColour);
                if (!toolbarPaddingApplied) {
                    toolbarPaddingApplied = true;
                    MaterialToolbarExtKt.applyEdgeToEdgePadding(this.binding.toolbar, activity);
                }
            }
        }
    }

    /**
     * The menu is cleared and rebuilt on every call. Items for a paywall-locked story are disabled
     * rather than removed, and share also needs a shareable story. Save and unsave are mutually
     * exclusive, chosen by StoryManager.isSaved.
     */
    void updateMenuItems() {
        if (this.binding != null) {
            Menu menu = this.binding.toolbar.getMenu();
            menu.clear();

            if (this.story != null) {
                BoltTheme theme = App.getTheme();
                int tintColour = this.story != null ? this.story.getHeaderStyle().getTintColour() : theme.getContent_toolbar_tintColour();
                boolean locked = App.getPaywallManager().isLocked(this.story);

                // Navigator
                if (this.feedReference != null && this.feedReference.allowNavigator()) {
                    MenuItem item = MenuUtils.addMenuItem(menu, R.id.scrubber_navigator,
                            StringUtils.getLocalisableString(R.string.menu_content_navigator),
                            BoltTheme.getTintedDrawable(theme.getContent_navigate_iconImage(), tintColour, true));
                    item.setOnMenuItemClickListener(this::onMenuItemScrubberClicked);
                    MenuUtils.setEnabled(item, !locked);
                }

                // Save option
                if (StoryManager.isSaved(this.story)) {
                    MenuItem item = MenuUtils.addMenuItem(menu, R.id.menu_saved,
                            StringUtils.getLocalisableString(R.string.menu_content_unsave),
                            BoltTheme.getTintedDrawable(theme.getContent_unsave_iconImage(), tintColour, true));
                    item.setOnMenuItemClickListener(this::onMenuItemSavedClicked);
                    item.setVisible(theme.getContent_saveButton_visibility() != BoltTheme.ContentButtonVisibility.hidden);
                    MenuUtils.setEnabled(item, !locked);
                } else {
                    MenuItem item = MenuUtils.addMenuItem(menu, R.id.menu_save,
                            StringUtils.getLocalisableString(R.string.menu_content_save),
                            BoltTheme.getTintedDrawable(theme.getContent_save_iconImage(), tintColour, true));
                    item.setOnMenuItemClickListener(this::onMenuItemSaveClicked);
                    item.setVisible(theme.getContent_saveButton_visibility() != BoltTheme.ContentButtonVisibility.hidden);
                    MenuUtils.setEnabled(item, !locked);
                }

                // Share
                MenuItem item = MenuUtils.addMenuItem(menu, R.id.menu_share,
                        StringUtils.getLocalisableString(R.string.menu_content_share),
                        BoltTheme.getTintedDrawable(theme.getContent_share_iconImage(), tintColour, true));
                item.setVisible(theme.getContent_shareButton_visibility() != BoltTheme.ContentButtonVisibility.hidden);
                item.setOnMenuItemClickListener(this::onMenuItemShareClicked);
                MenuUtils.setEnabled(item, !locked && this.story.isShareable());

                // Evenly space toolbar buttons
                MaterialToolbarExtKt.adjustButtonSpacing(this.binding.toolbar);

                // Rebuilding the menu may make buttons available for tips that could not be placed
                // earlier.
                scheduleTipsIfRequired();
            }
        }
    }

    private boolean onMenuItemScrubberClicked(MenuItem menuItem) {
        // Always consumes the click. An already showing scrubber is left alone; otherwise a new or
        // existing scrubber gets the current page list and visible index before being shown.
        if (this.pagedStories != null) {
            Fragment frag = getChildFragmentManager().findFragmentByTag(SCRUBBER_TAG);
            ScrubberFragment scrubber = (frag instanceof ScrubberFragment) ? (ScrubberFragment) frag : null;

            if (scrubber == null) {
                // Create fragment if non existent
                scrubber = new ScrubberFragment();
                scrubber.setItems(this.pagedStories, getVisiblePagerStoryIndex());
                scrubber.setEventListener(this);
            } else if (scrubber.getDialog() != null && scrubber.getDialog().isShowing()) {
                // Dialog open already in a non-paused state, abort
                return true;
            } else {
                // Otherwise "update" the fragment ready for showing
                scrubber.setItems(this.pagedStories, getVisiblePagerStoryIndex());
            }

            // Present the scrubber fragment as a dialog
            if (!scrubber.isAdded()) {
                scrubber.show(getChildFragmentManager(), SCRUBBER_TAG);
            }
        }

        return true;
    }

    private boolean onMenuItemShareClicked(MenuItem menuItem) {
        if (this.story != null) {
            this.shareHelper.shareItem(this.story);
        }
        return true;
    }


    private boolean onMenuItemSaveClicked(MenuItem menuItem) {
        if (this.story != null) {
            // If the current spread contains two individual stories attempt to store both.
            // Add spread layout hint to save such that toggling auto/left affinity will
            // override explicit right affinity otherwise there is no way to "unblock" the
            // right spread page.
            List<SavedStories.SavedPage> pages = new ArrayList<>();
            Pair<Story, Story> pdfSpreads = this.getFullSpreadPagesFromStory(this.story);
            if (pdfSpreads != null) {
                if (pdfSpreads.second != null) {
                    pages.add(new SavedStories.SavedPage(
                            pdfSpreads.second,
                            getPagerIndexFromStory(pdfSpreads.second),
                            (payload) -> putRightAffinity(pdfSpreads, payload)));
                }
                if (pdfSpreads.first != null) {
                    pages.add(new SavedStories.SavedPage(
                            pdfSpreads.first,
                            getPagerIndexFromStory(pdfSpreads.first),
                            (payload) -> putLeftAffinity(pdfSpreads, payload)));
                }
            } else {
                pages.add(new SavedStories.SavedPage(
                        this.story,
                        getVisiblePagerStoryIndex()));
            }
            AppUtils.vibrate();

            // The NavController is captured now so the completion callback does not need to look
            // up the fragment's view later.
            NavController navController = FragmentKt.findNavController(this);
            StoryManager.saveStories(pages, () -> navigateToSavedTimeline(navController));
        }
        return true;
    }

    /**
     * Writes an explicit affinity only when the payload exists and the page's affinity is auto;
     * explicit left or right values are kept. For example, an auto right page is saved with
     * spread_affinity "right".
     */
    static void putRightAffinity(Pair<Story, Story> pdfSpreads, JSONObject payload) {
        if (payload != null && pdfSpreads.second.getSpreadAffinity() == Story.SpreadAffinity.auto)
            JSONUtils.put(payload, "spread_affinity", Story.SpreadAffinity.right.name());
    }

    static void putLeftAffinity(Pair<Story, Story> pdfSpreads, JSONObject payload) {
        if (payload != null && pdfSpreads.first.getSpreadAffinity() == Story.SpreadAffinity.auto)
            JSONUtils.put(payload, "spread_affinity", Story.SpreadAffinity.left.name());
    }

    /**
     * Returns Unit.INSTANCE so it can serve as a Kotlin function-typed callback.
     */
    static Unit navigateToSavedTimeline(NavController navController) {
        navController.navigate(NavGraphDirections.actionGlobalSavedTimeline());
        return Unit.INSTANCE;
    }

    /**
     * Mirrors saving: both pages of a spread are removed, left first, with no affinity hints and
     * no navigation.
     */
    private boolean onMenuItemSavedClicked(MenuItem menuItem) {
        if (this.story != null) {
            List<SavedStories.SavedPage> pages = new ArrayList<>();
            Pair<Story, Story> pdfSpreads = this.getFullSpreadPagesFromStory(this.story);
            if (pdfSpreads != null) {
                if (pdfSpreads.first != null) {
                    pages.add(new SavedStories.SavedPage(
                            pdfSpreads.first,
                            getPagerIndexFromStory(pdfSpreads.first)));
                }
                if (pdfSpreads.second != null) {
                    pages.add(new SavedStories.SavedPage(
                            pdfSpreads.second,
                            getPagerIndexFromStory(pdfSpreads.second)));
                }
            } else {
                pages.add(new SavedStories.SavedPage(
                        this.story,
                        getVisiblePagerStoryIndex()));
            }
            StoryManager.unsaveStories(pages);
            AppUtils.vibrate();
        }
        return true;
    }

    private boolean isSavedTimeline() {
        // Exact match against StoryManager's saved feed id; false when feedId is null.
        return this.feedId != null && this.feedId.equals(StoryManager.getSavedFeedId());
    }

    private void updateAlternateButton() {
        if (this.binding != null) {
            if (this.story != null && !this.isSavedTimeline()) {
                String alternateImageUrl = this.story.getAlternateThumbnailUrl();
                // The tag records the requested URL before the asynchronous load, so a late result
                // for an earlier story is discarded in onAlternateThumbnailLoaded.
                this.binding.alternateButton.setTag(alternateImageUrl);
                boolean locked = App.getPaywallManager().isLocked(this.story);
                // The button is cleared when there is no thumbnail URL, the story is locked, or
                // the screen is the saved timeline.
                if (!TextUtils.isEmpty(alternateImageUrl) && !locked) {
                    Drawable cachedDrawable = cachedAltThumbnailDrawables.get(alternateImageUrl);
                    if (cachedDrawable == null) {
                        // Posted so the button has been measured, because loadAlternateThumbnail
                        // uses its width and height as the target size.
                        this.binding.alternateButton.post(() -> loadAlternateThumbnail(alternateImageUrl));
                    } else {
                        this.binding.alternateButton.crossFadeTo(cachedDrawable);
                        App.INSTANCE.tooltipManager.scheduleViewTip("alternate_navigation", this, this.binding.alternateButton);
                    }
                } else {
                    this.binding.alternateButton.crossFadeTo(null);
                }
            } else {
                this.binding.alternateButton.crossFadeTo(null);
            }
        }
    }

    private void loadAlternateThumbnail(String imageUrl) {
        // Called from a posted runnable while the view exists; the result comes back through
        // onAlternateThumbnailLoaded.
        BoltBundle.activeBundle.getBitmapDrawable(
                imageUrl,
                new Size(this.binding.alternateButton.getWidth(), this.binding.alternateButton.getHeight()),
                (drawable) -> onAlternateThumbnailLoaded(imageUrl, drawable));
    }

    private void onAlternateThumbnailLoaded(String imageUrl, BitmapDrawable drawable) {
        // Skipped when the view is gone or the button has since moved to another thumbnail. Failed
        // loads are not cached; a 1x1 white bitmap is shown instead so the button still appears,
        // and a later visit tries the load again.
        if (this.binding != null && imageUrl.equals(this.binding.alternateButton.getTag())) {
            if (drawable != null)
                cachedAltThumbnailDrawables.put(imageUrl, drawable);
            else
                drawable = new BitmapDrawable(getResources(), BitmapUtils.createSolidBitmap(1,1, Color.WHITE));
            this.binding.alternateButton.crossFadeTo(drawable);
            App.INSTANCE.tooltipManager.scheduleViewTip("alternate_navigation", this, this.binding.alternateButton);
        }
    }

    private void storeCarouselPositionIfPossible() {
        if (this.retainCarouselState) {
            // The feed id falls back to the story's own feed id. A non-empty feed id and story URL
            // are both required before anything is stored.
            String feedId = (this.feedId != null) ? this.feedId : ((this.story != null) ? this.story.getFeedId() : null);
            if (!TextUtils.isEmpty(feedId)) {
                if (this.story != null && !TextUtils.isEmpty(this.story.getAbsoluteUrl())) {
                    App.getEditionLibrary().setEditionUserState(feedId, this.story.getAbsoluteUrl(), this.story.getPartition());
                }
            }
        }
    }

    @Nullable
    public AppBarLayout getAppbarLayout() {
        return this.binding != null ? this.binding.appbarLayout : null;
    }

    public int getAppBarVerticalOffset() {
        return this.appBarVerticalOffset;
    }

    /** Flag indicating if tips have been scheduled for this fragment. */
    boolean hasScheduledTips = false;

    /**
     * The view tree isn't ready immediately on `onResume` / `onViewCreated` so queue up
     * scheduled tips to pop when the view tree has settled.
     */
    void scheduleTipsIfRequired() { // Only schedule once
        // The layout listener removes itself on its first call. hasScheduledTips becomes true only
        // when at least one menu button is enabled, so a locked story's menu leaves tips to be
        // tried again on a later call.
        if (this.binding != null && !this.hasScheduledTips && getView() != null) {
            final ViewTreeObserver treeObserver = getView().getViewTreeObserver();
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The observer captured when the listener was added can stop being alive, so
                    // this check comes before removing the listener from it.
                    if (treeObserver.isAlive())
                        treeObserver.removeOnGlobalLayoutListener(this);
                    
                    // Make sure view still active here in case we've navigated away
                    if (binding != null) {
                        // Non-short-circuit | makes each of the three buttons get its chance to
                        // schedule a tip.
                        hasScheduledTips = scheduleTipForButton("menu_content_navigator", R.id.scrubber_navigator)
                                | scheduleTipForButton("menu_content_save", R.id.menu_save)
                                | scheduleTipForButton("menu_content_share", R.id.menu_share);
                    }
                }
            });
        }
    }

    /**
     * Returns true when the item exists and is enabled, even when no rect was found and no tip was
     * scheduled.
     */
    boolean scheduleTipForButton(String tipId, int targetId) {
        MenuItem item = binding.toolbar.getMenu().findItem(targetId);
        if (item != null && item.isEnabled()) {
            Rect rect = MaterialToolbarExtKt.rectForMenuItem(binding.toolbar, item);
            if (rect != null) {
                App.INSTANCE.tooltipManager.scheduleTip(tipId, null, null, this, binding.toolbar, rect);
            }
            return true;
        }
        return false;
    }

    /**
     * Typed as Object and cast to Activity.ScreenCaptureCallback only inside API 34 and later
     * branches.
     */
    private Object screenCaptureCallback = null;

    private void registerScreenshotObserver() {
        // Screen capture callbacks are available from API 34.
        if (Build.VERSION.SDK_INT < 34) return;
        try {
            FragmentActivity activity = requireActivity();
            // Created once and reused, so unregisterScreenshotObserver removes the same instance
            // that was registered.
            if (screenCaptureCallback == null)
                screenCaptureCallback = new Activity.ScreenCaptureCallback() {
                    @Override
                    public void onScreenCaptured() {
                        onScreenshotTaken();
                    }
                };

            activity.registerScreenCaptureCallback(activity.getMainExecutor(), (Activity.ScreenCaptureCallback)screenCaptureCallback);
        } catch (Exception e) {
            App.getLog().w("Failed to register screenshot observer: " + e.getMessage());
        }
    }

    private void onScreenshotTaken() {
        // A screenshot opens the share sheet, tagged "screenshot", only for a shareable, unlocked
        // story when the config enables it.
        if (this.story != null &&
                this.story.isShareable() &&
                !App.getPaywallManager().isLocked(this.story) &&
                App.getConfig().screenshotTriggersShareModal &&
                // If any tip is visible then screenshot is likely to be part of trying to screengrab that tip
                // for some help/support process. So don't interrupt that flow with an unexpect share modal
                !App.INSTANCE.tooltipManager.isTipActive()) {
            shareHelper.shareItem(this.story, "screenshot");
        }
    }

    private void unregisterScreenshotObserver() {
        // Failures are logged and not thrown, matching registerScreenshotObserver.
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                if (screenCaptureCallback != null)
                    requireActivity().unregisterScreenCaptureCallback((Activity.ScreenCaptureCallback)screenCaptureCallback);
            } catch (Exception e) {
                App.getLog().w("Failed to unregister screenshot observer: " + e.getMessage());
            }
        }
    }
}
