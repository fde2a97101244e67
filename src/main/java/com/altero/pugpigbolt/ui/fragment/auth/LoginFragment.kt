/*
 * The Pugpig sign-in form (action_global_login, layout fragment_auth). Auth chooses the provider
 * when it hands out the login directions; this screen builds one field per parameter of that
 * provider's config (name/type pairs: text, email, password), sends the entered values through
 * Auth.login, and on failure shows the server's message (Auth.getUserFacingMessage)
 * under the form. A success closes the screen; the auth change it causes re-evaluates the
 * onboarding flow. The provider's optional links (forgotten password, help, registration) are
 * offered when its config allows them.
 *
 * While login is required (config required_auth) the form cannot be dismissed: back leaves the app
 * instead, so the required sign-in stays in force.
 */
package com.altero.pugpigbolt.ui.fragment.auth

import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import kotlin.math.roundToInt
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentAuthBinding
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.net.Auth
import com.altero.pugpigbolt.ui.views.applyEdgeToEdgePadding
import com.altero.pugpigbolt.ui.views.setBackgroundColour
import com.altero.pugpigbolt.ui.views.setTint
import com.altero.pugpigbolt.ui.views.setTitle
import com.altero.pugpigbolt.ui.views.setUpWithNavController
import com.altero.pugpigbolt.util.ColourUtils
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class LoginFragment : Fragment() {

    private var binding: AuthFormViews? = null
    private var authConfig: BoltConfig.PugpigAuthConfig? = null
    private var fields: List<Pair<String, TextInputEditText>> = emptyList()
    private var submitting = false
    private var closeOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authConfig = App.getAuth().pendingLoginConfig as? BoltConfig.PugpigAuthConfig

        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismiss()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val authBinding: FragmentAuthBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_auth, container, false)
        authBinding.theme = App.getTheme()
        val binding = AuthFormViews.build(authBinding)
        this.binding = binding

        ThemeUtils.themeStatusBar(requireActivity().window, App.getTheme().settings_toolbar_backgroundColour)
        binding.toolbar.setUpWithNavController(findNavController()) { dismiss() }
        binding.toolbar.setTitle(StringUtils.getLocalisableString(R.string.sign_in_title), App.getTheme().settings_toolbar_titleFont)
        binding.introduction.text = StringUtils.getLocalisableString(R.string.sign_in_introduction)
        binding.submitButton.text = StringUtils.getLocalisableString(R.string.sign_in_submit)

        val config = authConfig
        fields = if (config != null) buildAuthForm(binding, config, null) { submit() } else emptyList()
        binding.submitButton.setOnClickListener { submit() }
        showError(binding, null)
        setSubmitting(binding, false)

        bindLink(binding.forgottenPasswordButton, config?.showForgottenPasswordLink == true, "forgotten_password", R.string.sign_in_forgotten_password)
        bindLink(binding.helpButton, config?.showHelpLink == true, "help", R.string.sign_in_help)

        binding.registerButton.text = StringUtils.getLocalisableString(R.string.sign_in_register)
        binding.registerButton.visibility = if (config?.allowRegistration == true) View.VISIBLE else View.GONE
        binding.registerButton.setOnClickListener {
            App.getAuth().getAuthRegisterNavDirections(requireActivity())?.let { findNavController().navigate(it) }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        App.getAnalytics().setScreen("/Account/SignIn")
        if (closeOnResume) {
            closeOnResume = false
            findNavController().popBackStack(R.id.login_fragment, true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fields = emptyList()
        binding = null
    }

    /**
     * A link button opens the localisable URL sign_in_<provider>_<link>_url, or sign_in_<link>_url
     * when the provider has none of its own; without a URL the button stays hidden.
     */
    private fun bindLink(button: MaterialButton, allowed: Boolean, link: String, titleRes: Int) {
        val key = authConfig?.key
        val url = StringUtils.getNamedLocalisableString("sign_in_${key}_${link}_url")
            .ifEmpty { StringUtils.getNamedLocalisableString("sign_in_${link}_url") }
        button.visibility = if (allowed && url.isNotEmpty()) View.VISIBLE else View.GONE
        button.text = StringUtils.getLocalisableString(titleRes)
        button.setOnClickListener {
            App.handleDeepLink(requireActivity(), Uri.parse(url), App.DeepLinkSource("SignIn"))
        }
    }

    private fun submit() {
        val binding = binding ?: return
        if (submitting || authConfig == null) return

        val params = collectAuthParams(fields)
        if (params == null) {
            showError(binding, StringUtils.getLocalisableString(R.string.sign_in_missing_fields))
            return
        }

        showError(binding, null)
        setSubmitting(binding, true)
        App.getAuth().login(authConfig!!.key, params) { error ->
            // The answer may come on a network thread; the view is only touched on the main one.
            // Auth itself reports the login (or its failure) to analytics.
            Handler(Looper.getMainLooper()).post {
                val current = this.binding
                if (error == null) {
                    App.getLog().i("Sign in succeeded")
                    if (current != null && isAdded && !isStateSaved) {
                        findNavController().popBackStack(R.id.login_fragment, true)
                    } else if (current != null && isAdded) {
                        closeOnResume = true
                    }
                } else {
                    App.getLog().i("Sign in failed: %s", error)
                    if (current != null) {
                        setSubmitting(current, false)
                        showError(current, Auth.getUserFacingMessage(error)
                            ?: StringUtils.getLocalisableString(R.string.pugpig_autherror_unknown))
                    }
                }
            }
        }
    }

    private fun setSubmitting(binding: AuthFormViews, isSubmitting: Boolean) {
        submitting = isSubmitting
        binding.progress.visibility = if (isSubmitting) View.VISIBLE else View.GONE
        binding.submitButton.isEnabled = !isSubmitting
        fields.forEach { it.second.isEnabled = !isSubmitting }
    }

    private fun dismiss() {
        if (App.getAuth().requiresLogin()) {
            // Required sign-in: there is no app to return to without it.
            requireActivity().finish()
            return
        }
        App.getAnalytics().trackLoginDismissed()
        findNavController().popBackStack()
    }
}

/**
 * Fills the form's fields container with one text field per parameter of a Pugpig-type provider
 * (sign-in or voucher). The hint is the localisable sign_in_<provider>_<param>, else
 * sign_in_<param>, else the parameter name; the keyboard follows the parameter type. The first
 * field gets [firstValue] when given; the done action of the last field calls [onDone].
 * Returns each parameter name with its field, in config order.
 */
internal fun buildAuthForm(
    binding: AuthFormViews,
    config: BoltConfig.PugpigAuthConfig,
    firstValue: String?,
    onDone: () -> Unit
): List<Pair<String, TextInputEditText>> {
    val context = binding.root.context
    binding.fieldsContainer.removeAllViews()
    val fields = ArrayList<Pair<String, TextInputEditText>>()
    val count = config.numberOfParameters()
    for (i in 0 until count) {
        val name = config.nameForParameter(i)
        val type = config.typeForParameter(i)

        val layout = TextInputLayout(context)
        layout.hint = StringUtils.getNamedLocalisableString("sign_in_${config.key}_${name}")
            .ifEmpty { StringUtils.getNamedLocalisableString("sign_in_${name}") }
            .ifEmpty { name }
        val input = TextInputEditText(layout.context)
        input.setSingleLine()
        input.inputType = when (type) {
            BoltConfig.AuthConfigParamType.email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            BoltConfig.AuthConfigParamType.password -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else -> InputType.TYPE_CLASS_TEXT
        }
        if (type == BoltConfig.AuthConfigParamType.password) {
            layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
        if (i == 0 && !firstValue.isNullOrEmpty()) {
            input.setText(firstValue)
        }
        if (i == count - 1) {
            input.imeOptions = EditorInfo.IME_ACTION_DONE
            input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDone()
                    true
                } else false
            }
        } else {
            input.imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        layout.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        binding.fieldsContainer.addView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        fields.add(name to input)
    }
    return fields
}

/**
 * The entered values by parameter name (text fields trimmed, passwords as typed), or null when
 * any field is empty.
 */
internal fun collectAuthParams(fields: List<Pair<String, TextInputEditText>>): HashMap<String, String>? {
    val params = hashMapOf<String, String>()
    for ((name, input) in fields) {
        val raw = input.text?.toString() ?: ""
        val isPassword = (input.inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD
        val value = if (isPassword) raw else raw.trim()
        if (value.isEmpty()) return null
        params[name] = value
    }
    return params
}

/** Shows the message under the form, or hides the message view for null. */
internal fun showError(binding: AuthFormViews, message: String?) {
    binding.errorMessage.text = message
    binding.errorMessage.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * The views of the sign-in and voucher forms. fragment_auth gives the themed root; the form is
 * built into it here: a toolbar, then, scrolling, an introduction, the fields, an error message,
 * the submit button with its progress spinner, and the optional link buttons.
 */
internal class AuthFormViews private constructor(
    val root: View,
    val toolbar: MaterialToolbar,
    val introduction: TextView,
    val fieldsContainer: LinearLayout,
    val errorMessage: TextView,
    val submitButton: MaterialButton,
    val progress: ProgressBar,
    val forgottenPasswordButton: MaterialButton,
    val helpButton: MaterialButton,
    val registerButton: MaterialButton,
) {
    companion object {
        fun build(authBinding: FragmentAuthBinding): AuthFormViews {
            val context = authBinding.root.context
            val theme = App.getTheme()
            val textColour = if (ColourUtils.isLightColor(theme.settings_backgroundColour)) Color.BLACK else Color.WHITE
            val padding = (16 * context.resources.displayMetrics.density).roundToInt()
            val fullWidth = { LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) }

            val outer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val toolbar = MaterialToolbar(context).apply {
                setBackgroundColour(theme.settings_toolbar_backgroundColour)
                setTint(theme.settings_toolbar_tintColour)
                applyEdgeToEdgePadding(context)
            }
            outer.addView(toolbar, fullWidth())

            val column = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
            }
            val introduction = TextView(context).apply {
                setTextColor(textColour)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            column.addView(introduction, fullWidth())
            val fieldsContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, padding / 2, 0, padding / 2)
            }
            column.addView(fieldsContainer, fullWidth())
            val errorMessage = TextView(context).apply {
                setTextColor(Color.RED)
                visibility = View.GONE
            }
            column.addView(errorMessage, fullWidth())
            val submitButton = MaterialButton(context).apply {
                backgroundTintList = ColorStateList.valueOf(theme.sign_in_sign_in_button_background_colour)
                setTextColor(theme.sign_in_sign_in_button_text_colour)
            }
            column.addView(submitButton, fullWidth())
            val progress = ProgressBar(context).apply {
                indeterminateTintList = ColorStateList.valueOf(textColour)
                visibility = View.GONE
            }
            column.addView(progress, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            })
            val linkButton = {
                MaterialButton(context, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
                    setTextColor(textColour)
                    visibility = View.GONE
                }
            }
            val forgottenPasswordButton = linkButton()
            val helpButton = linkButton()
            val registerButton = linkButton()
            column.addView(forgottenPasswordButton, fullWidth())
            column.addView(helpButton, fullWidth())
            column.addView(registerButton, fullWidth())

            val scrollView = ScrollView(context)
            scrollView.addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            outer.addView(scrollView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

            (authBinding.root as ViewGroup).addView(outer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return AuthFormViews(authBinding.root, toolbar, introduction, fieldsContainer, errorMessage, submitButton,
                progress, forgottenPasswordButton, helpButton, registerButton)
        }
    }
}
