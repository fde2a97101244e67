/*
 * The saved stories tab (and the screen "go to saved" opens after saving a story). The server's
 * timeline page renders the saved stories, newest list from StoryManager, and is updated whenever
 * the saved list changes. Stories open in the reader under the saved feed id, so the reader pages
 * through the saved stories.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;

import java.util.Collections;

public class SavedTimelineFragment extends FeedTimelineFragment {

    /** Start destination of a saved timeline tab. */
    public static Pair<Integer, Bundle> create(@NonNull BoltConfig.CustomTab tab) {
        return new Pair<>(R.id.saved_timeline_fragment, direction(tab, true).getArguments());
    }

    public static NavDirections direction(@NonNull BoltConfig.CustomTab tab, boolean isRoot) {
        return NavGraphDirections.actionGlobalSavedTimeline().setGroup(tab.name).setIsRoot(isRoot);
    }

    @Override
    protected void applyToolbarTitle() {
        if (binding != null) {
            String name = args.getString(ARG_NAME);
            binding.toolbar.setTitle(com.altero.pugpigbolt.util.StringUtils.getNamedLocalisableString(
                    String.format("screen_title_%s", name != null ? name : "saved")));
            binding.toolbar.setTitleTextColor(App.getTheme().getCustom_web_toolbar_tintColour());
        }
    }

    @Override
    protected String analyticsScreenGroup() {
        return args.getString(ARG_NAME, "saved");
    }

    @Override
    protected String screenKind() {
        return "saved";
    }

    @Override
    protected FeedResult filterFeedResult(@NonNull FeedResult result) {
        return result;
    }

    @Override
    protected void onFeedResult(FeedResult result) {
        // The catalog does not decide what is shown here; the saved list does.
        feeds = Collections.emptyList();
        selectedFeed = null;
        loadSavedStories();
        trackScreen();
    }

    @Override
    protected void fetchStories() {
        loadSavedStories();
    }

    @Override
    protected void onSavedStoriesChanged() {
        loadSavedStories();
    }

    private void loadSavedStories() {
        stopRefreshing();
        StoriesFeed.Response saved = StoriesFeed.Response.saved();
        stories = saved.isSuccessful() ? saved.getArticles() : Collections.emptyList();
        errorMessage = null;
        pushState();
    }

    @Override
    protected void openStory(Story story) {
        ContentGroupFragment.start(getActivity(), savedScreenName(), StoryManager.getSavedFeedId(), null, story.toString(), false);
    }

    /**
     * Tab screens are named /t/<tab>, as the web tabs are; reached without a tab (the save toast's
     * action), "saved", as the title is.
     */
    private String savedScreenName() {
        return "/t/" + args.getString(ARG_NAME, "saved");
    }

    @Override
    protected void trackScreen() {
        if (isResumed() || isVisible()) {
            App.getAnalytics().setScreen(savedScreenName());
        }
    }
}
