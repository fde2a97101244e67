/*
 * A spinner-only dialog holds onboarding while consent info is refreshed. onCreate gets the
 * activity-scoped flow view model, onCreateView builds the layout in code, and onResume starts the
 * single request. The callback's back-stack pop then leads to onDetach, which reports the step
 * done, so completion is only signalled through detaching.
 */
package com.altero.pugpigbolt.ui.fragment

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.ui.BaseDialogFragment
import com.altero.pugpigbolt.util.ColourUtils
import com.altero.pugpigbolt.util.ThemeUtils
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel

/**
 * Full-screen, non-cancelable dialog that asks the app's consent provider for a consent info
 * update via `App.INSTANCE.consentProvider.requestConsentInfoUpdate`.
 *
 * `onCreateView` returns a small progress spinner on the consent background colour. `onResume`
 * then triggers the consent request once; when it reports back, the dialog pops itself off the
 * navigation back stack.
 *
 * `onDetach` marks [OnboardingFlowViewModel.State.AnalyticsProviderConsent] as complete,
 * except on a configuration change, when the restored dialog asks again.
 */
class ConsentWallDialogFragment : BaseDialogFragment() {

    /**
     * Scoped to the activity in onCreate, so the onboarding flow reading this state sees the same
     * instance that onDetach updates.
     */
    private lateinit var onboardingFlowViewModel: OnboardingFlowViewModel

    /**
     * Guards onResume so that returning to the foreground before the callback arrives does not
     * start a second request.
     */
    private var hasRequestedConsent = false

    /**
     * Set when the consent callback has reported back, so a reply that arrived while the state
     * was saved still leads to the pop on the next resume.
     */
    private var hasReceivedConsentReply = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogTheme)
        // Back presses and outside taps cannot dismiss it, so the pop in the consent callback is
        // the normal way out.
        isCancelable = false

        onboardingFlowViewModel = ViewModelProvider(requireActivity())
            .get(OnboardingFlowViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // One colour drives the status bar, the root background and, through its lightness, the
        // spinner tint.
        val background = App.getTheme().analytics_consent_background_colour
        ThemeUtils.themeStatusBar(requireDialog().window, background)

        val root = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(background)
        }

        val spinner = ProgressBar(requireContext()).apply {
            // A light background gives a black spinner and a dark one a white spinner, keeping it
            // visible either way.
            indeterminateTintList = ColorStateList.valueOf(
                if (ColourUtils.isLightColor(background)) Color.BLACK else Color.WHITE
            )
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        }
        root.addView(spinner)

        return root
    }

    override fun onResume() {
        super.onResume()
        if (hasReceivedConsentReply) {
            if (isAdded && !isStateSaved && !isRemoving) findNavController().popBackStack()
            return
        }
        if (hasRequestedConsent) return

        // With no activity it returns before setting the flag, so a later resume can still make
        // the request.
        val host: Activity = activity ?: return
        hasRequestedConsent = true
        App.INSTANCE.consentProvider.requestConsentInfoUpdate(host) { formUpdated ->
            if (formUpdated) {
                App.INSTANCE.applyConsentOutcome()
            }
            hasReceivedConsentReply = true
            // The callback may arrive after the fragment was removed or its state saved, when
            // navigating could fail, so it stops here after applying any outcome and onResume pops.
            if (!isAdded || isStateSaved || isRemoving) return@requestConsentInfoUpdate
            findNavController().popBackStack()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Runs on every detach other than a configuration change, whether from the pop above or
        // any other removal.
        if (activity?.isChangingConfigurations == true) return
        onboardingFlowViewModel.setComplete(OnboardingFlowViewModel.State.AnalyticsProviderConsent)
    }
}
