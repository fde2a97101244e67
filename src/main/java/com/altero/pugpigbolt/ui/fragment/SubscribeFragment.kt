/*
 * The store subscription screen (action_global_subscribe, from the paywall's subscribe button and
 * /c/subscribe[/iap]). Everything it shows comes from SubscribeViewModel: the configured
 * subscription levels as tabs (the user's current level marked), the features of the selected
 * level, and one button per store subscription of that level with its price and small print.
 * A button starts the store purchase through the view model. When the user already holds the
 * selected level or a higher one, the buttons give way to a message. Users eligible for a
 * third-party sign-in get a sign-in button. Subscriptions are refreshed each time the screen
 * resumes, so prices and eligibility follow the store.
 */
package com.altero.pugpigbolt.ui.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentSubscribeBinding
import com.altero.pugpigbolt.ui.views.applyEdgeToEdgePadding
import com.altero.pugpigbolt.ui.views.setBackgroundColour
import com.altero.pugpigbolt.ui.views.setTint
import com.altero.pugpigbolt.ui.views.setTitle
import com.altero.pugpigbolt.ui.views.setUpWithNavController
import com.altero.pugpigbolt.util.ColourUtils
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils
import com.altero.pugpigbolt.viewmodel.SubscribeViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt

/**
 * Builds its views in code into the fragment_subscribe root and redraws parts of them from view
 * model LiveData. Both back press and the toolbar's navigation route through dismiss.
 */
class SubscribeFragment : Fragment() {

    /**
     * Holds the views built by Views.build; it is null outside onCreateView to onDestroyView, and
     * each bind function returns early when it is null.
     */
    private var binding: Views? = null
    private lateinit var viewModel: SubscribeViewModel

    /**
     * True while the level tabs are being rebuilt, so the selection events that rebuilding fires
     * do not change the view model's selected level.
     */
    private var bindingLevels = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the selected level and subscriptions outlive a view rebuild
        // but not the fragment itself.
        viewModel = ViewModelProvider(this).get(SubscribeViewModel::class.java)

        // Tied to the fragment's lifecycle. Routing back through dismiss means leaving the screen
        // is tracked before the back stack pops.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismiss()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val subscribeBinding: FragmentSubscribeBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_subscribe, container, false)
        subscribeBinding.theme = App.getTheme()
        val binding = Views.build(subscribeBinding)
        this.binding = binding

        // Colours the status bar to match the toolbar background.
        ThemeUtils.themeStatusBar(requireActivity().window, App.getTheme().settings_toolbar_backgroundColour)
        // The toolbar is given dismiss as its callback, so its exit is tracked the same way as
        // back.
        binding.toolbar.setUpWithNavController(findNavController()) { dismiss() }
        binding.toolbar.setTitle(StringUtils.getLocalisableString(R.string.subscribe_title), App.getTheme().settings_toolbar_titleFont)

