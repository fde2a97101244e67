package com.altero.pugpigbolt.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.R as AppCompatR
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.NavGraphDirections
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.domain.BoltBundle
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.ui.util.Display
import com.altero.pugpigbolt.ui.util.MenuUtils
import com.altero.pugpigbolt.util.StringUtils
import com.google.android.material.appbar.MaterialToolbar

/** Tints the navigation and overflow icons, the menu icons and the title. */
fun MaterialToolbar.setTint(colour: Int) {
    navigationIcon = navigationIcon?.let { tinted(it, colour) }
    overflowIcon = overflowIcon?.let { tinted(it, colour) }
    for (i in 0 until menu.size()) {
        MenuItemCompat.setIconTintList(menu.getItem(i), ColorStateList.valueOf(colour))
    }
    setTitleTextColor(colour)
    setSubtitleTextColor(colour)
}

fun MaterialToolbar.setBackgroundColour(colour: Int) {
    background = ColorDrawable(colour)
}

/** Sets the title, drawn in the given font when there is one. */
fun MaterialToolbar.setTitle(title: CharSequence?, font: Typeface?) {
    if (title == null || font == null) {
        this.title = title
        return
    }
    val styled = SpannableString(title)
    styled.setSpan(TypefaceSpan(font), 0, styled.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.title = styled
}

/**
 * Gives the toolbar a back (or, with useCloseIcon, a close) button that pops the navigation back
 * stack; with showUpButton false there is none. With showLogs, a long press on the button opens
 * the log screen where the current destination offers it.
 */
@JvmOverloads
fun MaterialToolbar.setUpWithNavController(
    navController: NavController,
    showUpButton: Boolean = true,
    useCloseIcon: Boolean = false,
    showLogs: Boolean = false
) {
    if (!showUpButton) {
        navigationIcon = null
        setNavigationOnClickListener(null)
        return
    }
    setNavigationIcon(if (useCloseIcon) AppCompatR.drawable.abc_ic_clear_material else AppCompatR.drawable.abc_ic_ab_back_material)
    setNavigationContentDescription(if (useCloseIcon) AppCompatR.string.abc_toolbar_collapse_description else AppCompatR.string.abc_action_bar_up_description)
    setNavigationOnClickListener { navController.popBackStack() }
    if (showLogs) {
        navigationButton()?.setOnLongClickListener {
            val canOpen = navController.currentDestination?.getAction(R.id.action_global_log) != null
                || navController.graph.getAction(R.id.action_global_log) != null
            if (canOpen) navController.navigate(NavGraphDirections.actionGlobalLog())
            canOpen
        }
    }
}

/** A back button whose clicks go to the given listener instead of popping the back stack. */
fun MaterialToolbar.setUpWithNavController(navController: NavController, onNavigationClick: View.OnClickListener) {
    setUpWithNavController(navController)
    setNavigationOnClickListener(onNavigationClick)
}

/**
 * Moves the toolbar below the status bar and clear of cutouts when the window is laid out edge to
 * edge. A toolbar of fixed height grows by the top inset so its content keeps its height.
 */
fun MaterialToolbar.applyEdgeToEdgePadding(context: Context) {
    val baseLeft = paddingLeft
    val baseTop = paddingTop
    val baseRight = paddingRight
    val baseHeight = layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        view.updatePadding(left = baseLeft + insets.left, top = baseTop + insets.top, right = baseRight + insets.right)
        if (baseHeight > 0) {
            view.layoutParams = view.layoutParams.apply { height = baseHeight + insets.top }
        }
        windowInsets
    }
    ViewCompat.requestApplyInsets(this)
}

/**
 * A shim view stands in for a hidden toolbar: it takes the status bar's height and the toolbar's
 * colour, and shows only while the toolbar is gone.
 */
