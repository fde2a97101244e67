package com.altero.pugpigbolt.net

import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.Response

/** Tag that starts the downloader's log lines. */
internal const val LOG_TAG = "NewDownloader"

/**
 * Whether the cached [response] was stale at [now] under HTTP caching rules (RFC 9111): its age
 * (time in the cache plus the Age it arrived with) against its freshness lifetime from max-age,
 * else Expires minus Date, else a tenth of the time since Last-Modified. A response without any of
 * these, or marked no-cache, is always stale and so is always revalidated.
 */
fun wasStaleAt(response: Response, now: Date): Boolean {
    val cacheControl = response.cacheControl
    if (cacheControl.noCache) return true

    val nowMillis = now.time
    val sentMillis = response.sentRequestAtMillis
    val receivedMillis = response.receivedResponseAtMillis
    val servedDate = response.headers.getDate("Date")
    val expires = response.headers.getDate("Expires")
    val lastModified = response.headers.getDate("Last-Modified")
    val ageSeconds = response.header("Age")?.trim()?.toLongOrNull() ?: -1L

    // Current age, as in RFC 9111 section 4.2.3.
    val apparentReceivedAge = if (servedDate != null) maxOf(0L, receivedMillis - servedDate.time) else 0L
    val receivedAge = if (ageSeconds >= 0) maxOf(apparentReceivedAge, TimeUnit.SECONDS.toMillis(ageSeconds)) else apparentReceivedAge
    val responseDuration = maxOf(0L, receivedMillis - sentMillis)
    val residentDuration = maxOf(0L, nowMillis - receivedMillis)
    val currentAge = receivedAge + responseDuration + residentDuration

    // Freshness lifetime, as in RFC 9111 section 4.2.1, with the heuristic of section 4.2.2.
    val freshness = when {
        cacheControl.maxAgeSeconds != -1 -> TimeUnit.SECONDS.toMillis(cacheControl.maxAgeSeconds.toLong())
        expires != null -> {
            val base = servedDate?.time ?: receivedMillis
            maxOf(0L, expires.time - base)
        }
        lastModified != null && response.request.url.query == null -> {
            val base = servedDate?.time ?: sentMillis
            maxOf(0L, (base - lastModified.time) / 10)
        }
        else -> 0L
    }
    return currentAge >= freshness
}

/**
 * Whether the request lets a cached copy answer it at all: only GETs, and not when the caller
 * sent Cache-Control no-cache or no-store (it wants the network's answer).
 */
fun canServeCached(request: Request): Boolean =
    request.method == "GET" && !request.cacheControl.noCache && !request.cacheControl.noStore
