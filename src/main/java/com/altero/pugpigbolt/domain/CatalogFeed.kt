/*
 * Downloads a catalog JSON feed as soon as the object is built, turns it into a list of feed
 * references and publishes the result as LiveData. Each download result goes through handleUpdate
 * under updateLock. handleUpdate skips 304s and unchanged bodies and builds a success or failure,
 * and setState posts that to the main thread, where both synchronousState and the LiveData are
 * written. If a download fails with UnknownHostException, awaitValidatedConnection waits briefly
 * for a validated network and then retries through update. The lookup methods attach observers
 * that remove themselves after the first value, and a suspend variant wraps the callback form.
 */
package com.altero.pugpigbolt.domain

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.altero.pugpig.util.URLUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.CachePolicy
import com.altero.pugpigbolt.net.NewDownloader
import com.altero.pugpigbolt.util.HttpUtils
import com.altero.pugpigbolt.util.IRunnableWith
import com.altero.pugpigbolt.util.JSONUtils
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response
import org.json.JSONObject

/**
 * Fetches the list of feeds available in the catalog
 */
class CatalogFeed(val feedUrl: HttpUrl, private val downloader: NewDownloader) {
    /**
     * Backing LiveData. It is written only inside setState's main-thread post, because LiveData's
     * value setter must run on the main thread.
     */
    private val _state = MutableLiveData<FeedResult>()

    // This class guarantees thread safety via this Handler's posts
    val state : LiveData<FeedResult>
        get() = _state

    /**
     * Serialises handling of responses from every download callback, so that the hash check and
     * state derivation of two responses never interleave.
     */
    private val updateLock = ReentrantLock()

    /**
     * The !! throws if okhttp cannot parse the URL as an http or https URL.
     */
    constructor(feedUrl: URL, downloader: NewDownloader) : this(feedUrl.toHttpUrlOrNull()!!, downloader)

    /**
     * Written only on the main thread in setState, but read from download callbacks. While a
     * setState post is still queued, it can hold the previous result.
     */
    var synchronousState: FeedResult? = null
    /**
     * Hash of the last body that produced a state. Before any success, synchronousState is not a
     * FeedSuccess, so the unchanged-body shortcut cannot apply.
     */
    private var responseHash = 0

    init {
        App.getLog().d("CatalogFeed starting")

        // Two callbacks are handled: callback for the main result, and asyncRevalidationCallback
        // for a later revalidation of the same URL.
        downloader.download(
            url = feedUrl,
            cachePolicy = CachePolicy.STALE_WHILE_REVALIDATE,
            callback = { response: Response?, throwable: Exception? ->
                // Special case: main download's failing because there's no internet.
                if (response == null && throwable is UnknownHostException) {
                    val timeout = 2_000L
                    App.getLog().w("CatalogFeed: nothing available on startup and no network; awaiting connection for ${timeout}ms")
                    // On timeout, a failure is published. If a validated network appears, update
                    // issues a fresh download, whose callback takes over.
                    awaitValidatedConnection(timeoutMs = timeout) { isConnected ->
                        if (!isConnected) {
                            App.getLog().w("CatalogFeed: unavailable; can't connect to network")

                            // Taken so that this failure is ordered with responses handled by
                            // other callbacks.
                            updateLock.withLock {
                                setState(FeedFailure(FeedFailure.Type.RESPONSE_FAILED, responseMessage = throwable.localizedMessage))
                            }
                        } else {
                            App.getLog().d("CatalogFeed: retrying...")
                            update()
                        }
                    }
                } else {
                    updateLock.withLock {
                        // Called inside the lock before any state is derived, so concurrent
                        // handlers queue behind it.
                        App.awaitReady()
                        if (response != null) {
                            handleUpdate(response)
                        } else {
                            // The throwable may also be null here, in which case the failure
                            // carries a null message.
                            setState(FeedFailure(FeedFailure.Type.RESPONSE_FAILED, responseMessage = throwable?.localizedMessage))
                        }
                    }
                }
            },
            asyncRevalidationCallback = { response: Response?, throwable: Exception? ->
                updateLock.withLock {
                    // A response is handled even when a throwable is also present; the throwable
                    // is then treated separately below.
                    App.awaitReady()
                    if (response != null) {
                        handleUpdate(response)
                    }
                }
                if (throwable != null) {
                    // Special case: the update's failing because there's no internet.
                    if (throwable is UnknownHostException) {
                        val timeout = 2_000L
                        App.getLog().w("CatalogFeed: Asynch update awaiting connection for ${timeout}ms")
                        // Unlike the startup path, a timeout here sets no failure, so whatever
                        // state is already shown stays.
                        awaitValidatedConnection(timeoutMs = timeout) { isConnected ->
                            if (!isConnected) {
                                App.getLog().w("CatalogFeed: Async uppdate unavailable; can't connect to network")
                            } else {
                                App.getLog().d("CatalogFeed: Async update retrying...")
                                update()
                            }
                        }
                    } else {
                        // Failures in asyncRevalidationCallback are only logged and never set a failure
                        // state, so an earlier result stays visible.
                        App.getLog().w("CatalogFeed: Async update failed %s", throwable.localizedMessage)
                    }
                }
            }
        )
    }