fun MaterialToolbar.applyStatusShimIfNeeded(shim: View, colour: Int) {
    shim.setBackgroundColor(colour)
    shim.visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
    ViewCompat.setOnApplyWindowInsetsListener(shim) { view, windowInsets ->
        val top = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()).top
        view.layoutParams = view.layoutParams.apply { height = top }
        windowInsets
    }
    ViewCompat.requestApplyInsets(shim)
}

/**
 * Sets the toolbar up for a tab: hidden when the tab's toolbar_hidden is set, titled with the tab's
 * `menu_<name>` string, with the tab's trailing buttons. A url button opens the bundle's
 * `custom_tab_<tab>_<button>_url` through the app's link routing; its icon is the theme icon named
 * by the button.
 */
fun MaterialToolbar.setCustomTab(tab: BoltConfig.CustomTab) {
    visibility = if (tab.toolbarHidden) View.GONE else View.VISIBLE
    title = StringUtils.getNamedLocalisableString("menu_" + tab.name)
    menu.removeGroup(TAB_BUTTON_GROUP)
    for (icon in tab.toolbarIcons) {
        if (icon.type != BoltConfig.CustomTab.ToolbarIcon.Type.url) {
            App.getLog().d("Toolbar button %s of type %s has no provider", icon.name, icon.type)
            continue
        }
        val item = MenuUtils.addMenuItem(menu, View.generateViewId(), icon.name, App.INSTANCE.theme.getIcon(icon.name))
        item.setOnMenuItemClickListener {
            val url = BoltBundle.activeBundle.getNamedLocalisableUrl(String.format("custom_tab_%s_%s_url", tab.name, icon.name))
            if (!url.isNullOrEmpty()) App.handleDeepLink(context, Uri.parse(url), App.DeepLinkSource("Tab"))
            true
        }
    }
}

/** Schedules the tips of the tab's toolbar buttons that name one. */
fun MaterialToolbar.scheduleTips(tab: BoltConfig.CustomTab, fragment: Fragment) {
    val buttons = tab.toolbarIcons.filter { it.type == BoltConfig.CustomTab.ToolbarIcon.Type.url }
    for ((index, icon) in buttons.withIndex()) {
        if (icon.tooltip.isNullOrEmpty() || index >= menu.size()) continue
        val item = menu.getItem(index)
        val rect = rectForMenuItem(item) ?: continue
        App.INSTANCE.tooltipManager.scheduleTip(icon.tooltip, null, null, fragment, this, rect)
    }
}

/** Shows the logo in the toolbar's custom view (an ImageView, or a container that gets one). */
fun MaterialToolbar.setLogoForToolbarCustomView(customView: View, logo: Drawable) {
    when (customView) {
        is ImageView -> customView.setImageDrawable(logo)
        is ViewGroup -> {
            customView.removeAllViews()
            customView.addView(ImageView(context).apply {
                setImageDrawable(logo)
                scaleType = ImageView.ScaleType.FIT_CENTER
                adjustViewBounds = true
            }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
    customView.visibility = View.VISIBLE
}

/** Gives every action button the same width, so the buttons sit evenly spaced. */
fun MaterialToolbar.adjustButtonSpacing() {
    val menuView = children.filterIsInstance<ActionMenuView>().firstOrNull() ?: return
    val width = Display.dpToPixels(48)
    for (button in menuView.children) {
        button.minimumWidth = width
        button.updatePadding(left = 0, right = 0)
    }
    menuView.requestLayout()
}

/** The rect of the item's button in the toolbar's coordinates, or null while it is not laid out. */
fun MaterialToolbar.rectForMenuItem(item: MenuItem): Rect? {
    val button = findViewById<View>(item.itemId) ?: return null
    if (button.width == 0 || button.height == 0) return null
    return Display.convert(Rect(0, 0, button.width, button.height), button, this)
}

private const val TAB_BUTTON_GROUP = 0

private fun MaterialToolbar.navigationButton(): View? =
    children.firstOrNull { it is ImageView && it.drawable === navigationIcon }

private fun tinted(drawable: Drawable, colour: Int): Drawable =
    DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, colour) }
