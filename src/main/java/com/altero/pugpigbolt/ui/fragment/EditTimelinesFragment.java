/*
 * The timeline editor (settings_to_edit_timelines, layout fragment_edit_timelines): the feeds of
 * each timeline tab's group, in the reader's order (FeedReference.orderedFeedIdsFromSettings,
 * which timeline groups follow). Tapping a feed moves it up one place; the order is stored and the
 * catalog refreshed so timelines follow it.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentEditTimelinesBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are plain TextViews built in code beneath a toolbar that is also built in code, and the
 * whole list is discarded and rebuilt after every move rather than updated in place.
 */
public class EditTimelinesFragment extends Fragment {

    /**
     * Holds the rows of every timeline tab, one group after another. It is set in onCreateView
     * before buildItems runs, and cleared in onDestroyView so the fragment does not keep views
     * after they are gone.
     */
    private LinearLayout itemsContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentEditTimelinesBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_timelines, container, false);
        binding.setTheme(App.getTheme());
        // The cast requires the layout's root to be a LinearLayout; the toolbar and then the row
        // container are stacked in it vertically, in that order.
        LinearLayout root = (LinearLayout) binding.getRoot();
        root.setOrientation(LinearLayout.VERTICAL);

        MaterialToolbar toolbar = new MaterialToolbar(requireContext());
        toolbar.setTitle(StringUtils.getLocalisableString(R.string.settings_edit_timelines));
        toolbar.setTitleTextColor(App.getTheme().getSettings_toolbar_tintColour());
        MaterialToolbarExtKt.setTint(toolbar, App.getTheme().getSettings_toolbar_tintColour());
        MaterialToolbarExtKt.setBackgroundColour(toolbar, App.getTheme().getSettings_toolbar_backgroundColour());
        MaterialToolbarExtKt.setUpWithNavController(toolbar, FragmentKt.findNavController(this), true);
        MaterialToolbarExtKt.applyEdgeToEdgePadding(toolbar, requireContext());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        itemsContainer = new LinearLayout(requireContext());
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This must come after itemsContainer is assigned, because buildItems clears and fills it.
        buildItems();
        return root;
    }

    private void buildItems() {
        // The container is cleared first so that a rebuild after a move does not append a second
        // copy of every row.
        itemsContainer.removeAllViews();
        FeedResult catalog = App.getCatalogFeed().getState().getValue();
        // While the catalog has not loaded, the list stays empty; only moveUp or a new view calls
        // buildItems again.
        if (catalog == null) return;
        for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
            if (tab.type != BoltConfig.TabType.timeline) continue;
            // A failed lookup for a group becomes an empty list, so that tab adds no rows. Either
            // way the result is a fresh ArrayList that moveUp can swap entries in.
            List<FeedReference> feeds = catalog.filteredByAuthorisedOrderedFeedsForGroup(tab.name)
                    .<List<FeedReference>>fold(ArrayList::new, failure -> new ArrayList<>());
            for (int i = 0; i < feeds.size(); i++) {
                // This is the index within this group's list, captured for the click listener; it
                // is not the row's index in the container, which spans all groups.
                final int position = i;
                TextView row = new TextView(requireContext());
                row.setText(feeds.get(i).title);
                row.setTag(feeds.get(i).identifier);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                row.setTextColor(App.getTheme().getSettings_toolbar_tintColour());
                int padding = Display.dpToPixels(16);
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(v -> moveUp(tab.name, feeds, position));
                itemsContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void moveUp(String group, List<FeedReference> feeds, int position) {
        // The top row has nowhere to move, so tapping it stores nothing and refreshes nothing.
        if (position == 0) return;
        // For feeds [A, B, C], tapping B at position 1 swaps it with A to give [B, A, C], and the
        // stored order becomes the identifiers B, A, C.
        Collections.swap(feeds, position, position - 1);
        List<String> order = new ArrayList<>();
        for (FeedReference feed : feeds) order.add(feed.identifier);
        // The whole group's order is written, not just the two feeds that moved.
        FeedReference.setOrderedFeedIdsForGroup(group, order);
        App.getCatalogFeed().forceRefresh();
        // The rows are rebuilt so that each row's position and click listener match the new order.
        buildItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemsContainer = null;
    }
}
