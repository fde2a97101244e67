/*
 * Routes a deep-link Intent to the right screen or action inside the app, or hands it to an
 * outside app. The URI is offered in order to a force-external check, to analytics and to the
 * consent provider. It is then sorted by path into a tab-group switch, a feed timeline, a `/c/`
 * command or a content page; links that should not open internally go to an external intent. The
 * private handler fills either a pending `NavDirections` or an external `Intent` and acts on one
 * of them at the end. Some commands act at once and return early. `handleBoltDeepLink` is the
 * entry point and supplies a default `DeepLinkSource`.
 */
package com.altero.pugpigbolt.navigation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.altero.pugpig.net.auth.AuthError
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.NavGraphDirections
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.domain.ThemeColor
import com.altero.pugpigbolt.net.Auth
import com.altero.pugpigbolt.net.analytics.DeeplinkHandler
import com.altero.pugpigbolt.ui.BaseActivity
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragmentDirections
import com.altero.pugpigbolt.ui.fragment.FeedTimelineFragment
import com.altero.pugpigbolt.ui.fragment.LogFragment
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment
import com.altero.pugpigbolt.ui.fragment.SettingsFragment
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment
import com.altero.pugpigbolt.ui.fragment.WebViewFragment
import com.altero.pugpigbolt.ui.tabs.MultiStackNavController
import com.altero.pugpigbolt.ui.util.LogOutForm
import com.altero.pugpigbolt.ui.webview.WebViewHelper
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.UriUtils

/**
 * True when the action id resolves on the current destination or as a global action of the graph;
 * with no current destination only the graph lookup counts.
 */
fun NavController.canNavigate(navDirections: NavDirections): Boolean {
    return currentDestination?.getAction(navDirections.actionId) != null
            || graph.getAction(navDirections.actionId) != null
}

/**
 * Boolean extra read only in the `/d/id-` branch; when absent it defaults to false and is passed
 * on as the retain-carousel flag.
 */
const val EXTRA_DEEP_LINK_EDITION_RETAIN_CAROUSEL =
    "com.altero.pugpigbolt.navigation.EXTRA_DEEP_LINK_EDITION_RETAIN_CAROUSEL"
/**
 * Extra holding a parcelable `App.DeepLinkSource`; when it is missing, `handleBoltDeepLink`
 * substitutes one named "DeepLink".
 */
const val EXTRA_DEEP_LINK_SOURCE = "com.altero.pugpigbolt.navigation.EXTRA_DEEP_LINK_SOURCE"

/**
 * The path must match exactly, so `/c/signin` matches command "signin" but `/c/signin/extra` does
 * not, and config must also say the URI opens internally.
 */
fun Uri.isCommandDeepLink(command: String): Boolean {
    return App.getConfig().shouldOpenInternally(this) && path == "/c/$command"
}

/**
 * Returns true when the link was consumed, and false when there is no data URI or nothing handled
 * it, so the caller can fall back.
 */
fun MultiStackNavController.handleBoltDeepLink(intent: Intent?): Boolean {
    return handleDeepLinkInternal(
        intent, (intent?.getParcelableExtra(EXTRA_DEEP_LINK_SOURCE) ?: App.DeepLinkSource("DeepLink"))
    )
}

/**
 * The first handler that claims the URI wins, so the order of the checks below decides which
 * handler owns a link.
 */
