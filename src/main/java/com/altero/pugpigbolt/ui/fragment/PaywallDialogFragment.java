/*
 * The paywall as a dialog destination (action_global_paywall_dialog): its one argument, "story",
 * is the locked story's JSON, and the dialog hosts a PaywallFragment for it in a full-size frame.
 * PaywallFragment recognises this host: it skips its own dimming mask and closes the dialog by
 * popping it.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;

public class PaywallDialogFragment extends DialogFragment {

    static final String ARG_STORY = "story";

    /** Kept across a restore, so the restored paywall child finds its container again. */
    private int containerId = View.NO_ID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("containerId", containerId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout outerContainer = new FrameLayout(requireContext());
        containerId = savedInstanceState != null ? savedInstanceState.getInt("containerId", View.NO_ID) : View.NO_ID;
        if (containerId == View.NO_ID) containerId = View.generateViewId();
        outerContainer.setId(containerId);
        outerContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // A restored dialog already has its paywall child; only a new one adds it.
        if (savedInstanceState == null) {
            String json = getArguments() != null ? getArguments().getString(ARG_STORY) : null;
            Story story = !TextUtils.isEmpty(json) ? new Story(json) : null;
            if (story != null) {
                App.getAnalytics().trackPaywallDisplayed(story, "Paywall", null);
            }
            getChildFragmentManager().beginTransaction()
                    .replace(outerContainer.getId(), story != null ? new PaywallFragment(story) : new PaywallFragment())
                    .commit();
        }
        return outerContainer;
    }
}
