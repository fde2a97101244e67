/*
 * Chooses the timelines of one timeline set (config timeline_sets.<id>), hosted by
 * FeedSelectDialogFragment for action_global_timeline_set. The argument "timelineSetId" names the
 * set. Each option is a row, single or multiple choice as the set says; Done stores the choice
 * (TimelineSet.setSelected broadcasts TimelineSetChanged), refreshes the catalog so timelines
 * follow it, and closes the dialog. At least one option must stay selected.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentFeedSelectBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FeedSelectFragment extends Fragment {

    /**
     * This is the Bundle key of the timeline set id that onCreate reads.
     */
    static final String ARG_TIMELINE_SET = "timelineSetId";

    private FragmentFeedSelectBinding binding;
    private String timelineSetId;
    private BoltConfig.TimelineSet timelineSet;
    /**
     * The pending choice, edited by taps and stored only by done. It is seeded once in onCreate,
     * so it outlives a recreated view of the same fragment, and a LinkedHashSet keeps options
     * unique in the order they were added.
     */
    private final Set<String> selection = new LinkedHashSet<>();
    /**
     * The option buttons of the current view, in option order; onOptionChanged walks them to
     * mirror the selection.
     */
    private final List<CompoundButton> buttons = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timelineSetId = getArguments() != null ? getArguments().getString(ARG_TIMELINE_SET) : null;
        // With no argument or an unknown id the set is null, so no options are shown and Done only
        // closes.
        timelineSet = timelineSetId != null ? App.getConfig().timelineSets.get(timelineSetId) : null;
        if (timelineSet != null) selection.addAll(timelineSet.getSelected());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_feed_select, container, false);
        binding.setTheme(App.getTheme());
        // The title's string name is built from the set id; for example, the id news gives
        // timeline_set_news_title.
        binding.toolbar.setTitle(StringUtils.getNamedLocalisableString("timeline_set_" + timelineSetId + "_title"));
        binding.toolbar.setNavigationOnClickListener(v -> close());
        binding.doneButton.setOnClickListener(v -> done());

        // The list is cleared before adding so a recreated view does not keep buttons from the old
        // one.
        buttons.clear();
        if (timelineSet != null) {
            boolean single = timelineSet.selectionType == BoltConfig.TimelineSet.SelectionType.single;
            for (String option : timelineSet.options) {
                CompoundButton button = single ? new RadioButton(requireContext()) : new CheckBox(requireContext());
                String label = StringUtils.getNamedLocalisableString("timeline_set_" + option);
                // An option with no localised label shows its raw id.
                button.setText(label.isEmpty() ? option : label);
                button.setTag(option);
                // The checked state is set before the listener is attached, so building the rows
                // fires no callback.
                button.setChecked(selection.contains(option));
                button.setOnCheckedChangeListener((b, checked) -> onOptionChanged(single, option, checked));
                buttons.add(button);
                binding.optionsContainer.addView(button);
            }
        }
        return binding.getRoot();
    }

    /**
     * In single mode with selection {a}, checking b clears the set and adds b. The loop then
     * unchecks a, whose listener runs again with checked false and removes a, which is already
     * gone, so the pass settles.
     */
    private void onOptionChanged(boolean single, String option, boolean checked) {
        if (checked) {
            if (single) selection.clear();
            selection.add(option);
        } else {
            selection.remove(option);
        }
        // Reflect the selection (a single choice unchecks the others) without re-entering.
        for (CompoundButton button : buttons) {
            boolean shouldCheck = selection.contains((String) button.getTag());
            if (button.isChecked() != shouldCheck) button.setChecked(shouldCheck);
        }
        // Done stays enabled only while at least one option is chosen, so unchecking the last
        // checkbox in multiple mode disables it.
        binding.doneButton.setEnabled(!selection.isEmpty());
    }

    private void done() {
        if (timelineSet != null && !selection.isEmpty()) {
            // A copy is stored so that later taps on this screen do not change the stored set.
            timelineSet.setSelected(new LinkedHashSet<>(selection));
            App.getAnalytics().trackTimelineSetChosen(timelineSetId);
            App.getCatalogFeed().forceRefresh();
        }
        // The dialog closes whether or not anything was stored.
        close();
    }

    private void close() {
        Fragment parent = getParentFragment();
        // Inside the hosting dialog, the parent fragment's controller pops it; without a parent,
        // the fragment's own controller is used.
        NavHostFragment.findNavController(parent != null ? parent : this).popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        buttons.clear();
        binding = null;
    }
}