private fun MultiStackNavController.handleDeepLinkInternal(
    intent: Intent?,
    source: App.DeepLinkSource
): Boolean {
    // A null intent or an intent without data is not a deep link, so the method reports it as
    // unhandled.
    val uri = intent?.data ?: return false

    // The force-external parameter counts whenever it is present, even with an empty value, and
    // sends the link to a custom tab.
    try {
        // getQueryParameter throws for uris that are not hierarchical
        if (uri.getQueryParameter(UriUtils.FORCE_EXTERNAL_PARAMETER) != null) {
            UriUtils.launchCustomTabActivityUri(activity, uri)
            return true
        }
    } catch (ignore: UnsupportedOperationException) {
        // ignored
    }

    // Analytics gets the first chance to consume the URI before any routing by path.
    if (App.getAnalytics().openUri(activity, uri)) {
        return true
    }

    // The consent provider is consulted only when it also implements `DeeplinkHandler`.
    val maybeDeeplinkHandler = App.INSTANCE.consentProvider
    if (maybeDeeplinkHandler is DeeplinkHandler) {
        if (maybeDeeplinkHandler.openUri(activity, uri)) {
            return true
        }
    }

    App.getLog().i("handling deeplink %s", uri)

    // At most one of these two drives the final action; if both were set, navigation would win, as
    // the check at the end shows.
    var externalIntent: Intent? = null
    var navDirection: NavDirections? = null

    // A forced-external URL skips internal routing even when its host would otherwise open inside
    // the app.
    val forcedExternalUrl = App.getConfig().isForcedExternalUrl(uri.toString())

    // A null path is treated as empty so that it falls into the root branch below.
    val path = uri.path ?: ""
    var query = ""

    if (!forcedExternalUrl && App.getConfig().shouldOpenInternally(uri)) {

        when {
            // Root and index pages change nothing; neither result is set, so the method returns
            // false.
            path == "" || path == "/" || path == "/index.html" || path == "/bolt_timeline.html" || path == "/bolt_storefront.html" -> {
                App.getLog().i("non-content internal app open deeplink %s", uri)
            }

            path == "/t" || path.startsWith("/t/") || path == "/following" || path.startsWith("/following/") -> {
                // For "/t/news/sport" the split gives ["", "t", "news", "sport"], so index 2 is
                // the tab path and index 3 the tag; dropping trailing empties makes "/t/news/"
                // behave like "/t/news".
                val components = path.split("/".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val tabGroupPath = components.getOrNull(2)
                val selectedTag = components.getOrNull(3) // cover case of following and no selected tag
                val tabGroup = App.getConfig().tab(tabGroupPath)
                // A bare "/t" or "/following" has no index 2, and an unknown tab path has no
                // config, so both are reported as unhandled.
                if (tabGroupPath == null || tabGroup == null) {
                    App.getLog().i("unrecognised timeline group deeplink %s", uri)
                    return false
                }
                // Directions to navigate to once the tab has been selected
                val directionsAfterSelect = ArrayList<NavDirections>()
                // Whether the tab is already in the menu decides below whether to navigate to it
                // or just reselect it.
                val tabGroupSelected = menuTabs.any { it == tabGroup }
                // For following tabs the tag gets a "my." prefix, e.g. "/following/me/politics"
                // selects "my.politics"; timeline tabs use the tag as given.
                val dir: NavDirections? = when (tabGroup.type) {
                    BoltConfig.TabType.timeline, BoltConfig.TabType.following ->
                        TimelineGroupFragment.direction(
                            tabGroup,
                            if (tabGroup.type == BoltConfig.TabType.timeline) selectedTag else selectedTag?.let { "my.$it" },
                            uri.encodedFragment,
                            source.tabGroup,
                            source.filterGroup,
                            tabGroupSelected
                        )
                    BoltConfig.TabType.saved_timeline ->
                        SavedTimelineFragment.direction(tabGroup, tabGroupSelected)
                    BoltConfig.TabType.storefront ->
                        StorefrontGroupFragment.direction(
                            tabGroup,
                            selectedTag,
                            tabGroupSelected
                        )
                    BoltConfig.TabType.settings -> {
                        // A settings sub-page at index 3 cannot be opened directly; it is queued
                        // so it runs after the settings tab itself is shown.
                        val settingsPath =
                            components.getOrNull(3)?.let {
                                SettingsFragment.navDirection(
                                    tabGroup,
                                    it,
                                    uri
                                )
                            }

                        if (settingsPath != null) {
                            directionsAfterSelect.add(settingsPath)
                        }
                        SettingsFragment.direction(tabGroup, tabGroupSelected)
                    }
                    BoltConfig.TabType.webview,
                    BoltConfig.TabType.unmanaged_webview,
                    BoltConfig.TabType.clips ->
                        WebViewFragment.direction(tabGroup, uri, tabGroupSelected)
                    else ->
                        null
                }

                // An unsupported tab type leaves `dir` null, so nothing navigates, yet the branch
                // still returns true below.
                if (dir != null) {
                    // A tab that is not in the menu is reached by navigation with the nav bar
                    // hidden. A menu tab is selected in place and gets the direction's arguments.
                    if (!tabGroupSelected) {
                        // If we need to change the tab group first
                        // do not show tab bar until directions have completed
                        setNavBarVisibility(visible = false)
                        navigate(dir)
                    } else {
                        selectTab(tabGroup, true, dir.arguments)
                    }
                    if (directionsAfterSelect.isNotEmpty()) {
                        // Posting to the main looper runs the queued sub-pages on a later pass,
                        // after the tab switch above has been issued.
                        Handler(Looper.getMainLooper()).post {
                            directionsAfterSelect.forEach {
                                navigate(it)
                            }
                        }
                    }
                }
                App.getLog().i("timeline group deeplink %s", uri)
                return true
            }

            path.startsWith("/d/id-") -> {
                // Strips the six-character "/d/id-" prefix, e.g. "/d/id-abc" gives feed id "abc";
                // a bare "/d/id-" gives an empty id, sets nothing and ends in false.
                val feedId = path.substring(6)
                if (feedId.isNotEmpty()) {
                    val retainCarouselState =
                        intent.getBooleanExtra(EXTRA_DEEP_LINK_EDITION_RETAIN_CAROUSEL, false)
                    navDirection = FeedTimelineFragment.createBundleForFeedId(
                        feedId,
                        source.tabGroup,
                        source.filterGroup,
                        retainCarouselState
                    )
                }
            }
            path.startsWith("/d/") -> {
                // Removes "/d/", so "/d/latest/world" becomes the dynamic path "latest/world";
                // this branch only sees paths without the "id-" prefix, since the branch above
                // matches first.
                val dynamicPath = path.substring(3)
                if (dynamicPath.isNotEmpty()) {
                    navDirection =
                        FeedTimelineFragment.createDynamicBundle(dynamicPath, source.tabGroup, source.filterGroup)
                }
            }
            path.startsWith("/c/") -> {
                val pathComponents = path.split("/".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // The command name is at index 2; a bare "/c" yields null, matches no case and
                // ends in false.
                when (if (pathComponents.size < 3) null else pathComponents[2]) {
                    "subscribe" -> {
                        // An explicit "el" or "iap" at index 3 is kept; anything else is discarded
                        // and replaced by external link if allowed, then by store purchase if
                        // eligible. If neither applies, nothing is set.
                        var sourceType =
                            if (pathComponents.size > 3) pathComponents[3] else null
                        if (sourceType != "el" && sourceType != "iap") {
                            sourceType = null
                        }

                        if (sourceType == null && App.getAuth().allowExternalPurchaseLink()) {
                            sourceType = "el"
                        }

                        if (sourceType == null && App.getAuth().isEligibleForStoreSubscriptionPurchase) {
                            sourceType = "iap"
                        }

                        if (sourceType == "el") {
                            externalIntent = UriUtils.resolveBestBrowserIntent(
                                WebViewHelper.applyConfigUrlModificationsForUri(App.getConfig().externalLinkPurchaseURL))
                        } else if (sourceType == "iap") {
                            if (pathComponents.size >= 5) {
                                // The product id is the rest of the path, so
                                // "/c/subscribe/iap/pack/monthly" subscribes to "pack/monthly";
                                // the purchase starts at once and returns true.
                                val storeProduct = pathComponents.slice(4..pathComponents.lastIndex).joinToString("/")
                                if (storeProduct.isNotEmpty()) {
                                    App.getAuth().storeSubscribe(activity, storeProduct)
                                    return true
                                }
                            }

                            // Without a product id, store purchase falls back to the subscribe
                            // screen.
                            navDirection = NavGraphDirections.actionGlobalSubscribe()
                        }
                    }
                    "signin" -> {
                        // An already authorised user gets no sign-in screen, and the link then
                        // returns false.
                        if (!App.getAuth().isAuthorisedByThirdParty) {
                            App.getAnalytics().trackLoginSelected(source.story, source.name)
                            navDirection = App.getAuth().loginNavDirections
                        }
                    }
                    "register" -> navDirection = App.getAuth().getAuthRegisterNavDirections(activity)
                    "audioplayer" -> if (getCurrentDestination()?.id != R.id.audio_player_fragment) {
                        navDirection = NavGraphDirections.actionGlobalAudioPlayer()
                    }
                    "onboarding" -> navDirection = NavGraphDirections.actionGlobalOnboarding()
                        .setSlideIn(true)
                    "search" -> {
                        // The original encoded query is passed through, e.g. "?q=cats" is appended
                        // to bolt_search.html.
                        query = if (uri.encodedQuery != null) "?${uri.encodedQuery}" else ""
                        navDirection = NavGraphDirections
                            .actionGlobalWebContent(
                                "${App.INSTANCE.sourceBaseUrl}/bolt_search.html$query",
                                "Search",
                                "/search",
                                ThemeColor { c -> c.search_backgroundColour },
                                ThemeColor { c -> c.search_toolbar_tintColour },
                                ThemeColor { c -> c.search_toolbar_backgroundColour }
                            )
                            .setTitle(StringUtils.getLocalisableString(R.string.screen_title_search))
                            .setToolbarFont("search_toolbar_titleFont")
                    }
                    "signout" -> if (App.getAuth().isAuthorisedByThirdParty) {
                        // The sign-out form is shown only to authorised users; no direction is
                        // set, so this command returns false either way.
                        LogOutForm.show(activity, null)
                    }
                    "logs" -> {
                        // Runs after a 500 ms delay while the method returns true at once. A
                        // fourth segment of "send", in any case, sends logs; anything else opens
                        // the log screen.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val matchLogSend = pathComponents.getOrNull(3)
                            when {
                                (matchLogSend != null && matchLogSend.equals(
                                    "send",
                                    ignoreCase = true
                                )) -> {
                                    LogFragment.sendLogsInfo(activity, true)
                                }
                                else -> {
                                    navigate(
                                        NavGraphDirections.actionGlobalLog()
                                    )
                                }
                            }
                        }, 500)
                        return true
                    }
                    "pushpermissions" -> {
                        val pushDispatcher = App.getAnalytics().pushDispatcher
                        val foregroundActivity = App.foregroundActivity()
                        // A rationale may be shown while the first-request preference is still
                        // true, or whenever the system says a rationale should be shown.
                        val shouldDisplayRationale =
                            App.getSharedPreferences().getBoolean(
                                "first_notification_permission_request",
                                true) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                    foregroundActivity,
                                    Manifest.permission.POST_NOTIFICATIONS
                                )

                        // request the permission directly, or open the app settings when it can no longer be requested
                        if (pushDispatcher != null && foregroundActivity is BaseActivity) {
                            // The prompt is requested only when permission is denied and may still
                            // be asked. Otherwise, whether granted or no longer requestable, the
                            // app's system details settings screen opens instead.
                            if (ActivityCompat.checkSelfPermission(
                                    foregroundActivity,
                                    Manifest.permission.POST_NOTIFICATIONS
                                ) == PackageManager.PERMISSION_DENIED && shouldDisplayRationale
                            ) {
                                pushDispatcher.requestPermission(foregroundActivity)
                            } else {
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uriObj =
                                    Uri.parse("package:" + foregroundActivity.packageName)
                                intent.data = uriObj
                                foregroundActivity.startActivity(intent)
                            }
                            return true
                        }
                        // With no push dispatcher, or when the foreground activity is not a
                        // `BaseActivity`, the link counts as unhandled.
                        return false
                    }
                    "analyticstracking" -> navDirection = NavGraphDirections.actionGlobalAnalyticsConsent()

                    "managesubscriptions" -> {
                        // The handled state comes straight from `manageSubscriptions`.
                        return App.getAuth().manageSubscriptions(activity)
                    }

                    "verify" -> {
                        App.getAuth().verifySubscriptions()
                        return true
                    }

                    "timelineset" -> {
                        // With five or more segments the tag at index 4 becomes the only selection
                        // of that timeline set and the catalogue feed refreshes. No direction is
                        // set, so this form returns false. With only an id, the set chooser opens.
                        val id = pathComponents.getOrNull(3)
                        if (pathComponents.size >= 5) {
                            val tagName = pathComponents.getOrNull(4)
                            if (id != null && id.isNotEmpty()) {
                                if (tagName != null && tagName.isNotEmpty()) {
                                    App.getConfig().timelineSets.get(id)?.let { tagChooser ->
                                        tagChooser.selected = hashSetOf(tagName)
                                        App.getCatalogFeed().forceRefresh()
                                    }
                                }
                            }
                        } else {
                            if (id != null && id.isNotEmpty()) {
                                navDirection = NavGraphDirections.actionGlobalTimelineSet(id)
                            }
                        }
                    }

                    "buy" -> {
                        // The feed id at index 3 may be null here; the link is still reported as
                        // handled.
                        App.buyFeedId(pathComponents.getOrNull(3), true)
                        return true
                    }

                    "voucher" -> {
                        // A code at index 3 is redeemed directly; without one the voucher entry
                        // screen opens.
                        val code = pathComponents.getOrNull(3)
                        if (code != null && code.isNotEmpty()) {
                            val auth = App.getAuth()

                            val vouchConfig = auth.pugpigVoucherAuthConfig
                            // The first configured voucher parameter name becomes the request key
                            // for the code.
                            val voucherParam = vouchConfig.params.first()

                            if (voucherParam != null && voucherParam.isNotEmpty()) {
                                App.getLog().i("Redeeming code on deeplink '%s'", code)
                                val params = hashMapOf<String, String>()
                                params[voucherParam] = code
                                // The redirect is read now, so the asynchronous callback can use
                                // it after redemption.
                                val redirectUrl = uri.getQueryParameter("redirect_url")

                                // The callback pair carries success as a Boolean first and, on
                                // failure, an `AuthError` second. No direction is set in this
                                // path, so the method itself returns false before the result
                                // arrives.
                                auth.submitVoucherCodeRequest(params) { pair ->
                                    if (pair.first as Boolean) {
                                        App.getLog().i("Successful redemption of code on deeplink")
                                        App.getAnalytics().trackVoucherRedemptionSuccess(code)
                                        App.INSTANCE.toastManager.showToast("voucher_redeemed")

                                        if (redirectUrl != null && redirectUrl.isNotEmpty()) {
                                            App.getLog().i(
                                                "Loading redirect url '%s' after voucher code redemption",
                                                redirectUrl
                                            )
                                            UriUtils.launchUri(
                                                activity,
                                                Uri.parse(redirectUrl),
                                                true
                                            )
                                        }
                                    } else {
                                        App.getLog().i(
                                            "Failed redemption of code on deeplink: %s",
                                            pair.second
                                        )
                                        App.getAnalytics().trackVoucherRedemptionFail(code)
                                        // Falls back to the localised unknown-error text when the
                                        // auth error has no user-facing message.
                                        var userError =
                                            Auth.getUserFacingMessage(pair.second as AuthError)
                                        if (userError == null) {
                                            userError = StringUtils.getLocalisableString(
                                                R.string.pugpig_autherror_unknown
                                            )
                                        }

                                        App.INSTANCE.toastManager.showToast(
                                            "voucher_redeem_failed",
                                            userError
                                        )
                                    }
                                }
                            }
                        } else {
                            navDirection = App.getAuth().voucherCodeNavDirections
                        }
                    }
                }
            }
            else -> {
                App.getLog().i("opening deeplink content %s", uri)
                // Any other internal path is treated as a content page and opened in a content
                // group with "/Deeplink" as its source screen.
                navDirection = ContentGroupFragmentDirections.actionGlobalContentGroup()
                    .setUrl(uri.toString())
                    .setSourceScreen("/Deeplink")
            }
        }
    } else {
        // links that should not be opened inside the app are displayed externally
        if (uri.scheme.equals("mailto", ignoreCase = true)) {
            // Mail links are launched directly and count as handled.
            UriUtils.launchUri(activity, uri, true)
            return true

        } else {
            // A null intent here means the link would reopen this app, so it is logged and nothing
            // is launched.
            externalIntent = UriUtils.getLaunchUriIntent(uri, forcedExternalUrl, false)

            if (externalIntent != null) {
                App.getAnalytics().trackExternalLinkOpened(
                    uri.toString(),
                    source.name,
                    source.story,
                    null,
                    null,
                    null
                )
                App.getLog().i("opening deeplink externally %s", uri)
            } else {
                App.getLog().i("opening deeplink externally aborted (self opening) %s", uri)
            }
        }
    }

    // A pending navigation takes priority over the external intent; with neither set the link is
    // unhandled.
    if (navDirection != null) {
        navigate(navDirection)
        return true

    } else if (externalIntent != null) {
        activity.startActivity(externalIntent)
        return true
    }

    return false
}
