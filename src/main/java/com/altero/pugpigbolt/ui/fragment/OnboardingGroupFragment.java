/*
 * The onboarding screens (action_global_onboarding): a full-screen dialog that pages through the
 * config's help_screens, one OnboardingFragment per screen, keeping only the screens whose
 * conditions include the user's current VagueAuthState. Next moves on, Done on the last page
 * completes, Skip (only on screens with has_skip) leaves early, and a page's action button (only
 * on screens with has_action) either moves on or leaves for its action URL. Leaving marks the
 * Onboarding step done in the activity's OnboardingFlowViewModel, which stores
 * BoltShownOnboarding; the flow then stores BoltOnboardingCompleted once nothing is left to show.
 *
 * Argument slideIn (default false): true when opened on demand (settings help row, the
 * /c/onboarding deep link); the dialog then slides in and can be dismissed with back. On first
 * start it fades in and has to be completed or skipped.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentOnboardingGroupBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.BaseDialogFragment;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class OnboardingGroupFragment extends BaseDialogFragment {

    static final String ARG_SLIDE_IN = "slideIn";

    private FragmentOnboardingGroupBinding binding = null;
    private ViewPager2 viewPager = null;
    private MaterialButton skipButton = null;
    private MaterialButton nextButton = null;
    private OnboardingFlowViewModel onboardingFlowViewModel;

    /**
     * The help screens shown, in config order, fixed when the dialog is created.
     */
    private final List<BoltConfig.HelpScreen> screens = new ArrayList<>();

    /**
     * Set once the user completes, skips or leaves for an action, so that the step is reported
     * only for a real exit and not for a detach caused by recreation.
     */
    private boolean finished = false;

    /**
     * Set by a timeline_select page whose choice changed; the catalog is refreshed once on exit.
     */
    private boolean timelineSelectionChanged = false;

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            bindButtons(position);
            if (position >= 0 && position < screens.size()) {
                App.getAnalytics().setScreen("/Onboarding/" + screens.get(position).name);
            }
        }
    };

    private static boolean isApplicable(BoltConfig.HelpScreen screen, Auth.VagueAuthState authState) {
        return screen.conditions.contains(authState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean slideIn = getArguments() != null && getArguments().getBoolean(ARG_SLIDE_IN, false);
        setStyle(STYLE_NORMAL, slideIn ? R.style.DialogTheme_Slide : R.style.DialogTheme);
        setCancelable(slideIn);

        onboardingFlowViewModel = new ViewModelProvider(requireActivity()).get(OnboardingFlowViewModel.class);

        Auth.VagueAuthState authState = App.getAuth().vagueAuthState();
        for (BoltConfig.HelpScreen screen : App.getConfig().helpScreens) {
            if (isApplicable(screen, authState)) {
                screens.add(screen);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding_group, container, false);
        binding.setTheme(App.getTheme());

        // The layout gives the themed background; the pager and its buttons are built here.
        int textColour = ColourUtils.isLightColor(App.getTheme().settings_backgroundColour) ? Color.BLACK : Color.WHITE;
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);

        viewPager = new ViewPager2(requireContext());
        // A fixed id lets the pager restore its pages after recreation.
        viewPager.setId(R.id.onboarding_pager);
        column.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttonBar = new LinearLayout(requireContext());
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setPadding(padding, padding / 2, padding, padding / 2);
        skipButton = new MaterialButton(requireContext(), null, com.google.android.material.R.attr.borderlessButtonStyle);
        skipButton.setTextColor(textColour);
        buttonBar.addView(skipButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        nextButton = new MaterialButton(requireContext());
        nextButton.setBackgroundTintList(ColorStateList.valueOf(App.getTheme().sign_in_sign_in_button_background_colour));
        nextButton.setTextColor(App.getTheme().sign_in_sign_in_button_text_colour);
        buttonBar.addView(nextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        column.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ((ViewGroup) binding.getRoot()).addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewPager.setAdapter(new HelpScreenAdapter(this));
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        skipButton.setText(StringUtils.getLocalisableString(R.string.help_screen_skip));
        skipButton.setOnClickListener(v -> skip());
        nextButton.setOnClickListener(v -> next());

        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        bindButtons(viewPager.getCurrentItem());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No screen applies to the current auth state: there is nothing to show.
        if (screens.isEmpty() && !finished) {
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        viewPager = null;
        skipButton = null;
        nextButton = null;
        binding = null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Only an on-demand (slideIn) dialog is cancelable; back counts as a skip.
        BoltConfig.HelpScreen screen = currentScreen();
        if (screen != null) {
            App.getAnalytics().trackOnboardingSkipped(screen.name);
        }
        finished = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (finished) {
            if (timelineSelectionChanged) {
                App.getCatalogFeed().forceRefresh();
            }
            onboardingFlowViewModel.setComplete(OnboardingFlowViewModel.State.Onboarding);
        }
    }

    /**
     * The help screen a page shows, looked up by the page's name argument.
     */
    @Nullable
    BoltConfig.HelpScreen screenNamed(String name) {
        for (BoltConfig.HelpScreen screen : screens) {
            if (screen.name.equals(name)) {
                return screen;
            }
        }
        return App.getConfig().helpScreen(name);
    }

    void onTimelineSelectionChanged() {
        timelineSelectionChanged = true;
    }

    /**
     * A page's action button. With an action URL the onboarding ends and the URL is routed like
     * any deep link (sign-in, subscribe, a tab ...); without one the button just moves on.
     */
    void onAction(BoltConfig.HelpScreen screen) {
        App.getAnalytics().trackOnboardingActionTapped(screen.name);
        String actionUrl = StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_action_url");
        if (TextUtils.isEmpty(actionUrl)) {
            next();
            return;
        }
        FragmentActivity activity = getActivity();
        finish();
        if (activity != null) {
            App.handleDeepLink(activity, Uri.parse(actionUrl), new App.DeepLinkSource("Onboarding"));
        }
    }

    private void next() {
        if (viewPager == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position < screens.size() - 1) {
            viewPager.setCurrentItem(position + 1, true);
        } else {
            BoltConfig.HelpScreen screen = currentScreen();
            if (screen != null) {
                App.getAnalytics().trackOnboardingCompleted(screen.name);
            }
            finish();
        }
    }

    private void skip() {
        BoltConfig.HelpScreen screen = currentScreen();
        if (screen != null) {
            App.getAnalytics().trackOnboardingSkipped(screen.name);
        }
        finish();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (!isAdded() || isStateSaved()) {
            return;
        }
        NavHostFragment.findNavController(this).popBackStack();
    }

    @Nullable
    private BoltConfig.HelpScreen currentScreen() {
        int position = viewPager != null ? viewPager.getCurrentItem() : 0;
        return position >= 0 && position < screens.size() ? screens.get(position) : null;
    }

    private void bindButtons(int position) {
        if (skipButton == null || nextButton == null) {
            return;
        }
        boolean isLast = position >= screens.size() - 1;
        BoltConfig.HelpScreen screen = position >= 0 && position < screens.size() ? screens.get(position) : null;
        // Skip is offered on screens that allow it, except the last, where Done does the same.
        skipButton.setVisibility(screen != null && screen.hasSkip && !isLast ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(StringUtils.getLocalisableString(isLast ? R.string.help_screen_done : R.string.help_screen_next));
    }

    private class HelpScreenAdapter extends FragmentStateAdapter {
        HelpScreenAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return OnboardingFragment.newInstance(screens.get(position).name);
        }

        @Override
        public int getItemCount() {
            return screens.size();
        }
    }
}
