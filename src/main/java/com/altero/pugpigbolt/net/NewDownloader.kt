/*
 * Fetches HTTP resources through a file-backed cache and OkHttp, deciding per request whether to
 * serve the cached copy, revalidate it or go to the network. Every string overload parses the URL
 * and hands off to the HttpUrl download, which looks the request up in the cache on a background
 * executor and then either delivers the cached response (possibly starting a background
 * revalidation) or calls fetchFromNetwork. fetchFromNetwork copies the stale body to a temp file,
 * adds conditional and cookie headers, and may arm a timeout on a shared handler thread.
 * enqueueCall then adds extra headers and queues the call on OkHttp. Network results are written
 * back to the cache before any callback runs.
 */
package com.altero.pugpigbolt.net

import android.os.Handler
import android.os.HandlerThread
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.util.IRunnableWith2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import okhttp3.internal.http.StatusLine

/**
 * Callbacks run on the cache executor, OkHttp or handler threads rather than the caller's thread,
 * so receivers must not assume a looper.
 */
class NewDownloader(client: OkHttpClient, val cache: Cache, val additionalHeaders: Headers, val cookieHandler: DownloaderCookieManager) {

    companion object {
        // Thread on which the custom download timeouts are scheduled.
        private val handlerThread = run {
            // Started once when the companion object loads, so every NewDownloader instance posts
            // its timeout callbacks to this one looper.
            val thread = HandlerThread("DownloaderTimeoutsHandlerThread")
            thread.start()
            thread
        }

        private val emptyHeaders = headersOf()
    }

    // Caching is handled by the supplied cache, so OkHttp's own cache is disabled.

    private val client = client.newBuilder().cache(null).connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    /**
     * Cache lookups read from disk, so they run here to keep them off the caller's thread.
     */
    private val fetchCacheExecutor: Executor = App.INSTANCE.backgroundExecutor

    init {
        // Raise the concurrent request limits.
        this.client.dispatcher.maxRequestsPerHost = 100
        // OkHttp's defaults are 64 overall and 5 per host. newBuilder keeps the original client's
        // dispatcher, so these limits also apply to calls made through the client passed in.
        this.client.dispatcher.maxRequests = 100
    }

    fun download(urlString: String, callback: IRunnableWith2<Response?, Exception?>) {
        download(urlString, emptyHeaders, CachePolicy.HTTP_STANDARD, Timeout.distantFuture, callback, null)
    }

    fun download(urlString: String, requestHeaders: Headers, cachePolicy: CachePolicy, timeout: Timeout, callback: IRunnableWith2<Response?, Exception?>) {
        return download(urlString, requestHeaders, cachePolicy, timeout, callback, null)
    }

    fun download(urlString: String, requestHeaders: Headers, cachePolicy: CachePolicy, callback: IRunnableWith2<Response?, Exception?>) {
        return download(urlString, requestHeaders, cachePolicy, Timeout.distantFuture, callback, null)
    }

    fun download(urlString: String, requestHeaders: Headers, callback: IRunnableWith2<Response?, Exception?>) {
        return download(urlString, requestHeaders, CachePolicy.HTTP_STANDARD, Timeout.distantFuture, callback, null)
    }

