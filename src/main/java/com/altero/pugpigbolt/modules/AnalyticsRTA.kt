/*
 * Sends analytics to an Rta3 tracker, turning app events and screen views into Rta3 page events
 * and page-view reports. sendEvent tracks saves and records a pending referrer from a launch URL
 * or a notification open. setScreen reads that referrer into the next section or article page view
 * and then clears it. The referrer therefore applies only to the screen shown after the event that
 * set it.
 */
package com.altero.pugpigbolt.modules

import android.net.Uri
import com.lanrezo.rta3.Rta3
import com.lanrezo.rta3.client.EventType
import com.lanrezo.rta3.client.PageEvent
import com.lanrezo.rta3.client.RtaEvent
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.android.AppUtils
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider
import java.io.IOException

class AnalyticsRTA @Throws(IOException::class) constructor(config: BoltConfig.RTAConfig, isAggregate: Boolean) : AnalyticsProvider(config, isAggregate) {
    /**
     * The tracker is built when this provider is constructed, and its log messages are written
     * only in debug mode.
     */
    val rta3 = Rta3.init(
        App.getContext(),
        App.getConfig().appIdentifiers.app_name,
        App.getContext().getString(R.string.app_version_name),
        config.appTemplate,
        config.rtaUrls.toList()
    ) { msg -> if (AppUtils.isDebugMode()) App.getLog().d("RTAv3: %s", msg) }

    init {
        App.getLog().i("RTAv3 started")
    }

    /**
     * Shared between the two calls: sendEvent writes it and setScreen reads it, then resets it.
     */
    var pendingReferrer: String? = null

    override fun setEnabled(enabled: Boolean) {
    }

    override fun sendEvent(name: String, category: String, paramName: String?, dimensions: Map<String, String>) {
        when (name) {
            "BoltSave" ->
                rta3.track(PageEvent("article_favourite"))
            "BoltLaunchedWithURL" ->
                try {
                    pendingReferrer = Uri.parse(dimensions["pugpigURL"]).getQueryParameter("utm_medium")
                } catch (ignored: Exception) {
                }
            "BoltNotificationOpen" ->
                pendingReferrer = "push"

        }
    }

    override fun setUserInfo(userDimensions: Map<String, String>?, userTags: Map<String, List<String?>?>?) {
    }

    override fun setScreen(name: String, dimensions: Map<String, String>) {
        val editionSlug = dimensions["pugpigEditionID"]

        val (url, category, usedFreeContent) = when {
            name.startsWith("/t/") -> {
                //sections - get the web URL
                Triple(editionSlug?.let { "https://${App.getConfig().liveDomain}$name" }, null, null)
            }
            // A paywall value of "standard" marks the article locked. Any other value, or none at
            // all, marks it unlocked.
            name.startsWith("/Timeline/ArticleView/") || name.startsWith("/SavedTimeline/ArticleView/") || name.startsWith("/Deeplink/ArticleView/") -> { //web links - original URL
                Triple(dimensions["pugpigURL"], "article",
                    if (dimensions["pugpigPaywallDisplayed"] == "standard") "locked" else "unlocked")
            }
            else -> Triple(null, null, null)
        }
        if (url != null) {
            // unset positions fall back to the library's defaults
            val event = EventType(dimensions["pugpigPageName"] ?: "",
                    dimensions["pugpigAuthor"]?.let(::listOf) ?: emptyList(),
                dimensions["pugpigEditionID"],
                null,
                null,
                category?.let(::listOf),
                editionSlug,
                null,
                usedFreeContent,
                dimensions["pugpigSubscriberStatus"])

            rta3.track(RtaEvent.TransportedReport(
                page_view_url = url,
                referrer = pendingReferrer,
                page_event = event
            ))
        }
        // Cleared even when nothing was tracked, so a stale referrer never carries over to a later
        // screen.
        pendingReferrer = null
    }
}
