/*
 * The voucher code form (action_global_redeem_voucher, Auth.voucherCodeNavDirections, /c/voucher
 * without a code). It uses the same layout and field building as the sign-in form, over the
 * parameters of the PugpigVoucher provider (Auth.pugpigVoucherAuthConfig); the optional argument
 * "code" fills in the first field. Submitting goes through Auth.submitVoucherCodeRequest as the
 * /c/voucher/<code> deep link does: a success is tracked, toasted and closes the screen; a failure
 * is tracked and its user-facing message shown under the form.
 */
package com.altero.pugpigbolt.ui.fragment.auth

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.altero.pugpig.net.auth.AuthError
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentAuthBinding
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.net.Auth
import com.altero.pugpigbolt.ui.views.setTitle
import com.altero.pugpigbolt.ui.views.setUpWithNavController
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils
import com.google.android.material.textfield.TextInputEditText

/**
 * Holds the built form views and fields only from onCreateView to onDestroyView. submit and its
 * result callback re-read binding, so an answer that arrives after the view is gone changes
 * nothing on screen.
 */
class RedeemVoucherFragment : Fragment() {

    companion object {
        /**
         * Bundle key read in onCreateView; its string fills the first field only when the view is
         * built without saved state.
         */
        const val ARG_CODE = "code"
    }

    private var binding: AuthFormViews? = null
    /**
     * Stays null when Auth has no voucher provider; the form is then left with no fields and
     * submit returns at once.
     */
    private var voucherConfig: BoltConfig.PugpigAuthConfig? = null
    private var fields: List<Pair<String, TextInputEditText>> = emptyList()
    /**
     * Guards against a second request while one is running; it is changed only through
     * setSubmitting.
     */
    private var submitting = false
    /**
     * Set when a success arrives while the fragment cannot navigate (state saved, view gone or not
     * added); onResume then performs the pop.
     */
    private var closePending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per fragment instance, so a view rebuilt later reuses the same provider.
        voucherConfig = App.getAuth().pugpigVoucherAuthConfig
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val authBinding: FragmentAuthBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_auth, container, false)
        authBinding.theme = App.getTheme()
        val binding = AuthFormViews.build(authBinding)
        this.binding = binding

        ThemeUtils.themeStatusBar(requireActivity().window, App.getTheme().settings_toolbar_backgroundColour)
        // No up handler or back callback, unlike the sign-in form, so leaving this screen is never
        // blocked.
        binding.toolbar.setUpWithNavController(findNavController())
        binding.toolbar.setTitle(StringUtils.getLocalisableString(R.string.voucher_title), App.getTheme().settings_toolbar_titleFont)
        binding.introduction.text = StringUtils.getLocalisableString(R.string.voucher_introduction)
        binding.submitButton.text = StringUtils.getLocalisableString(R.string.voucher_submit)

        // A restored view keeps what the user typed; the argument only fills a new form.
        val code = if (savedInstanceState == null) arguments?.getString(ARG_CODE) else null
        val config = voucherConfig
        fields = if (config != null) buildAuthForm(binding, config, code) { submit() } else emptyList()
        binding.submitButton.setOnClickListener { submit() }
        showError(binding, null)
        // Resets the flag and re-enables the fields, since a rebuilt view starts with no request
        // running.
        setSubmitting(binding, false)

        // The sign-in links do not apply to vouchers.
        binding.forgottenPasswordButton.visibility = View.GONE
        binding.helpButton.visibility = View.GONE
        binding.registerButton.visibility = View.GONE

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        App.getAnalytics().setScreen("/Account/Voucher")
        // Both checks are needed: popping while state is saved would run after
        // onSaveInstanceState.
        if (closePending && !isStateSaved) {
            closePending = false
            // Inclusive pop: this destination itself is removed, not only the ones above it.
            findNavController().popBackStack(R.id.redeem_voucher_fragment, true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fields = emptyList()
        binding = null
    }

    private fun submit() {
        val binding = binding ?: return
        if (submitting || voucherConfig == null) return

        // Null when any field is empty after trimming (passwords are not trimmed), e.g. a code of
        // "  " gives null and the missing-fields message.
        val params = collectAuthParams(fields)
        if (params == null) {
            showError(binding, StringUtils.getLocalisableString(R.string.sign_in_missing_fields))
            return
        }
        // The voucher code is the provider's first parameter, as the deep link treats it.
        val code = params[voucherConfig!!.nameForParameter(0)] ?: ""

        showError(binding, null)
        setSubmitting(binding, true)
        App.getLog().i("Redeeming voucher code '%s'", code)
        // pair.first is the success flag; pair.second carries the error on failure and is only
        // used as an AuthError if it is one.
        App.getAuth().submitVoucherCodeRequest(params) { pair ->
            Handler(Looper.getMainLooper()).post {
                val current = this.binding
                if (pair.first as Boolean) {
                    App.getLog().i("Successful redemption of voucher code")
                    App.getAnalytics().trackVoucherRedemptionSuccess(code)
                    // The toast and analytics run even when the view is already gone; only the
                    // navigation depends on the fragment's state.
                    App.INSTANCE.toastManager.showToast("voucher_redeemed")
                    if (current != null && isAdded && !isStateSaved) {
                        findNavController().popBackStack(R.id.redeem_voucher_fragment, true)
                    } else {
                        closePending = true
                    }
                } else {
                    App.getLog().i("Failed redemption of voucher code: %s", pair.second)
                    App.getAnalytics().trackVoucherRedemptionFail(code)
                    // Any other error type, or an AuthError with no user-facing message, falls
                    // back to pugpig_autherror_unknown.
                    val userError = (pair.second as? AuthError)?.let { Auth.getUserFacingMessage(it) }
                        ?: StringUtils.getLocalisableString(R.string.pugpig_autherror_unknown)
                    if (current != null) {
                        setSubmitting(current, false)
                        showError(current, userError)
                    }
                }
            }
        }
    }

    /**
     * Shared by the initial setup and both result paths, so the flag, spinner, button and fields
     * always change together.
     */
    private fun setSubmitting(binding: AuthFormViews, isSubmitting: Boolean) {
        submitting = isSubmitting
        binding.progress.visibility = if (isSubmitting) View.VISIBLE else View.GONE
        binding.submitButton.isEnabled = !isSubmitting
        fields.forEach { it.second.isEnabled = !isSubmitting }
    }
}