    /**
     * An unparsable URL is reported through the callback, on the calling thread, instead of being
     * thrown.
     */
    fun download(urlString: String, requestHeaders: Headers = emptyHeaders, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture, callback: IRunnableWith2<Response?, Exception?>, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {
        val url = urlString.toHttpUrlOrNull()
        if (url != null) {
            download(url, requestHeaders, cachePolicy, timeout, callback, asyncRevalidationCallback)
        } else {
            callback.run(null, java.lang.IllegalArgumentException("String failed to convert to HTTP URL"))
        }
    }

    /**
     * Wraps the callback form in a coroutine that resumes exactly once. The e!! relies on the
     * callback always supplying an exception whenever the response is null.
     */
    suspend fun download(urlString: String, requestHeaders: Headers = emptyHeaders, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture) = suspendCoroutine<Response> { continuation ->
        val url = urlString.toHttpUrlOrNull()
        if (url != null) {
            download(url, requestHeaders, cachePolicy, timeout, callback = { response, e ->
                if (response != null) {
                    continuation.resume(response)
                }
                else {
                    continuation.resumeWithException(e!!)
                }
            })
        } else {
            continuation.resumeWithException(java.lang.IllegalArgumentException("String failed to convert to HTTP URL"))
        }
    }

    fun download(url: HttpUrl, requestHeaders: Headers = emptyHeaders, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture, callback: IRunnableWith2<Response?, Exception?>, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {

        val request = Request.Builder()
                .url(url)
                .headers(requestHeaders)
                .build()

        val startNs = System.nanoTime()
        // Letter written to the log for the path that answered: R is a network fetch replacing a
        // cached copy, F is a fallback to the cache after a network error, C is the cache and N is
        // an uncached network fetch.
        var source = "?"
        // Wraps the caller's callback so each outcome is logged with its elapsed seconds; for
        // example, 1,500,000,000 ns is logged as 1.500s.
        val loggedCallback = IRunnableWith2<Response?, Exception?> { response: Response?, e: Exception? ->
            val elapsed = (System.nanoTime() - startNs) / 1e9
            if (e != null) {
                App.getLog().d("$LOG_TAG - Download %s %s %.3fs, error: %s", url, source, elapsed, e.localizedMessage)
            }
            else {
                App.getLog().d("$LOG_TAG - Download %s %s %.3fs", url, source, elapsed)
            }
            callback.run(response, e)
        }

        // A cache miss and a cache error both arrive with a null pair, so both take the network
        // branch and e is not examined.
        fetchFromCache(request, IRunnableWith2<Pair<Response, FileChannel>?, Exception?> { cacheResponse: Pair<Response, FileChannel>?, e: Exception? ->
            if (cacheResponse != null) {
                val now = Date()
                val cacheOlderThanNow = wasStaleAt(cacheResponse.first, now)
                // If the server says not to ever use the cache, or we don't allow the cache to be
                // used in the current connection state, take the network path, otherwise take the cache path.
                if (cacheResponse.first.cacheControl.noCache || !(cachePolicy.canServe(cacheOlderThanNow) && canServeCached(request))) {
                    source = "R"
                    // The cached pair is passed along so the request can carry conditional headers
                    // and a 304 can refresh the stored entry. If the caller's timeout fires, this
                    // callback receives the timed-out IOException, and the policy may then serve
                    // the cache.
                    fetchFromNetwork(request, timeout, IRunnableWith2<Response?, Exception?> { response: Response?, networkError: Exception? ->
                        if (response != null) {
                            // Successful response returned, push it up.
                            cacheResponse.first.closeQuietly()
                            loggedCallback.run(response, null)
                        }
                        else {
                            if (cachePolicy.canServeIfError) {
                                // there was an error - fall back to the cache, if the policy allows it
                                source = "F"
                                // Only this branch keeps the cached response open, because it is
                                // handed to the caller; every other branch closes it.
                                loggedCallback.run(cacheResponse.first, null)
                            } else {
                                // nothing to fall back to. push the previous exception up
                                cacheResponse.first.closeQuietly()
                                loggedCallback.run(null, networkError!!)
                            }
                        }
                    }, cacheResponse, asyncRevalidationCallback)
                } else {
                    if (cachePolicy.shouldRevalidate(cacheOlderThanNow)) {
                        // this revalidation is done asynchronously, without a timeout
                        val asyncCallback = asyncRevalidationCallback ?: IRunnableWith2<Response?, Exception?> { response: Response?, _: Exception? -> response?.closeQuietly() }

                        // When no revalidation callback is given, the default one closes whatever
                        // comes back so the connection and body are released.
                        fetchFromNetwork(request, Timeout.distantFuture, asyncCallback, cacheResponse, null)
                    }

                    source = "C"
                    // The cached response is delivered at once, even while the revalidation above
                    // is still in flight.
                    loggedCallback.run(cacheResponse.first, null)
                }

            // Not in the cache: fetch from the network
            } else {
                source = "N"
                // No cached response exists here, and fetchFromNetwork arms a timer only when one
                // does, so an uncached download is bounded only by the client's connect, write and
                // read limits.
                fetchFromNetwork(request, Timeout.distantFuture, loggedCallback, null, null)
            }

        })
    }

    /**
     * The callback runs on the executor thread. A miss is reported as an IOException so the
     * callback always gets one non-null argument.
     */
    private fun fetchFromCache(request: Request, callback: IRunnableWith2<Pair<Response, FileChannel>?, Exception?>) {
        fetchCacheExecutor.execute {
            val cacheResponse = cache.fetch(request)
            if (cacheResponse != null) {
                callback.run(cacheResponse, null)
            }
            else {
                callback.run(null, java.io.IOException("not in cache"))
            }
        }
    }

    /**
     * Used both for blocking fetches and for background revalidations. The callback is invoked at
     * most once, either by the network reply or by the timer.
     */
    private fun fetchFromNetwork(request: Request, timeout: Timeout, callback: IRunnableWith2<Response?, Exception?>, cacheResponse: Pair<Response, FileChannel>?, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>?) {
        // there may be no cache response
        val response: Response? = cacheResponse?.first
        val channel: FileChannel? = cacheResponse?.second

        // take a new, temporary copy of the body so that it can be used to update the cache on a 304.
        val tempFileStaleBody = File.createTempFile("stale_body", null)

        // The temp file is created even without a channel and stays empty. transferTo from
        // position 0 with a count of Long.MAX_VALUE copies up to the channel's end.
        if (channel != null) {
            FileOutputStream(tempFileStaleBody).use { t ->
                channel.transferTo(0, Long.MAX_VALUE, t.channel)
            }
        }

        // Manage timeouts via handler and custom thread.
        var done = false
        val handler: Handler?

        if (timeout != Timeout.distantFuture && response != null) {
        // A timer is armed only when the caller set a finite timeout and a cached response exists
        // that could be served instead.
        handler = Handler(handlerThread.looper)
        }
        else {
        handler = null   // time doesn't matter for this call
        }

        handler?.postDelayed(
        {
        // The done flag is guarded by the handler's lock, so the timer and the network reply race
        // for it and only the winner calls the callback.
        synchronized(handler) {
        if (done) return@postDelayed
        done = true
        }
        callback.run(null, java.io.IOException("timed-out"))
        },
        timeout.millis)

        val builder = request.newBuilder()

        // Cached Etag/LastMod
        val etag = response?.headers?.get("Etag")
        val lastModified = response?.headers?.get("Last-Modified")

        // Only one validator is sent, and the Etag takes precedence over Last-Modified.
        if (!etag.isNullOrEmpty()) {
            builder.header("If-None-Match", etag)
        } else if (!lastModified.isNullOrEmpty()) {
            builder.header("If-Modified-Since", lastModified)
        }

        // The cookie is looked up by the original request URL and replaces any Cookie header the
        // request already has.
        val cookieValue = cookieHandler.getCookie(request.url.toString())
        if (!cookieValue.isNullOrEmpty()) {
            builder.header("Cookie", cookieValue)
        }

        enqueueCall(builder.build()) { networkResponse: Response?, it: Exception? ->
            // save the response object since we need the response code below
            val result = networkResponse?.run {
                // contentLength is -1 when the server sent no length.
                DownloadTrace.didDownload(request.url, request.headers, code, body.contentLength())
                App.getAnalytics().trackBotSignals(headers["x-pugpig-bot-signals"])

                if (code == 304 && response != null) {
                    // server is saying our cached contents are up to date, so update their cache date
                    tempFileStaleBody.inputStream().use { bodyStream ->
                        App.getLog().v("$LOG_TAG - Response not modified for %s. Updating cache with stale response.", request.url)
                        // StatusLine.get(response) takes the status from the cached response, so
                        // the refreshed entry keeps, for example, its original 200 rather than
                        // 304, and the body comes from the temp copy.
                        cache.update(StatusLine.get(response), response.headers, bodyStream, this, this.request)
                    }
                }
                else {
                    // If we get OK or another error, update our cache with the response
                    // it will still be 304 error if we didn't have a cache object
                    App.getLog().v("$LOG_TAG - Fresh response for %s - storing response in cache.", request.url)
                    // Cookies from the response are recorded before it is stored, so later
                    // requests to that URL pick them up.
                    processHeadersFromResponse(this)
                    cache.store(this, this.request)
                }
            }

            // What is delivered is the Result returned by cache.update or cache.store, not the raw
            // network response. A network failure takes precedence over a cache write failure.
            val deliveredResponse = result?.getOrNull()
            val exception = it ?: result?.exceptionOrNull() as? java.lang.Exception

            if (handler != null) {
                // This drops the pending timeout so it cannot fire after the reply.
                handler.removeCallbacksAndMessages(null)
                val wasDone = synchronized(handler) {
                    // Reads the old value and sets it to true in one locked step, so a timer that
                    // has not yet fired will now return without acting.
                    done.also {
                        done = true
                    }
                }

                if (!wasDone) {
                    callback.run(deliveredResponse, exception)
                }
                else if (asyncRevalidationCallback != null) {
                    asyncRevalidationCallback.run(deliveredResponse, exception)
                }
                else {
                    deliveredResponse?.closeQuietly()
                }
            } else {
                callback.run(deliveredResponse, exception)
            }
            // Deleted only after the 304 update has read the file and the callback has returned.
            tempFileStaleBody.delete()
        }
    }

    /**
     * addAll appends additionalHeaders, so duplicate names stay as repeated headers, while set
     * replaces any existing admin code. An empty admin code adds nothing.
     */
    private fun enqueueCall(request: Request, callback: IRunnableWith2<Response?, Exception?>) {
        App.getLog().v("$LOG_TAG - Enqueuing request %s", request.url)

        val headersBuilder = request.headers.newBuilder()

        headersBuilder.addAll(additionalHeaders)

        val adminCode = App.getAdminModeCode()!!
        if (adminCode.isNotEmpty()) {
            headersBuilder.set("x-pugpig-admin-code", adminCode)
        }

        val requestBuilderWithHeaders = request.newBuilder()

        val newRequest = requestBuilderWithHeaders.headers(headersBuilder.build()).build()
        // OkHttp calls these on its own threads. onFailure covers only transport failures, so HTTP
        // error statuses arrive through onResponse and get cached like any other response.
        client.newCall(newRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.run(null, e)
            }

            override fun onResponse(call: Call, response: Response) {
                callback.run(response, null)
            }
        })
    }

    @Throws(IOException::class)
    private fun processHeadersFromResponse(response: Response) {
        // Every response header is passed to the cookie manager as a name-to-values map keyed by
        // the final request URL.
        cookieHandler.put(response.request.url.toUri(), response.headers.toMultimap())
    }
}