        binding.levels.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Ignored while bindLevels rebuilds the tabs; only a user's selection updates the
                // view model.
                if (!bindingLevels) {
                    viewModel.selectedLevelIndex = tab.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        binding.signInButton.text = StringUtils.getLocalisableString(R.string.subscribe_sign_in)
        // Visibility is decided once when the view is created and is not revisited as eligibility
        // changes.
        binding.signInButton.visibility = if (viewModel.isEligibleForThirdPartySignIn) View.VISIBLE else View.GONE
        binding.signInButton.setOnClickListener {
            App.getAnalytics().trackLoginSelected(null, "Subscribe")
            // Does nothing when auth offers no login directions.
            App.getAuth().loginNavDirections?.let { findNavController().navigate(it) }
        }

        // Observers bound to viewLifecycleOwner stop at onDestroyView. Both the subscriptions and
        // the subscribed flag redraw the same area, because bindSubscriptions reads both current
        // values.
        viewModel.levels.observe(viewLifecycleOwner) { bindLevels(it) }
        viewModel.features.observe(viewLifecycleOwner) { bindFeatures(it) }
        viewModel.subscriptions.observe(viewLifecycleOwner) { bindSubscriptions() }
        viewModel.isSubscribedToSelectedLevel.observe(viewLifecycleOwner) { bindSubscriptions() }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        App.getAnalytics().setScreen("/Account/Subscribe")
        // Refreshed on every resume, so returning from the store or sign-in shows current prices
        // and state.
        viewModel.updateSubscriptions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun bindLevels(levels: List<SubscribeViewModel.Level>) {
        val binding = binding ?: return
        // Set before removeAllTabs, since removing and selecting tabs fire selection events. Tabs
        // are added unselected, and the view model's index is selected afterwards; an out-of-range
        // index gives null and leaves no tab selected.
        bindingLevels = true
        binding.levels.removeAllTabs()
        // Each tab reads the named string subscribe_subscription_level_<id>_title. For id
        // "premium" with no string, the tab shows "premium", wrapped in the current-level text
        // when subscribed.
        levels.forEach { level ->
            val name = StringUtils.getNamedLocalisableString("subscribe_subscription_level_${level.id}_title").ifEmpty { level.id }
            val text = if (level.subscribed) StringUtils.getLocalisableString(R.string.subscribe_level_current, name) else name
            binding.levels.addTab(binding.levels.newTab().setText(text), false)
        }
        binding.levels.getTabAt(viewModel.selectedLevelIndex)?.select()
        // With a single level, or none, the tab row is hidden.
        binding.levels.visibility = if (levels.size > 1) View.VISIBLE else View.GONE
        bindingLevels = false
    }

    private fun bindFeatures(features: List<SubscribeViewModel.Feature>) {
        val binding = binding ?: return
        binding.featuresContainer.removeAllViews()
        features.forEach { feature ->
            val row = TextView(requireContext())
            // Text colour is chosen in Views.build from the background's lightness. A feature with
            // empty text falls back to its id.
            row.setTextColor(binding.textColour)
            // Every feature is listed; those the selected level does not grant are marked and
            // dimmed.
            row.text = StringUtils.getLocalisableString(
                if (feature.enabled) R.string.subscribe_feature_included else R.string.subscribe_feature_excluded,
                feature.text.ifEmpty { feature.id })
            // Half opacity for features the selected level does not grant.
            row.alpha = if (feature.enabled) 1.0f else 0.5f
            binding.featuresContainer.addView(row)
        }
        binding.featuresContainer.visibility = if (features.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindSubscriptions() {
        val binding = binding ?: return
        // Missing LiveData values count as no subscriptions and not subscribed.
        val subscriptions = viewModel.subscriptions.value ?: emptyList()
        val alreadySubscribed = viewModel.isSubscribedToSelectedLevel.value == true

        binding.subscriptionsContainer.removeAllViews()
        binding.subscribedMessage.text = StringUtils.getLocalisableString(R.string.subscribe_already_subscribed)
        binding.subscribedMessage.visibility = if (alreadySubscribed) View.VISIBLE else View.GONE
        // When the user is already subscribed, the message replaces the buttons; the container was
        // emptied above, so the early return leaves no stale buttons behind.
        if (alreadySubscribed) {
            binding.subscriptionsContainer.visibility = View.GONE
            return
        }

        val theme = App.getTheme()
        subscriptions.forEach { subscription ->
            val button = MaterialButton(requireContext())
            // Shows the store price, or the subscription id when the price is null or empty.
            button.text = if (subscription.price.isNullOrEmpty()) subscription.id else subscription.price
            button.backgroundTintList = ColorStateList.valueOf(theme.sign_in_sign_in_button_background_colour)
            button.setTextColor(theme.sign_in_sign_in_button_text_colour)
            button.setOnClickListener {
                App.getAnalytics().trackSubscriptionChosen(subscription.id)
                // The chosen id is stored on the view model before the purchase starts.
                viewModel.selectedSubscriptionId = subscription.id
                viewModel.subscribe(requireActivity(), subscription.id)
            }
            binding.subscriptionsContainer.addView(button, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

            if (!subscription.smallPrint.isNullOrEmpty()) {
                // Small print is added under its button only when present.
                val smallPrint = TextView(requireContext())
                smallPrint.setTextColor(binding.textColour)
                smallPrint.text = subscription.smallPrint
                binding.subscriptionsContainer.addView(smallPrint)
            }
        }
        // With no subscriptions the container is hidden rather than left empty.
        binding.subscriptionsContainer.visibility = if (subscriptions.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun dismiss() {
        App.getAnalytics().trackSubscriptionDismissed()
        // Pops this screen off the back stack after the dismissal is tracked.
        findNavController().popBackStack()
    }

    /**
     * fragment_subscribe gives the themed root; the screen is built into it here: a toolbar, the
     * level tabs, then, scrolling, the features, the subscription buttons, the already-subscribed
     * message and the sign-in button.
     */
    private class Views(
        val root: View,
        val textColour: Int,
        val toolbar: MaterialToolbar,
        val levels: TabLayout,
        val featuresContainer: LinearLayout,
        val subscriptionsContainer: LinearLayout,
        val subscribedMessage: TextView,
        val signInButton: MaterialButton,
    ) {
        companion object {
            fun build(subscribeBinding: FragmentSubscribeBinding): Views {
                val context = subscribeBinding.root.context
                val theme = App.getTheme()
                // Black text on a light settings background and white otherwise, shared by the
                // features, message and sign-in button.
                val textColour = if (ColourUtils.isLightColor(theme.settings_backgroundColour)) Color.BLACK else Color.WHITE
                // 16dp converted to pixels and rounded; at density 2.75 this gives 44.
                val padding = (16 * context.resources.displayMetrics.density).roundToInt()
                val fullWidth = { LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) }

                val outer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                val toolbar = MaterialToolbar(context).apply {
                    setBackgroundColour(theme.settings_toolbar_backgroundColour)
                    setTint(theme.settings_toolbar_tintColour)
                    applyEdgeToEdgePadding(context)
                }
                outer.addView(toolbar, fullWidth())
                val levels = TabLayout(context).apply {
                    setBackgroundColor(theme.settings_toolbar_backgroundColour)
                    tabMode = TabLayout.MODE_SCROLLABLE
                    setSelectedTabIndicatorColor(theme.settings_toolbar_tintColour)
                    setTabTextColors(theme.settings_toolbar_tintColour, theme.settings_toolbar_tintColour)
                }
                outer.addView(levels, fullWidth())

                val column = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(padding, padding, padding, padding)
                }
                val featuresContainer = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(0, 0, 0, padding)
                }
                column.addView(featuresContainer, fullWidth())
                val subscriptionsContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                column.addView(subscriptionsContainer, fullWidth())
                val subscribedMessage = TextView(context).apply {
                    setTextColor(textColour)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    visibility = View.GONE
                }
                column.addView(subscribedMessage, fullWidth())
                // Borderless style, so sign-in reads as secondary to the subscription buttons.
                val signInButton = MaterialButton(context, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
                    setTextColor(textColour)
                }
                column.addView(signInButton, fullWidth())

                val scrollView = ScrollView(context)
                scrollView.addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                // Weight 1 with zero height lets the scroll area fill below the tabs. The column
                // is then added to the binding root, whose cast to ViewGroup throws
                // ClassCastException if the layout root is not one.
                outer.addView(scrollView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

                (subscribeBinding.root as ViewGroup).addView(outer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // root is the binding's own root, not outer, so onCreateView returns the inflated
                // layout.
                return Views(subscribeBinding.root, textColour, toolbar, levels, featuresContainer, subscriptionsContainer, subscribedMessage, signInButton)
            }
        }
    }
}
