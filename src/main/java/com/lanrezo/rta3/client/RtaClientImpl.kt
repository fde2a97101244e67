/*
 * Turns each tracking call into one JSON report, enqueues it on the OkHttp client from
 * RtaDependencies, and reads ids back from the asynchronous answer. A page view first flushes the
 * previous page's scroll timings as a "scroll" report and only then replaces currentPage and the
 * scroll tracker, so timings go out under the page they were gathered on. Answers are handled on
 * OkHttp's callback thread, where updateIds writes ids; send reads them on the calling thread.
 * Scroll positions recorded before the first page view are dropped, because flushScrollDepth sends
 * nothing while no page is set.
 */
package com.lanrezo.rta3.client

import com.lanrezo.rta3.Rta3
import com.lanrezo.rta3.RtaIds
import com.lanrezo.rta3.domain.ClickData
import com.lanrezo.rta3.utils.RtaScrollDepth
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Reports to one RTA endpoint. Every report is a JSON object POSTed to [url]; it names the app
 * ([appId]), its kind ("page_view", "page_event", "share", "video", "click", "scroll",
 * "foreground", "background"), the time, the current page and the device's ids once the endpoint
 * has issued them. The endpoint answers with the ids (`{"u": {"id", "ts"}, "v": {"id"}}`), which
 * are stored and passed to [idsUpdateListener] whenever they change.
 *
 * Scroll depth is gathered per page and sent when the page changes or the app goes to the
 * background.
 */
class RtaClient(
    private val url: String,
    private val appId: String,
    private val dependencies: RtaDependencies,
    private val idsUpdateListener: (RtaIds) -> Unit
) {
    /**
     * Stored ids count only when they were issued for this same url; otherwise reports carry no u
     * or v until an answer supplies them. Volatile because updateIds writes it on OkHttp's
     * callback thread.
     */
    @Volatile
    private var ids: RtaIds? = dependencies.persistence.load()?.takeIf { it.url == url }

    /**
     * Null until the first page view; while null, reports have no url field and scroll timings are
     * not sent.
     */
    private var currentPage: RtaEvent.TransportedReport? = null
    private var scrollDepth = RtaScrollDepth()

    fun track(event: RtaEvent) {
        when (event) {
            is RtaEvent.TransportedReport -> {
                // Flushed before currentPage changes, so the scroll report still carries the old
                // page's url.
                flushScrollDepth()
                currentPage = event
                // A fresh tracker with appForeground() already called, so nothing from the
                // previous page is counted again.
                scrollDepth = RtaScrollDepth().also { it.appForeground() }
                send("page_view") {
                    event.referrer?.let { put("referrer", it) }
                    // Encoded with the companion's json: null fields are left out (explicitNulls =
                    // false), while defaults such as the empty authors list are written
                    // (encodeDefaults = true).
                    put("page", json.encodeToJsonElement(EventType.serializer(), event.page_event))
                }
            }
        }
    }

    fun track(event: PageEvent) {
        send("page_event") {
            put("event", event.event)
            // Converted by toJson, e.g. mapOf("count" to 2, "tags" to listOf("x")) becomes
            // {"count":2,"tags":["x"]}.
            put("data", toJson(event.data))
        }
    }

    fun track(event: ShareEvent) {
        send("share") { put("share", json.encodeToJsonElement(ShareEvent.serializer(), event)) }
    }

    fun track(event: VideoEvent) {
        send("video") { put("video", json.encodeToJsonElement(VideoEvent.serializer(), event)) }
    }

    fun scrollTracking(yDpMin: Int, yDpMax: Int) {
        // Only recorded here; flushScrollDepth sends the timings on the next page view or
        // background.
        scrollDepth.scrollPositionChanged(yDpMin, yDpMax)
    }

    fun clickTracking(clickData: ClickData) {
        send("click") { put("click", json.encodeToJsonElement(ClickData.serializer(), clickData)) }
    }

    fun appForeground() {
        scrollDepth.appForeground()
        send("foreground") {}
    }

    fun appBackground() {
        // The tracker is told first so the time up to now is counted, then flushed, so the scroll
        // report is enqueued before the background one.
        scrollDepth.appBackground()
        flushScrollDepth()
        send("background") {}
    }

    // Sends the time spent per 100 dp band of the current page, if any was gathered.
    private fun flushScrollDepth() {
        if (currentPage == null) return
        val timings = scrollDepth.buildScrollArray()
        // An empty map sends nothing and keeps the current tracker.
        if (timings.isEmpty()) return
        send("scroll") {
            // JSON keys must be strings, so band numbers become text: timings {0=1200, 1=300} give
            // "scroll":{"0":1200,"1":300}.
            put("scroll", JsonObject(timings.entries.associate { (band, ms) -> band.toString() to JsonPrimitive(ms) }))
        }
        // Replaced after sending so the same timings are not reported twice.
        scrollDepth = RtaScrollDepth().also { it.appForeground() }
    }

    private fun send(type: String, fields: JsonObjectBuilder.() -> Unit) {
        val page = currentPage
        val known = ids
        val body = buildJsonObject {
            put("app", appId)
            put("type", type)
            put("ts", System.currentTimeMillis())
            known?.let {
                put("u", it.userId)
                put("v", it.verifyId)
            }
            page?.let { put("url", it.page_view_url) }
            fields()
        }
        val request = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody(JSON))
            .build()
        // send returns at once and both callbacks run on OkHttp's threads; a failed request is
        // only logged, not retried.
        dependencies.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Rta3.logging("RTA $type report to $url failed: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) {
                        Rta3.logging("RTA $type report to $url: HTTP ${it.code}")
                        return
                    }
                    val text = it.body.string()
                    // A blank answer leaves the known ids as they are.
                    if (text.isNotBlank()) {
                        updateIds(text)
                    }
                }
            }
        })
    }

    private fun updateIds(text: String) {
        val answer = try {
            // Valid JSON that is not an object, such as an array, gives null here without a log
            // line.
            json.parseToJsonElement(text) as? JsonObject
        } catch (e: Exception) {
            Rta3.logging("RTA answer from $url is not JSON: $e")
            null
        } ?: return
        @Suppress("UNCHECKED_CAST")
        val newIds = (fromJson(answer) as Map<String, Any?>).toEntity(url) ?: return
        // An answer without a user id leaves the known ids in place.
        if (newIds.userId == "0" || newIds == ids) return
        // Equal ids returned above, so storage and the listener see only changes; memory is set
        // first so the next send already uses the new ids.
        ids = newIds
        dependencies.persistence.save(newIds)
        idsUpdateListener(newIds)
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
        val json = Json { explicitNulls = false; encodeDefaults = true }

        /**
         * Map keys go through toString and any unlisted type becomes its toString text, e.g.
         * mapOf(1 to true) gives {"1":true}.
         */
        fun toJson(value: Any?): JsonElement = when (value) {
            null -> JsonNull
            is JsonElement -> value
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
            is Iterable<*> -> JsonArray(value.map { toJson(it) })
            is Array<*> -> JsonArray(value.map { toJson(it) })
            else -> JsonPrimitive(value.toString())
        }

        /**
         * The reverse of toJson for answers: unquoted numbers try Long before Double, so 3 becomes
         * 3L and 3.5 stays 3.5.
         */
        fun fromJson(element: JsonElement): Any? = when (element) {
            is JsonNull -> null
            is JsonObject -> element.mapValues { fromJson(it.value) }
            is JsonArray -> element.map { fromJson(it) }
            is JsonPrimitive -> when {
                // Checked first, so a quoted "true" or "3" stays a String.
                element.isString -> element.content
                else -> element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull
            }
        }
    }
}