    /**
     * Downloads again without passing a cache policy. On a download error, an existing success is
     * kept. For example, a success followed by an offline failure leaves the success visible,
     * while a null or failure state becomes RESPONSE_FAILED.
     */
    fun update() {
        downloader.download(
            url = feedUrl,
            callback = { response: Response?, throwable: Exception? ->
                updateLock.withLock {
                    App.awaitReady()
                    if (response != null) {
                        handleUpdate(response)
                    } else if (throwable != null) {
                        App.getLog().w("CatalogFeed: Failed to update %s", throwable.localizedMessage)
                        // This snapshot may lag a setState that is posted but not yet run.
                        val currentState = synchronousState
                        if (currentState !is FeedSuccess) {
                            setState(FeedFailure(FeedFailure.Type.RESPONSE_FAILED, responseMessage = throwable.localizedMessage))
                        }
                    }
                }
            }
        )
    }

    private fun handleUpdate(response: Response) {
        // 304 means the cached body is still current, so the state is left as it is and only the
        // response is closed.
        if (response.code == 304) {
            App.getLog().d("CatalogFeed got 304")
            response.close()
            return
        }

        if (!response.isSuccessful) {
            // An empty reason phrase falls back to the text derived from the status code, so a 503
            // with no message still gets a readable message.
            val message = response.message.ifEmpty { HttpUtils.httpStatusFromCode(response.code) }
            setState(FeedFailure(FeedFailure.Type.RESPONSE_UNSUCCESSFUL, responseCode = response.code, responseMessage = message))
            response.close()
            return
        }

        // Compare hashes to see if anything has changed.
        val responseBodyString = response.body.string()
        response.close()
        // The shortcut needs both a current success and a matching hash. A failure followed by an
        // identical body is still parsed again.
        if (synchronousState is FeedSuccess && responseBodyString.hashCode() == responseHash) {
            App.getLog().d("CatalogFeed unchanged")
            return
        }

        // What's the new state we intend to set?
        // Note: The following lines should cause no side effects. Hunting down mutations when
        //       observing from multiple threads etc. is pain.
        val noFeedsFailure = FeedFailure(FeedFailure.Type.NO_FEEDS)
        val newState: FeedResult
        // The hash is stored before parsing, so a later identical body is compared against this
        // one.
        responseHash = responseBodyString.hashCode()
        val json = JSONUtils.parse(responseBodyString)
        // The request URL is passed along with the parsed JSON, so feed references are built with
        // the URL the body actually came from.
        val feeds = FeedReference.feedsFromJSON(URLUtils.URLWithString(response.request.url.toString()), json)
        val meta = json.optJSONObject("metadata")

        // A null or empty feed list becomes a NO_FEEDS failure. Missing metadata becomes an empty
        // object rather than null.
        newState = if (!feeds.isNullOrEmpty()) FeedSuccess(feeds, meta ?: JSONObject()) else noFeedsFailure

        setState(newState)
    }

    /**
     * Posting keeps all state writes on the main thread, in posting order. Auth refresh and
     * settings reordering run after every state, including the repeats sent by forceRefresh.
     */
    private fun setState(state: FeedResult) {
        Handler(Looper.getMainLooper()).post {
            synchronousState = state
            _state.value = state
            App.getAuth().storeRefreshProducts()
            FeedReference.refreshSettingsFeedOrder()

            App.getLog().d("CatalogFeed set has changed to %s", synchronousState.toString())
        }
    }

    fun forceRefresh() {
        // Setting the value to itself triggers a faux listener update.
        _state.value?.let {
            // Reposting the current value makes observers receive onChanged again and reruns
            // setState's side effects. Nothing happens if no value has been set yet.
            setState(it)
        }
    }

