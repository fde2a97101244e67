/*
 * One page of OnboardingGroupFragment: the help screen named by the "name" argument.
 *
 * A help_screen page shows the named strings help_screen_<name>_title and _text and the image
 * help_screen_<name>_image (a bundle file or a drawable name, through the theme). A
 * timeline_select page lists the options of the timeline set of the same name (config
 * timeline_sets.<name>), single or multiple choice as the set says, and stores each change at once;
 * its title and labels are the timeline_set_* strings that FeedSelectFragment uses. A screen with
 * has_action adds a button, help_screen_<name>_action, handled by the group.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The page's views are built in code on top of the inflated layout; the view fields are set by
 * buildViews and cleared in onDestroyView, while the selection state outlives the view.
 */
public class OnboardingFragment extends Fragment {

    static final String ARG_NAME = "name";

    private FragmentOnboardingBinding binding = null;
    private ImageView image;
    private TextView title;
    private TextView text;
    private LinearLayout optionsContainer;
    private MaterialButton actionButton;
    /**
     * Stays null when there is no name argument or neither lookup finds the screen; the page is
     * then an empty scroll view with no button.
     */
    private BoltConfig.HelpScreen screen;

    private BoltConfig.TimelineSet timelineSet;
    /**
     * The page's working copy of the chosen options, in insertion order. It is seeded once in
     * onCreate, so a rebuilt view shows the same choices.
     */
    private final Set<String> selection = new LinkedHashSet<>();
    /**
     * One button per option, in option order, each tagged with its option string; rebuilt by
     * bindTimelineSelect.
     */
    private final List<CompoundButton> buttons = new ArrayList<>();
    /**
     * Set when a changed choice is stored, and cleared when onPause reports it.
     */
    private boolean selectionChanged = false;

    static OnboardingFragment newInstance(String name) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getArguments() != null ? getArguments().getString(ARG_NAME) : null;
        // With a group parent, the group's own screens are searched first and then the config; a
        // page without that parent reads the config directly.
        OnboardingGroupFragment group = getParentFragment() instanceof OnboardingGroupFragment ? (OnboardingGroupFragment) getParentFragment() : null;
        if (name != null) {
            screen = group != null ? group.screenNamed(name) : App.getConfig().helpScreen(name);
        }
        if (screen != null && screen.type == BoltConfig.HelpScreen.Type.timeline_select) {
            // The timeline set has the same name as the screen; if the config has none,
            // timelineSet stays null and the option list is hidden.
            timelineSet = App.getConfig().timelineSets.get(screen.name);
            if (timelineSet != null) {
                selection.addAll(timelineSet.getSelected());
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding, container, false);
        binding.setTheme(App.getTheme());

        // Runs before the null check, so even a page with no screen has its scroll view and empty
        // views.
        buildViews();

        if (screen == null) {
            return binding.getRoot();
        }

        if (screen.type == BoltConfig.HelpScreen.Type.timeline_select) {
            bindTimelineSelect();
        } else {
            bindHelpScreen();
        }

        String actionTitle = StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_action");
        // Both the flag and a non-empty string are needed, e.g. has_action set with no
        // help_screen_<name>_action string leaves the button hidden.
        boolean hasAction = screen.hasAction && !TextUtils.isEmpty(actionTitle);
        actionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
        if (hasAction) {
            actionButton.setText(actionTitle);
            actionButton.setOnClickListener(v -> {
                // The parent is checked at tap time; without a group parent the tap does nothing.
                if (getParentFragment() instanceof OnboardingGroupFragment) {
                    ((OnboardingGroupFragment) getParentFragment()).onAction(screen);
                }
            });
        }

        return binding.getRoot();
    }

