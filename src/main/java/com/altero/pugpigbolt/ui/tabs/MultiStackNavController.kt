/*
 * Keeps a separate navigation back stack for each bottom-bar tab by giving every tab its own
 * TabFragment, tagged with the tab's name, and detaching or re-attaching these fragments in the
 * activity's fragment manager as tabs change. onCreate must run first: it themes the bar, builds
 * the menu from the configured tabs, registers the listeners and the back callback, then selects
 * the starting tab. A history of previously visited tabs lets system back return to earlier tabs
 * once the current tab is at its start destination. Lifecycle hooks track whether a commit may
 * lose state, and destination changes from any tab's nav controller re-check back handling and bar
 * visibility.
 */
package com.altero.pugpigbolt.ui.tabs

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.navigation.FloatingWindow
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.navigation.canNavigate
import com.altero.pugpigbolt.ui.util.MenuUtils
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils

class MultiStackNavController(
    internal val activity: TabContainerActivity,
    private val defaultTab: String?,
    private val tabs: List<BoltConfig.CustomTab>,
    private val fragmentContainer: FrameLayout,
    private val bottomNavigationView: BottomNavigationView
) {
    /**
     * Tab whose fragment is attached; its name doubles as the fragment tag used to find the
     * current nav host. Null until the first selectTab.
     */
    private var activeTab: BoltConfig.CustomTab? = null
    /**
     * Previously visited tabs, most recent last. selectTab removes a tab before adding it, so each
     * tab appears at most once.
     */
    private val historyStack = arrayListOf<BoltConfig.CustomTab>()
    /**
     * Tabs shown in the bar, in the same order as the menu items; selectTab pairs menu item i with
     * menuTabs[i].
     */
    val menuTabs = arrayListOf<BoltConfig.CustomTab>()
    /**
     * Tabs left out of the menu, either because they are marked hidden or because the bar was
     * already full.
     */
    private val hiddenTabs = arrayListOf<BoltConfig.CustomTab>()
    /**
     * True from onCreate or onPostResume until onSaveInstanceState; while false, selectTab commits
     * allowing state loss, because a normal commit after state is saved throws
     * IllegalStateException.
     */
    private var canPerformLosslessCommit = false

    fun getCurrentNavHostFragment() : TabFragment? {
        return activity.supportFragmentManager.findFragmentByTag(activeTab?.name) as? TabFragment
    }

    private fun getCurrentNavController() : NavController? {
        return getCurrentNavHostFragment()?.findNavController()
    }

    fun getCurrentDestination() : NavDestination? {
        return getCurrentNavController()?.currentDestination
    }

    fun onCreate() {
        canPerformLosslessCommit = true
        // The callback is created enabled but switched off here; only
        // revalidateOnBackPressedDispatcher turns it on.
        onBackPressedCallback.isEnabled = false

        // Apply theme styling
        val theme = App.INSTANCE.theme

        bottomNavigationView.setBackgroundColor(theme.timeline_tabbar_backgroundColour)

        ThemeUtils.themeNavigationBar(
            activity.window,
            theme.timeline_tabbar_backgroundColour,
            true
        )

        val tintColour = theme.timeline_tabbar_tintColour
        val selectedTintColour = theme.timeline_tabbar_selectedTintColour

        // Active indicator (pill) — use a translucent version of the selected colour
        bottomNavigationView.itemActiveIndicatorColor = ColorStateList.valueOf(
            ColorUtils.setAlphaComponent(selectedTintColour, 0x1A)
        )

        // Text colour
        val textStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        // ColorStateList takes the first state set that matches, so the checked entry must come
        // before the empty set, which matches every state.
        val textColours = intArrayOf(selectedTintColour, tintColour)
        bottomNavigationView.itemTextColor = ColorStateList(textStates, textColours)

        // Icon colour — keep null so the themed icons render with their own colours
        bottomNavigationView.itemIconTintList = null

        // Populate menu
        val menu = bottomNavigationView.menu
        menu.clear()
        // Once the menu holds maxItems entries, every later tab is sent to hiddenTabs; with a
        // limit of 5 and 7 visible tabs, the last two are left out.
        val maxItems = bottomNavigationView.maxItemCount
        tabs.forEach {
            // Prevent more tabs than BottomNavigationView can support
            if (it.hidden || menu.size() >= maxItems) {
                hiddenTabs.add(it)
                return@forEach
            }

            when (it.type) {
                BoltConfig.TabType.timeline,
                BoltConfig.TabType.saved_timeline,
                BoltConfig.TabType.webview,
                BoltConfig.TabType.unmanaged_webview,
                BoltConfig.TabType.clips,
                BoltConfig.TabType.settings,
                BoltConfig.TabType.storefront,
                BoltConfig.TabType.following -> {
                    val colStates = arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()
                    )
                    val cols = intArrayOf(selectedTintColour, tintColour)
                    MenuUtils.addMenuItem(
                        menu,
                        it.id,
                        StringUtils.getNamedLocalisableString("menu_" + it.name),
                        theme.getIcon(theme.menu_iconImages[it.name]),
                        ColorStateList(colStates, cols)
                    )
                    menuTabs.add(it)
                }
                // Tabs with a null or unknown type go into neither list, so selectTab will always
                // refuse them.
                null, BoltConfig.TabType.unknown -> { }
            }
        }

        // Listeners
        bottomNavigationView.setOnItemSelectedListener { onNavigationItemSelected(it) }
        bottomNavigationView.setOnItemReselectedListener { onNavigationItemReselected(it) }

        // Set up back pressed dispatch
        activity.onBackPressedDispatcher.addCallback(activity, onBackPressedCallback)

        // Select starting tab
        val tab = menuTabs.find { it.name == defaultTab } ?: menuTabs.first()
        // Falls back to the first menu tab when defaultTab matches none; first() throws if no tab
        // reached the menu.
        selectTab(tab)
        revalidateBottomNavVisibility()
    }

    fun onPostResume() {
        canPerformLosslessCommit = true
    }

    fun onSaveInstanceState() {
        canPerformLosslessCommit = false
    }

    /**
     * Called for every tab's controller, so back handling is always re-checked, but only the
     * selected tab's controller changes the bar.
     */
    fun onDestinationChanged(controller: NavController) {
        revalidateOnBackPressedDispatcher()

        // Only the selected tab's nav controller affects the nav bar visibility
        if (controller == getCurrentNavController()) {
            revalidateBottomNavVisibility()
        }
    }

    /**
     * Pops the most recent tab and selects it without recording history, so the tab being left is
     * not pushed back. With A, then B, then C visited, history is [A, B]; back selects B and
     * leaves [A], then back selects A and leaves [].
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            historyStack.removeLastOrNull()?.let {
                selectTab(it, false)
            } ?: run {
                // No history to pop back to, so fall back to the first tab
                selectTab(menuTabs.first(), false)
            }
        }
    }

    /**
     * Enabled only when all three hold; otherwise back goes to the tab's own nav controller or the
     * activity default.
     */
    private fun revalidateOnBackPressedDispatcher() {
        // Only override system back behaviour if we're in the start destination of a tab, there
        // is navigation history and the first tab isn't already selected
        onBackPressedCallback.isEnabled = isInStartDestination()
                && historyStack.isNotEmpty()
                && menuTabs.first() != activeTab
    }

    private fun revalidateBottomNavVisibility() {
        getCurrentNavController()?.let { navController ->
            // Leave bottom nav visibility unchanged while a FloatingWindow is open
            if (navController.currentDestination is FloatingWindow) return

            // Hidden when the current destination belongs to a non-menu tab, or when it is deeper
            // than the start destination and the config asks to hide the bar on push.
            val shouldHide = isInHiddenTab() ||
                    (!isInStartDestination() && App.getConfig().hidesBottomBarWhenPushed)

            // Acts only on VISIBLE to GONE and GONE to VISIBLE changes; the bar is shown again
            // only once the tab is back at its start destination.
            when {
                bottomNavigationView.visibility == View.VISIBLE && shouldHide -> setNavBarVisibility(false)
                bottomNavigationView.visibility == View.GONE && isInStartDestination() -> setNavBarVisibility(true)
            }
        }
    }

    // Will return true if currently in a destination that belongs to a tab that isn't part of
    // the configured menu
    private fun isInHiddenTab() : Boolean {
        // Identifies the tab from the current entry's "name" argument, falling back to "group".
        // Returns false when there are no arguments or the config has no such tab.
        getCurrentNavController()?.currentBackStackEntry?.arguments?.let { args ->
            App.getConfig().tab(args.getString("name") ?: args.getString("group"))?.let { tab ->
                return if (menuTabs.isEmpty()) {
                    true
                } else {
                    menuTabs.none { menuTab -> menuTab == tab }
                }
            }
        }
        return false
    }

    private fun isInStartDestination() : Boolean {
        // Also true when there is no current controller, because the safe call then yields null.
        return getCurrentNavController()?.previousBackStackEntry == null
    }

    /**
     * Always returns true, so the bar marks the item as selected even when no menu tab has that
     * id.
     */
    private fun onNavigationItemSelected(item: MenuItem) : Boolean {
        menuTabs.find { it.id == item.itemId }?.run {
            // Analytics
            App.getAnalytics().trackTabBarTapped(name)
            selectTab(this)
        }
        return true
    }

    /**
     * Handled only when the reselected item is the active tab. A primary child fragment
     * implementing BottomNavDelegate handles it itself; otherwise the tab pops one destination if
     * it is past its start.
     */
    private fun onNavigationItemReselected(item: MenuItem) {
        if (activeTab?.id == item.itemId) {
            activity.supportFragmentManager.findFragmentByTag(activeTab?.name)?.let {
                val fragment = it.childFragmentManager.primaryNavigationFragment
                if (fragment is BottomNavDelegate) {
                    fragment.onReselected()
                } else {
                    if (!isInStartDestination()) {
                        // If there is navigation history, go back one destination, otherwise no-op
                        getCurrentNavController()?.popBackStack()
                    }
                }
            }
        }
    }

    fun isViewingContent(): Boolean {
        return getCurrentDestination()?.id == R.id.content_group_fragment
    }

    /**
     * Does nothing when there is no current controller or when canNavigate rejects the directions.
     */
    fun navigate(navDirections: NavDirections, navOptions: NavOptions? = null) {
        getCurrentNavController()?.run {
            if (canNavigate(navDirections)) {
                navigate(navDirections, navOptions)
            }
        }
    }

    /**
     * Returns early for tabs not in the menu, or when re-selecting the active tab without args.
     * Without args, an existing fragment is re-attached with its back stack intact. With args, a
     * fresh TabFragment carrying them replaces the container's contents, so that tab starts a new
     * stack.
     */
    fun selectTab(tab: BoltConfig.CustomTab, rememberPrevTab: Boolean = true, args: Bundle? = null) {
        if (menuTabs.none { it.name == tab.name } || (activeTab == tab && args == null)) {
            return
        }

        val currentTab = activeTab
        activeTab = tab

        activity.supportFragmentManager.let { fragmentManager ->
            // Detach the currently active fragment and re-add the one associated with the newly selected tab
            val transaction = fragmentManager.beginTransaction()
            fragmentManager.findFragmentByTag(currentTab?.name)?.let {
                transaction.detach(it)
            }

            if (rememberPrevTab) {
                // Example: with history [A, B], active C, selecting A gives [B, C]: A is removed,
                // and C is moved to the top.
                historyStack.remove(activeTab) // In case this tab is already in the stack
                currentTab?.takeIf { it != tab }?.let { tab ->
                    historyStack.remove(tab) // Move the previous tab to the top of the stack
                    historyStack.add(tab)
                }
            }

            if (args == null) {
                // The fragment is found by tag even while detached, which is why detaching keeps
                // each tab's state.
                fragmentManager.findFragmentByTag(tab.name)?.let {
                    // Fragment instance already exists, nothing needs created or recreated
                    transaction.attach(it).setPrimaryNavigationFragment(it)
                } ?: run {
                    // Fragment instance has not been created yet
                    val fragment = TabFragment()
                    fragment.arguments = TabFragmentArgs.Builder(tab.name).build().toBundle()
                    transaction.add(fragmentContainer.id, fragment, tab.name)
                        .setPrimaryNavigationFragment(fragment)
                }
            } else {
                val fragment = TabFragment()
                fragment.arguments = TabFragmentArgs.Builder(tab.name)
                    .setTabArgs(args)
                    .build().toBundle()

                transaction.replace(fragmentContainer.id, fragment, tab.name)
                    .setPrimaryNavigationFragment(fragment)
            }

            if (canPerformLosslessCommit) {
                transaction.commit()
            } else {
                transaction.commitAllowingStateLoss()
            }

            revalidateOnBackPressedDispatcher()
            // The miniplayer is hidden only while a clips tab is active.
            activity.setMiniplayerSuppressed(tab.type == BoltConfig.TabType.clips)

            // Update bottom nav menu item selection styling
            val menu = bottomNavigationView.menu
            // Relies on the menu and menuTabs having the same size and order, as built in
            // onCreate.
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                val itemTab = menuTabs[i]
                val selected = (activeTab != null) && item.itemId == activeTab!!.id
                if (selected) {
                    item.isChecked = true
                }
                val themeColour =
                    if (selected) App.INSTANCE.theme.timeline_tabbar_selectedTintColour
                    else App.INSTANCE.theme.timeline_tabbar_tintColour
                // Recolours the title text directly with the selected or normal tint, in addition
                // to the text colour list set in onCreate.
                item.title?.let {
                    item.title = StringUtils.colouredString(it.toString(), themeColour)
                }
                // Icons are swapped only when a set of selected icons is configured. The selected
                // item uses its selected icon, falling back to the normal icon when none exists
                // for that tab.
                if (App.INSTANCE.theme.selected_menu_iconImages.isNotEmpty()) {
                    val colouredIcon = if (selected) {
                        App.INSTANCE.theme.getIcon(App.INSTANCE.theme.selected_menu_iconImages[itemTab.name])
                    } else {
                        null
                    } ?: App.INSTANCE.theme.getIcon(App.INSTANCE.theme.menu_iconImages[itemTab.name])
                    item.icon = colouredIcon
                }
            }
        }
    }

    fun setNavBarVisibility(visible: Boolean) {
        // Posting defers the change to the view's message queue, so it runs after the current
        // frame's work.
        bottomNavigationView.post {
            bottomNavigationView.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                ThemeUtils.themeNavigationBar(
                    activity.window,
                    App.INSTANCE.theme.timeline_tabbar_backgroundColour,
                    true
                )
            }
            // Trigger re-calculation of safe area insets to account for height changes
            bottomNavigationView.requestApplyInsets()
        }
    }

    fun getNavBarVisibility() : Boolean {
        return bottomNavigationView.visibility == View.VISIBLE
    }

    /**
     * Finds the index of the tab among the bar's item views by counting the non-hidden configured
     * tabs before it. With tabs [A, B(hidden), C], C gets index 1 and the second item view. The
     * first child of the bar is treated as the item container. x is offset by the container's
     * position, and y is taken from the item alone.
     */
    fun rectForTab(tab: BoltConfig.CustomTab) : Rect {
        var articleTabCount = 0
        tabs.forEach {
            if (it.id == tab.id) {
                (bottomNavigationView.children.first() as? ViewGroup)?.let { groupView ->
                    if (articleTabCount < groupView.childCount) {
                        return groupView.children.elementAt(articleTabCount).run {
                            Rect(
                                (groupView.x + this.x).toInt(),
                                this.y.toInt(),
                                (groupView.x + this.x + measuredWidth).toInt(),
                                (this.y + measuredHeight).toInt()
                            )
                        }
                    }
                }
            }
            if (!it.hidden) {
                articleTabCount++
            }
        }
        // Returned when the tab is not configured, the first child is not a ViewGroup, or the
        // index is past the last item view.
        return Rect()
    }
}
