/*
 * A timeline or following tab: the feeds of one timeline group (catalog feeds listed for the
 * group, authorised and in the user's settings order) or, for a following tab, the feeds built
 * from its taxonomies. The server's timeline page renders them, starting at the feed named by the
 * deep link tag when there is one.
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
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import org.json.JSONArray;

public class TimelineGroupFragment extends TimelineWebFragment {

    private FragmentTimelinegroupBinding binding;

    /** Start destination of a timeline or following tab. */
    public static Pair<Integer, Bundle> create(@NonNull BoltConfig.CustomTab tab) {
        return new Pair<>(R.id.timeline_group_fragment, direction(tab, null, null, null, null, true).getArguments());
    }

    /**
     * Directions to a timeline group, with the feed tag to select (a following tab's tags are
     * "my."-prefixed by the caller) and the deep link's fragment.
     */
    public static NavDirections direction(@NonNull BoltConfig.CustomTab tab, @Nullable String selectedTag,
                                          @Nullable String encodedFragment, @Nullable String tabGroup,
                                          @Nullable String filterGroup, boolean isRoot) {
        return NavGraphDirections.actionGlobalTimelineGroup().setGroup(tab.name).setSelectedTag(selectedTag)
                .setAnchor(encodedFragment).setSourceTabGroup(tabGroup != null ? tabGroup : tab.name)
                .setSourceFilterGroup(filterGroup).setIsRoot(isRoot);
    }

    @Override
    protected View bindViews(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_timelinegroup, container, false);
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
        if (binding == null) return;
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getString(ARG_GROUP));
        if (tab != null) {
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
        String url = App.getBoltTimelineHtmlUrl();
        String fragment = args.getString(ARG_FRAGMENT);
        return fragment != null ? url + "#" + fragment : url;
    }

    @Override
    protected String screenKind() {
        return "timeline";
    }

    @Nullable
    @Override
    protected String[] taxonomies() {
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getString(ARG_GROUP));
        if (tab == null || tab.type != BoltConfig.TabType.following) return null;
        JSONArray list = tab.parameters.optJSONArray("taxonomies");
        String[] taxonomies = new String[list != null ? list.length() : 0];
        for (int i = 0; i < taxonomies.length; i++) {
            taxonomies[i] = list.optString(i);
        }
        return taxonomies;
    }

    @Override
    protected FeedResult filterFeedResult(@NonNull FeedResult result) {
        // Following feeds are built for this screen; catalog feeds are narrowed to the group.
        if (viewModel.getTaxonomies() != null) return result;
        return result.filteredByAuthorisedOrderedFeedsForGroup(args.getString(ARG_GROUP));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
