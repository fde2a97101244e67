/*
 * Tests the download cache on a temporary folder. Responses go in with store, come back with
 * fetch, are revalidated with update, and are trimmed with reduceCacheSizeByRemovingOldestItems.
 * The response helper fixes the sent and received times, so an entry's age can be set in the past.
 * Each test builds its own Cache over a new folder, so the tests share no state.
 */
package com.altero.pugpigbolt.net

import java.io.ByteArrayInputStream
import java.io.File
import java.util.Date
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.http.StatusLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The download cache: a 304 revalidation keeps the stored body and restarts its freshness. */
@RunWith(RobolectricTestRunner::class)
class CacheTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Sets both the sent and received times to at, so the entry's age counts from that moment.
     * Code 304 gets the message "Not Modified" and every other code gets "OK".
     */
    private fun response(request: Request, code: Int, body: String, at: Long, vararg headers: Pair<String, String>): Response {
        val builder = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code)
            .message(if (code == 304) "Not Modified" else "OK").body(body.toResponseBody())
            .sentRequestAtMillis(at).receivedResponseAtMillis(at)
        // addHeader appends rather than replaces, so a repeated header name would give two values.
        headers.forEach { builder.addHeader(it.first, it.second) }
        return builder.build()
    }

    @Test
    fun notModifiedKeepsStoredBodyAndRefreshesFreshness() {
        val cache = Cache(folder.newFolder("cache"), File(folder.root, "metrics.json"))
        val request = Request.Builder().url("https://content.example/feeds/timeline.json").build()
        // 3_600_000 ms is one hour. With max-age=60, the entry's 60 seconds of freshness ran out
        // 59 minutes ago.
        val hourAgo = System.currentTimeMillis() - 3_600_000L

        // getOrThrow fails the test if storing failed. The response handed back still carries the
        // stored body.
        cache.store(response(request, 200, "{\"feeds\":[1]}", hourAgo, "ETag" to "\"v1\"", "Cache-Control" to "max-age=60"), request)
            .getOrThrow().use { assertEquals("{\"feeds\":[1]}", it.body.string()) }

        // fetch returns a nullable pair, so the !! fails the test if nothing was stored for this
        // request.
        val old = cache.fetch(request)!!.first
        assertTrue("an hour-old entry with max-age=60 is stale", wasStaleAt(old, Date()))
        assertEquals("\"v1\"", old.header("ETag"))

        val notModified = response(request, 304, "", System.currentTimeMillis(), "Cache-Control" to "max-age=600", "ETag" to "\"v1\"")
        // The stored status line, headers and body are passed in with the 304. A result code of
        // 200 shows that the stored status is kept, not the 304's.
        val refreshed = cache.update(StatusLine.get(old), old.headers, ByteArrayInputStream(old.body.bytes()), notModified, request).getOrThrow()
        assertEquals(200, refreshed.code)
        assertEquals("{\"feeds\":[1]}", refreshed.body.string())

        val again = cache.fetch(request)!!.first
        assertEquals("{\"feeds\":[1]}", again.body.string())
        // The 304's Cache-Control replaced the stored one. Counted from a receive time of now,
        // max-age=600 keeps the entry fresh for ten minutes.
        assertEquals("max-age=600", again.header("Cache-Control"))
        assertFalse("the revalidated entry is fresh", wasStaleAt(again, Date()))
    }

    @Test
    fun clearingTheCacheKeepsOnlyTheKeptUrls() {
        val cache = Cache(folder.newFolder("cache"), null)
        val a = Request.Builder().url("https://content.example/feeds/timeline.json").build()
        val b = Request.Builder().url("https://content.example/story.html").build()
        cache.store(response(a, 200, "a", 0), a).getOrThrow().close()
        cache.store(response(b, 200, "b", 0), b).getOrThrow().close()

        // A limit of 0 bytes makes every entry a candidate for removal, so only the URLs in the
        // keep set survive.
        cache.reduceCacheSizeByRemovingOldestItems(0L, setOf(a.url))

        assertTrue(cache.isInCache(a.url))
        assertFalse(cache.isInCache(b.url))
        assertNull(cache.fetch(b))
    }
}
