/*
 * A timeline opened by a deep link rather than a tab: either one catalog feed (/d/id-<feedId>,
 * for example an edition) or the feeds built from a dynamic path (/d/<path>). The server's
 * timeline page renders it, with an up button back to where it was opened from.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentTimelineBinding;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.util.StringUtils;

public class FeedTimelineFragment extends TimelineWebFragment {

    protected FragmentTimelineBinding binding;

    /** Directions to the timeline of one catalog feed. */
    public static NavDirections createBundleForFeedId(@NonNull String feedId, @Nullable String tabGroup,
                                                      @Nullable String filterGroup, boolean retainCarouselState) {
        return NavGraphDirections.actionGlobalDynamicTimeline().setFeedId(feedId).setSourceTabGroup(tabGroup)
                .setSourceFilterGroup(filterGroup).setRetainCarouselState(retainCarouselState);
    }

    /** Directions to the timeline of the feeds described by a dynamic path. */
    public static NavDirections createDynamicBundle(@NonNull String dynamicString, @Nullable String tabGroup,
                                                    @Nullable String filterGroup) {
        return NavGraphDirections.actionGlobalDynamicTimeline().setDynamicPath(dynamicString)
                .setSourceTabGroup(tabGroup).setSourceFilterGroup(filterGroup);
    }

    @Override
    protected View bindViews(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_timeline, container, false);
        binding.setTheme(App.getTheme());
        toolbar = binding.toolbar;
        toolbarStatusShim = binding.toolbarStatusShim;
        swipeRefresh = binding.swipeRefresh;
        webview = binding.webview;
        progress = binding.webviewprogress;
        errorViewHelper = new LoadingErrorViewHelper(binding.timelineError,
                StringUtils.getLocalisableString(R.string.webview_loading_error_title),
                StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry));
        return binding.getRoot();
    }

    @Override
    protected void applyToolbarTitle() {
        // The selected feed's title, once it is known.
        if (binding != null) {
            binding.toolbar.setTitle(selectedFeed != null ? selectedFeed.title : "");
            binding.toolbar.setTitleTextColor(App.getTheme().getCustom_web_toolbar_tintColour());
        }
    }

    @Override
    protected void onSelectedFeedChanged(FeedReference feed) {
        super.onSelectedFeedChanged(feed);
        applyToolbarTitle();
    }

    @Override
    protected String analyticsScreenGroup() {
        return nonNull(args.getString(ARG_TAB_GROUP));
    }

    @Override
    protected String pageUrl() {
        return App.getBoltTimelineHtmlUrl();
    }

    @Override
    protected String screenKind() {
        return "timeline";
    }

    @Override
    protected FeedResult filterFeedResult(@NonNull FeedResult result) {
        // A dynamic result holds only its own feeds; a catalog result is narrowed to the one feed.
        String feedId = args.getString(ARG_FEED_ID);
        if (viewModel.getDynamicString() != null || feedId == null) return result;
        return result.filteredById(feedId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
