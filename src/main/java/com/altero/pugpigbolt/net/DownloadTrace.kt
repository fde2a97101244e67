package com.altero.pugpigbolt.net

import com.altero.pugpigbolt.App
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Headers
import okhttp3.HttpUrl

/**
 * Times edition downloads for the log. A download is opened by [startDownload], every network
 * answer for one of its assets (matched by the `x-pugpig-download-feed-initiator` request header)
 * is counted by [didDownload], and [endDownload] logs the totals: assets fetched, not modified,
 * failed with an HTTP error, bytes and duration.
 */
object DownloadTrace {

    private const val INITIATOR_HEADER = "x-pugpig-download-feed-initiator"

    private class Trace(val method: DownloadMethod?) {
        val startNanos = System.nanoTime()
        val fetched = AtomicLong()
        val notModified = AtomicLong()
        val failed = AtomicLong()
        val bytes = AtomicLong()
    }

    private val traces = ConcurrentHashMap<String, Trace>()

    @JvmStatic
    fun startDownload(identifier: String, method: DownloadMethod?) {
        traces[identifier] = Trace(method)
        App.getLog().d("DownloadTrace - start '%s' (%s)", identifier, method?.name ?: "unknown method")
    }

    /** Counts one network answer; answers to requests that belong to no open download are ignored. */
    @JvmStatic
    fun didDownload(url: HttpUrl, requestHeaders: Headers, code: Int, contentLength: Long) {
        val identifier = requestHeaders[INITIATOR_HEADER] ?: return
        val trace = traces[identifier] ?: return
        when {
            code == 304 -> trace.notModified.incrementAndGet()
            code >= 400 -> trace.failed.incrementAndGet()
            else -> {
                trace.fetched.incrementAndGet()
                if (contentLength > 0) trace.bytes.addAndGet(contentLength)
            }
        }
        App.getLog().v("DownloadTrace - '%s' %d %s", identifier, code, url)
    }

    /** The totals of one download, as analytics reports them. */
    class Metrics(private val bytes: Long, private val count200s: Int, private val count304s: Int) {
        fun bytes() = bytes
        fun count200s() = count200s
        fun count304s() = count304s
    }

    /** Closes the download, logs its totals against the [assetCount] it asked for and returns them. */
    @JvmStatic
    fun endDownload(identifier: String, method: DownloadMethod?, assetCount: Int): Metrics {
        val trace = traces.remove(identifier) ?: return Metrics(0, 0, 0)
        val seconds = (System.nanoTime() - trace.startNanos) / 1e9
        App.getLog().i(
            "DownloadTrace - end '%s' (%s): %d assets, %d fetched, %d not modified, %d failed, %d bytes, %.3fs",
            identifier, (method ?: trace.method)?.name ?: "unknown method", assetCount,
            trace.fetched.get(), trace.notModified.get(), trace.failed.get(), trace.bytes.get(), seconds
        )
        return Metrics(trace.bytes.get(), trace.fetched.toInt(), trace.notModified.toInt())
    }
}