    /**
     * The layout gives the themed background; the page's views are built here, in a scroll view
     * so that long text fits on small screens.
     */
    private void buildViews() {
        // Black text on a light settings background, white on a dark one; option labels copy this
        // colour from the title.
        int textColour = ColourUtils.isLightColor(App.getTheme().settings_backgroundColour) ? Color.BLACK : Color.WHITE;
        // 24dp in pixels, e.g. 48 at density 2.0. The title's bottom padding and the options' top
        // padding use half of it.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);

        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(padding, padding, padding, padding);

        image = new ImageView(requireContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // adjustViewBounds with wrap-content height lets the image's height follow its aspect
        // ratio across the full width.
        column.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        title = new TextView(requireContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(textColour);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, padding, 0, padding / 2);
        column.addView(title);

        text = new TextView(requireContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(textColour);
        text.setGravity(Gravity.CENTER);
        column.addView(text);

        optionsContainer = new LinearLayout(requireContext());
        optionsContainer.setOrientation(LinearLayout.VERTICAL);
        optionsContainer.setPadding(0, padding / 2, 0, 0);
        column.addView(optionsContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        actionButton = new MaterialButton(requireContext());
        actionButton.setBackgroundTintList(ColorStateList.valueOf(App.getTheme().sign_in_sign_in_button_background_colour));
        actionButton.setTextColor(App.getTheme().sign_in_sign_in_button_text_colour);
        actionButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        actionParams.topMargin = padding;
        column.addView(actionButton, actionParams);

        ScrollView scrollView = new ScrollView(requireContext());
        // Makes the column at least as tall as the viewport when the content is short.
        scrollView.setFillViewport(true);
        scrollView.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) binding.getRoot()).addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void bindHelpScreen() {
        setTextOrHide(title, StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_title"));
        setTextOrHide(text, StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_text"));
        optionsContainer.setVisibility(View.GONE);

        String imageName = StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_image");
        // An empty name skips the theme lookup. The image is hidden whenever no drawable results.
        Drawable drawable = TextUtils.isEmpty(imageName) ? null : App.getTheme().getIcon(imageName);
        image.setImageDrawable(drawable);
        image.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }

    private void bindTimelineSelect() {
        image.setVisibility(View.GONE);
        setTextOrHide(title, StringUtils.getNamedLocalisableString("timeline_set_" + screen.name + "_title"));
        setTextOrHide(text, StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_text"));

        // Clears buttons and views from any earlier build, so buttons only ever holds the buttons
        // now on screen.
        buttons.clear();
        optionsContainer.removeAllViews();
        if (timelineSet == null) {
            optionsContainer.setVisibility(View.GONE);
            return;
        }
        optionsContainer.setVisibility(View.VISIBLE);
        // Single choice uses RadioButtons, but they are not in a RadioGroup, so only
        // onOptionChanged makes them exclusive.
        boolean single = timelineSet.selectionType == BoltConfig.TimelineSet.SelectionType.single;
        for (String option : timelineSet.options) {
            CompoundButton button = single ? new RadioButton(requireContext()) : new CheckBox(requireContext());
            button.setTextColor(title.getCurrentTextColor());
            String label = StringUtils.getNamedLocalisableString("timeline_set_" + option);
            // Falls back to the raw option id when no timeline_set_<option> string exists.
            button.setText(label.isEmpty() ? option : label);
            // The tag lets onOptionChanged map each button back to its option.
            button.setTag(option);
            // The checked state is set before the listener is attached, so building the list does
            // not trigger onOptionChanged.
            button.setChecked(selection.contains(option));
            button.setOnCheckedChangeListener((b, checked) -> onOptionChanged(single, option, checked));
            buttons.add(button);
            optionsContainer.addView(button);
        }
    }

    /**
     * The selection is updated first, then every button is brought in line with it, and only then
     * is a real change stored. For a single choice with {a}, tapping b clears and adds to give
     * {b}, and the loop then unchecks a.
     */
    private void onOptionChanged(boolean single, String option, boolean checked) {
        if (checked) {
            if (single) selection.clear();
            selection.add(option);
        } else if (selection.size() > 1) {
            selection.remove(option);
        }
        // At least one option stays selected, and a single choice unchecks the others.
        for (CompoundButton button : buttons) {
            // Only buttons out of step with the selection are changed.
            boolean shouldCheck = selection.contains((String) button.getTag());
            if (button.isChecked() != shouldCheck) button.setChecked(shouldCheck);
        }
        if (timelineSet != null && !selection.isEmpty() && !selection.equals(timelineSet.getSelected())) {
            // A new set is passed, so later edits to selection do not change what was stored.
            timelineSet.setSelected(new LinkedHashSet<>(selection));
            selectionChanged = true;
            // Lets the group refresh the catalog once when onboarding ends.
            if (getParentFragment() instanceof OnboardingGroupFragment) {
                ((OnboardingGroupFragment) getParentFragment()).onTimelineSelectionChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pager pauses a page when it is swiped away: the choice made on it is reported once.
        if (selectionChanged && screen != null) {
            // Cleared before tracking, so later pauses without a new change report nothing.
            selectionChanged = false;
            App.getAnalytics().trackTimelineSetChosen(screen.name);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The buttons belong to the destroyed view. Clearing them keeps onOptionChanged from
        // touching them; selection and timelineSet are kept for the next view.
        buttons.clear();
        image = null;
        title = null;
        text = null;
        optionsContainer = null;
        actionButton = null;
        binding = null;
    }

    /**
     * A null or empty string hides the view, e.g. a screen with no _text string shows only its
     * title.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
