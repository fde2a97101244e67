/*
 * The basic analytics tracking consent screen (action_global_analytics_consent): shown once during
 * onboarding when the config enables analytics consent and at least one provider is loaded, and
 * again on demand through the /c/analyticstracking deep link. Accept or decline sets the
 * dispatcher's tracking flag (stored as ANALYTICS_TRACKING_ENABLED, read back on the next start)
 * and, once the dialog has gone, marks the AnalyticsConsent step done, which stores
 * HAS_SHOWN_TRACKING_SCREEN so the onboarding flow moves on.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentAnalyticsConsentBinding;
import com.altero.pugpigbolt.ui.BaseDialogFragment;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel;
import com.google.android.material.button.MaterialButton;

public class AnalyticsConsentFragment extends BaseDialogFragment {

    private FragmentAnalyticsConsentBinding binding = null;

    /**
     * Scoped to the activity, so the state TabContainerActivity observes is the one updated here.
     */
    private OnboardingFlowViewModel onboardingFlowViewModel;

    /**
     * Set by either button. The step is only reported done when the user actually chose.
     */
    private boolean hasChosen = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
        // A choice is required: back presses and outside taps do not dismiss the screen.
        setCancelable(false);

        onboardingFlowViewModel = new ViewModelProvider(requireActivity()).get(OnboardingFlowViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_analytics_consent, container, false);
        binding.setTheme(App.getTheme());

        ThemeUtils.themeStatusBar(requireDialog().getWindow(), App.getTheme().analytics_consent_background_colour);

        // The layout gives the themed background; the content is built here.
        int background = App.getTheme().analytics_consent_background_colour;
        int textColour = ColourUtils.isLightColor(background) ? Color.BLACK : Color.WHITE;
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);

        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireContext());
        title.setText(StringUtils.getLocalisableString(R.string.analytics_consent_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(textColour);
        title.setGravity(Gravity.CENTER);
        column.addView(title);

        TextView message = new TextView(requireContext());
        message.setText(StringUtils.getLocalisableString(R.string.analytics_consent_message));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setTextColor(textColour);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding / 2, 0, padding);
        column.addView(message);

        MaterialButton acceptButton = new MaterialButton(requireContext());
        acceptButton.setText(StringUtils.getLocalisableString(R.string.analytics_consent_accept));
        acceptButton.setBackgroundTintList(ColorStateList.valueOf(App.getTheme().sign_in_sign_in_button_background_colour));
        acceptButton.setTextColor(App.getTheme().sign_in_sign_in_button_text_colour);
        acceptButton.setOnClickListener(v -> choose(true));
        column.addView(acceptButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        MaterialButton declineButton = new MaterialButton(requireContext(), null, com.google.android.material.R.attr.borderlessButtonStyle);
        declineButton.setText(StringUtils.getLocalisableString(R.string.analytics_consent_decline));
        declineButton.setTextColor(textColour);
        declineButton.setOnClickListener(v -> choose(false));
        column.addView(declineButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ((ViewGroup) binding.getRoot()).addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The dialog window is edge to edge, so the content keeps clear of the system bars itself.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getAnalytics().setScreen("/AnalyticsConsent");
    }

    private void choose(boolean accepted) {
        if (hasChosen) {
            return;
        }
        hasChosen = true;

        // setEnabled persists the flag and only acts on a change; the toggle event is sent after
        // it, so a decline reaches only the aggregate providers.
        App.getAnalytics().setEnabled(accepted);
        App.getAnalytics().trackAnalyticsTrackingToggled(accepted);

        if (!isAdded() || isStateSaved()) {
            return;
        }
        NavHostFragment.findNavController(this).popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reported after the pop, so a next onboarding step navigates from the screen below rather
        // than being popped together with this dialog.
        if (hasChosen) {
            onboardingFlowViewModel.setComplete(OnboardingFlowViewModel.State.AnalyticsConsent);
        }
    }
}