    /**
     * A null id completes immediately with null. Otherwise completion runs on the main thread,
     * either with the current value or with the first value to arrive.
     */
    fun getFeedByFeedId(feedId: String?, onCompletion: IRunnableWith<FeedReference?>) {
        if (feedId == null) {
            onCompletion.run(null)
            return
        }

        // An observer object is needed so that it can be passed to removeObserver later.
        val observer = object : Observer<FeedResult> {
            override fun onChanged(value: FeedResult) {
                value.fold(onSuccess = {
                    val result = it.filter { feedReference -> feedReference.identifier == feedId }
                    if (result.isNotEmpty()) {
                        // If several feeds share the identifier, the first match is returned.
                        onCompletion.run(result[0])
                    } else {
                        onCompletion.run(null)
                    }
                    state.removeObserver(this)
                }, onFailure = {
                    onCompletion.run(null)
                    state.removeObserver(this)
                })
            }
        }

        // observeForever must be called on the main thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                state.observeForever(observer)
            }
        } else {
            state.observeForever(observer)
        }
    }

    /**
     * Does not wait. Returns null when no state exists yet, when the state is a failure, or when
     * no feed matches.
     */
    fun getFeedByFeedIdSynchronously(feedId: String): FeedReference? =
        synchronousState?.filteredById(feedId)?.fold(onSuccess = {
            if (it.isNotEmpty()) it[0] else null
        }, onFailure = { null })

    /**
     * A null group completes at once with an empty list. A failure result also yields an empty
     * list.
     */
    private fun getFilteredAuthorisedOrderedFeedsForGroup(groupName: String?, onCompletion: IRunnableWith<List<FeedReference>>) {
        if (groupName == null) {
            onCompletion.run(emptyList())
            return
        }

        // An observer object is needed so that it can be passed to removeObserver later.
        val observer = object : Observer<FeedResult> {
            override fun onChanged(value: FeedResult) {
                value.filteredByAuthorisedOrderedFeedsForGroup(groupName).fold(
                    onSuccess = {
                        onCompletion.run(it)
                        state.removeObserver(this)
                    },
                    onFailure = {
                        onCompletion.run(emptyList())
                        state.removeObserver(this)
                    }
                )
            }
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                state.observeForever(observer)
            }
        } else {
            state.observeForever(observer)
        }
    }

    /**
     * Resumes once, on the main thread. If the state never receives a value, the coroutine stays
     * suspended.
     */
    suspend fun getFilteredAuthorisedOrderedFeedsForGroup(groupName: String?): List<FeedReference> = suspendCoroutine {
        getFilteredAuthorisedOrderedFeedsForGroup(groupName, IRunnableWith { feeds -> it.resume(feeds) })
    }

    /**
     * Wait for a network connection that’s capable of general Internet access and that’s validated. The first time such
     * a connection is available, or if there’s no such connection within given timeout, onComplete is sent the result.
     * @param timeoutMs timeout in milliseconds
     * @param onComplete callback that’ll be called either when the first validated connection is available, or no such
     *   connection was available within the given time.
     */
    private fun awaitValidatedConnection(timeoutMs: Long, onComplete: (Boolean) -> Unit) {
        // Fast path: if the active network is already validated, onComplete runs synchronously on
        // the caller's thread.
        val connectivityManager = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (activeNetwork?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false) {
            onComplete(true)
            return
        }

        // The request only asks for INTERNET; validation is checked in onCapabilitiesChanged,
        // which can fire several times per network.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        val handler = Handler(Looper.getMainLooper())
        // lateinit because the network callback refers to the timeout runnable before that
        // runnable is built.
        lateinit var timeoutRunnable: Runnable
        // Guarded by request: only the first of the network callback and the timeout reports a result.
        var triggered = false
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return
                }
                synchronized(request) {
                    if (!triggered) {
                        triggered = true
                        handler.removeCallbacks(timeoutRunnable)
                        connectivityManager.unregisterNetworkCallback(this)
                        // Runs onComplete on the background executor rather than on the
                        // connectivity callback's thread.
                        App.INSTANCE.backgroundExecutor.execute { onComplete(true) }
                    }
                }
            }
        }
        // Set after the network callback is created, since it unregisters that callback:
        timeoutRunnable = Runnable {
            synchronized(request) {
                if (!triggered) {
                    triggered = true
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                    App.INSTANCE.backgroundExecutor.execute { onComplete(false) }
                }
            }
        }

        // Registering before the timeout is posted means the callback can fire first. The
        // triggered check below then stops a timeout from being scheduled after success.
        connectivityManager.registerNetworkCallback(request, networkCallback)
        synchronized(request) {
            if (!triggered) {
                handler.postDelayed(timeoutRunnable, timeoutMs)
            }
        }
    }
}
