/*
 * The web sign-in (action_global_web_login) for the implicit-flow and PKCE providers. Auth
 * prepares the pending login when it hands out these directions; this screen opens that login's
 * sign-in page (the provider's sign_in_url with its query) in the browser and waits behind a
 * spinner. The provider redirects to the app's callback URL, which comes back through UrlActivity
 * to TabContainerActivity.handleAuthRedirect and Auth.consumedWebAuthRedirectUrl.
 *
 * When the user comes back to the app the screen closes, except while login is required: then it
 * stays, closes itself only once an auth change lifts the requirement, and offers to open the
 * sign-in page again; back leaves the app, so the required sign-in stays in force.
 */
package com.altero.pugpigbolt.ui.fragment.auth

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.util.ColourUtils
import com.altero.pugpigbolt.util.StringUtils
import com.google.android.material.button.MaterialButton

class WebLoginFragment : Fragment() {

    private companion object {
        const val HAS_LAUNCHED = "hasLaunched"
    }

    /**
     * Whether the sign-in page has been opened. Saved, so coming back after the activity was
     * recreated does not open it a second time.
     */
    private var hasLaunched = false
    private var retryButton: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasLaunched = savedInstanceState?.getBoolean(HAS_LAUNCHED, false) ?: false

        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (App.getAuth().requiresLogin()) {
                    requireActivity().finish()
                } else {
                    App.getAuth().cancelPendingLogin()
                    App.getAnalytics().trackLoginDismissed()
                    close()
                }
            }
        })

        // Keyed by hashCode(), as onDestroy removes it.
        App.getAuth().addOnAuthChanged(hashCode()) {
            if (hasLaunched && !App.getAuth().requiresLogin()) {
                close()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val background = App.getTheme().settings_backgroundColour
        val root = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(background)
            // Swallows taps so the screen below cannot be reached while waiting.
            isClickable = true
        }

        val column = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        column.addView(ProgressBar(requireContext()).apply {
            indeterminateTintList = ColorStateList.valueOf(
                if (ColourUtils.isLightColor(background)) Color.BLACK else Color.WHITE)
        })

        val theme = App.getTheme()
        retryButton = MaterialButton(requireContext()).apply {
            text = StringUtils.getLocalisableString(R.string.sign_in_title)
            backgroundTintList = ColorStateList.valueOf(theme.sign_in_sign_in_button_background_colour)
            setTextColor(theme.sign_in_sign_in_button_text_colour)
            visibility = View.GONE
            setOnClickListener { launch() }
        }
        column.addView(retryButton)
        root.addView(column)
        return root
    }

    override fun onResume() {
        super.onResume()
        App.getAnalytics().setScreen("/Account/SignIn")
        if (!hasLaunched) {
            launch()
        } else if (App.getAuth().requiresLogin()) {
            // Back from the browser without a completed login: the requirement still holds.
            retryButton?.visibility = View.VISIBLE
        } else {
            // Back from the browser: a redirect, if any, has already been handed to Auth, which
            // completes the login on its own.
            close()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(HAS_LAUNCHED, hasLaunched)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        retryButton = null
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getAuth().removeOnAuthChanged(hashCode())
    }

    private fun launch() {
        if (!App.getAuth().startWebLogin(requireActivity())) {
            App.getLog().w("No web sign-in page to open")
            close()
            return
        }
        hasLaunched = true
        retryButton?.visibility = View.GONE
    }

    /**
     * Pops this screen and anything above it; an auth change may arrive while another screen is
     * on top.
     */
    private fun close() {
        if (isAdded && !isStateSaved) {
            findNavController().popBackStack(R.id.web_login_fragment, true)
        }
    }
}
