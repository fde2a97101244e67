/*
 * Runs a single background thread that takes queued URLs and starts their downloads, with at most
 * `capacity` downloads in flight at once. `addToQueue` and `cancel` change the shared queue and
 * initiator map under the same lock that the loop waits on. Each completion callback frees a slot
 * and reports the result to the delegate. Nothing is dequeued until the thread is started.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpig.util.ConditionLock
import com.altero.pugpig.util.DomainError
import com.altero.pugpigbolt.net.CachePolicy
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.net.NewDownloader
import com.altero.pugpigbolt.net.Timeout
import com.altero.pugpigbolt.util.HttpUtils
import java.util.concurrent.Semaphore
import kotlin.concurrent.withLock
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.internal.closeQuietly

class Enqueuer(capacity: Int, private val downloader: NewDownloader, private val delegate: Delegate) : Thread("com.altero.editionlibrary.enqueuer") {
    /**
     * Each permit is one running download; it is taken before dequeuing and returned only in the
     * completion callback.
     */
    private val semaphore = Semaphore(capacity)
    private val conditionVariable = ConditionLock()

    /**
     * Being a set, duplicates collapse; `first()` follows insertion order.
     */
    private val queue = mutableSetOf<HttpUrl>()
    /**
     * The first initiator recorded wins, because of `putIfAbsent`; the entry is dropped on dequeue
     * or cancel.
     */
    private val initiators = mutableMapOf<HttpUrl, Pair<String, DownloadMethod?>>()
    /**
     * URLs whose download has started but not finished; `addToQueue` will not requeue these.
     */
    private val inflightTasks = mutableSetOf<HttpUrl>()

    override fun run() {

        while (true) {
            // The permit is taken before the lock, so when every slot is busy the loop blocks here
            // and `addToQueue` can still get the lock.
            semaphore.acquire()

            conditionVariable.lock()
            try {
                // A loop rather than an `if` guards against spurious wakeups; `await` releases the
                // lock while waiting.
                while (queue.size == 0) {
                    conditionVariable.await()
                }

                val url = queue.first()
                queue.remove(url)
                inflightTasks.add(url)

                // Tag the request with whatever queued it
                val headers = Headers.Builder()
                initiators.remove(url)?.let {
                    headers["x-pugpig-download-feed-initiator"] = it.first
                    if (it.second != null) {
                        headers["x-pugpig-download-initiator"] = it.second!!.name
                    }
                }

                downloader.download(
                    url,
                    headers.build(),
                    CachePolicy.HTTP_STANDARD,
                    Timeout.distantFuture,
                    { response, throwable ->
                        var error = throwable
                        // A status of 400 or above becomes a `DomainError`, so a 404 is reported
                        // as an error but a 304 is not.
                        if (error == null && response != null && response.code >= 400) {
                            error = DomainError(
                                "HTTP",
                                response.code,
                                HttpUtils.httpStatusFromCode(response.code),
                                null
                            )
                        }
                        response?.closeQuietly()

                        // The callback may run off this thread, so in-flight removal must hold the
                        // lock.
                        conditionVariable.withLock {
                            inflightTasks.remove(url)
                        }

                        semaphore.release()
                        delegate.didDownload(url, error)
                    }
                )
            } finally {
                conditionVariable.unlock()
            }
        }
    }

    fun addToQueue(urls: Set<HttpUrl>, identifier: String, downloadMethod: DownloadMethod?) {
        conditionVariable.withLock {
            for (url in urls) {
                // The initiator is still recorded for an in-flight URL even though the URL is not
                // queued.
                if (!inflightTasks.contains(url)) {
                    queue.add(url)
                }
                initiators.putIfAbsent(url, Pair(identifier, downloadMethod))
            }

            // This wakes the run loop if it is waiting on an empty queue.
            conditionVariable.signal()
        }
    }
    /**
     * Only queued URLs are removed; downloads already in flight finish and still call
     * `didDownload`.
     */
    fun cancel(urls: Set<HttpUrl>) {
        conditionVariable.withLock {
            for (url in urls) {
                queue.remove(url)
                initiators.remove(url)
            }
        }
    }

    interface Delegate {
        fun didDownload(url: HttpUrl, error: Throwable?)
    }
}
