package com.lanrezo.rta3.client

import kotlinx.serialization.Serializable

/**
 * Reports that start a new page for the endpoint.
 */
sealed class RtaEvent {
    /**
     * A page view: the URL shown, where the reader came from and what the page is.
     */
    data class TransportedReport(
        val page_view_url: String,
        val referrer: String? = null,
        val page_event: EventType
    ) : RtaEvent()
}

/**
 * What a viewed page is. Unset values are left out of the report.
 */
@Serializable
data class EventType(
    val title: String,
    val authors: List<String> = emptyList(),
    val edition_id: String? = null,
    val published: String? = null,
    val modified: String? = null,
    val categories: List<String>? = null,
    val edition_slug: String? = null,
    val tags: List<String>? = null,
    val used_free_content: String? = null,
    val subscriber_status: String? = null
)

/**
 * A named event on the current page (for example "article_favourite"), with optional data.
 */
data class PageEvent(
    val event: String,
    val data: Map<String, Any> = emptyMap()
)

/**
 * The current page, or [url], was shared through [platform].
 */
@Serializable
data class ShareEvent(
    val platform: String,
    val url: String? = null
)

/**
 * A video on the current page changed state ("play", "pause", "complete"...) at [position] seconds.
 */
@Serializable
data class VideoEvent(
    val action: String,
    val videoUrl: String,
    val position: Long = 0,
    val duration: Long? = null
)
