/*
 * A storefront tab: every catalog feed (edition) listed for the tab's group, including ones the
 * user is not yet entitled to, so they can be bought or subscribed to. The server's storefront
 * page renders them; a feed chosen on the page (a filter) becomes the selected feed whose stories
 * are included in the state, and editions open through their /d/id-<feedId> links.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.util.Pair;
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
import com.altero.pugpigbolt.databinding.FragmentStorefrontgroupBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the timeline web screen with its own layout, the storefront URL, a "storefront" screen
 * kind, a group filter over feeds, and analytics on filter changes.
 */
public class StorefrontGroupFragment extends TimelineWebFragment {

    private FragmentStorefrontgroupBinding binding;

    /** Start destination of a storefront tab. */
    public static Pair<Integer, Bundle> create(@NonNull BoltConfig.CustomTab tab) {
        // Root of a storefront tab: no selected tag, and isRoot set to true.
        return new Pair<>(R.id.storefront_group_fragment, direction(tab, null, true).getArguments());
    }

    /**
     * selectedTag may be null, as it is for the tab root.
     */
    public static NavDirections direction(@NonNull BoltConfig.CustomTab tab, @Nullable String selectedTag, boolean isRoot) {
        return NavGraphDirections.actionGlobalStorefrontGroup(tab.name).setSelectedTag(selectedTag).setIsRoot(isRoot);
    }

    @Override
    protected View bindViews(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // The inherited view fields are all pointed into this binding, so they are only valid
        // while binding is non-null. The error view uses the catalog feed retry text.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_storefrontgroup, container, false);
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
        // Returns while no view is bound, so calls before bindViews or after onDestroyView do
        // nothing.
        if (binding == null) return;
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getString(ARG_NAME));
        if (tab != null) {
            // Per-tab config decides whether the toolbar is hidden; the title mode comes from the
            // theme per tab name and defaults to text when the tab has no entry.
            binding.toolbar.setVisibility(tab.toolbarHidden ? View.GONE : View.VISIBLE);
            BoltTheme.ToolbarTitleMode mode = App.getTheme().tab_toolbar_titleModes.get(tab.name);
            if (mode == null) mode = BoltTheme.ToolbarTitleMode.text;
            ThemeUtils.applyToolbarTitleMode(mode, binding.toolbarCustomView, binding.toolbar,
                    App.getTheme().getToolbarImage(),
                    StringUtils.getNamedLocalisableString(String.format("screen_title_%s", tab.name)),
                    App.getTheme().getCustom_web_toolbar_titleFont());
        }
    }

    @Override
    protected String pageUrl() {
        return App.getBoltStorefrontHtmlUrl();
    }

    @Override
    protected String screenKind() {
        return "storefront";
    }

    @Override
    protected FeedResult filterFeedResult(@NonNull FeedResult result) {
        // Entitlement does not hide editions here; only the group does.
        final String group = args.getString(ARG_NAME);
        // Keeps only feeds whose timelineGroups contain this tab's name, in their original order.
        // For example, on tab "news", feeds in [news], [news, sport] and [sport] keep the first
        // two.
        return result.map(feeds -> {
            List<FeedReference> inGroup = new ArrayList<>();
            for (FeedReference feed : feeds) {
                if (feed.timelineGroups.contains(group)) inGroup.add(feed);
            }
            return inGroup;
        });
    }

    @Override
    protected void selectFeedReference(FeedReference feed) {
        // Only a change to a different feed object is tracked; the first selection (nothing
        // selected yet) and reselecting the same object are not.
        if (selectedFeed != null && selectedFeed != feed) {
            App.getAnalytics().trackStorefrontFilterTapped(feed.title, viewModel.getAnalyticsTabGroup(), viewModel.getAnalyticsFilterGroup());
        }
        super.selectFeedReference(feed);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the destroyed views are not held once super has torn down the view.
        binding = null;
    }
}
