/*
 * Keeps the set of downloaded editions and schedules each edition's asset download as unique
 * WorkManager work. It also frees storage once editions are no longer kept. download(identifier,
 * ...) records a last-read time, persists the identifier list to db and calls prefetch. The
 * delegate override download(urls, ...) registers per-URL callbacks in assetsToEdition and queues
 * the URLs on the Enqueuer, and didDownload later runs those callbacks. Progress is cached per
 * edition and broadcast locally from updateProgress. runGarbageCollection first drops editions
 * unopened for the auto-archive period, then collects the asset URLs of the remaining editions for
 * GarbageCollectionCallback.
 */
package com.altero.pugpigbolt.domain

import android.os.Bundle
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.altero.pugpig.util.Dictionary
import com.altero.pugpig.util.StringUtils
import com.altero.pugpig.util.UserDefaults
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppBroadcastReceiver
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.net.NewDownloader
import com.altero.pugpigbolt.util.IRunnableWith2
import com.altero.pugpigbolt.util.JSONUtils
import com.altero.pugpigbolt.util.TimeUtils
import com.altero.pugpigbolt.util.writeAtomically
import com.altero.pugpigbolt.work.FeedAssetsDownload
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.time.temporal.TemporalAmount
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

@Suppress("MemberVisibilityCanBePrivate", "SimpleRedundantLet")
class EditionLibrary(
        private val db: File,
        private val editionUserStateDB: File,
        val downloader: NewDownloader) : Enqueuer.Delegate, FeedAssetsDownload.Delegate {

    companion object {
        /**
         * Bundle keys that toBundle uses for the edition-update broadcast sent by updateProgress.
         */
        internal const val IdentifierKey = "editionId"
        internal const val DownloadingKey = "downloading"
        internal const val ProgressKey = "progress"
        internal const val DownloadErrorKey = "downloadError"

        /**
         * UserDefaults keys: the first holds the chosen archive period as a string, the second a
         * dictionary of last-read times keyed by edition identifier.
         */
        const val AUTO_ARCHIVE_PREFERENCE_KEY = "com.altero.pugpigbolt.domain.EditionLibrary.AUTO_ARCHIVE_PREFERENCE_KEY"
        const val LAST_READ_PREFERENCE_KEY = "com.altero.pugpigbolt.domain.EditionLibrary.LAST_READ_PREFERENCE_KEY"
    }

    /**
     * assetsToDownload defaults to 1, so a default instance reports progress 0/1 = 0.0 instead of
     * dividing by zero; 3 of 12 assets gives 0.25.
     */
    data class DownloadProgress(
            val isDownloading: Boolean = false,
            val assetsDownloaded: Int = 0,
            val assetsToDownload: Int = 1,
            val downloadError: String? = null
    ) {
        val progress: Double
            get() = assetsDownloaded.toDouble() / assetsToDownload

        /**
         * The bundle carries the computed fraction, not the raw counts, together with the
         * downloading flag and any error text.
         */
        fun toBundle(identifier: String) = Bundle().let {
            it.putString(IdentifierKey, identifier)
            it.putBoolean(DownloadingKey, isDownloading)
            it.putDouble(ProgressKey, progress)
            it.putString(DownloadErrorKey, downloadError)
            it
        }
    }

    /**
     * Both properties read their value from map under the property's name; every instance built in
     * this class puts both keys in.
     */
    data class EditionUserState(val map: Map<String, Any?>)  {
        val storyURL: String? by map
        val partition: String? by map
    }

    /**
     * These URLs are added to the kept set in every garbage collection, whatever editions exist.
     */
    var forceKeepList = emptySet<HttpUrl>()
    /**
     * Passing this as delegate routes finished URLs back to didDownload.
     */
    private val enqueuer = Enqueuer(8, downloader, delegate = this)
    /**
     * Loaded from editionUserStateDB on first access, and a missing file counts as an empty
     * object. Entries whose storyURL is empty or missing are skipped, and a missing partition
     * becomes an empty string through optString. Iterating over the synchronized map still needs
     * an explicit lock.
     */
    private val userStateMap: MutableMap<String, EditionUserState> by lazy {
        val result = Collections.synchronizedMap(mutableMapOf<String, EditionUserState>())
        val text = try {
            editionUserStateDB.readText()
        } catch (e: FileNotFoundException) {
            "{}"
        }
        JSONUtils.parse(text)?.let { json ->
            json.keys().forEach { key ->
                json.optJSONObject(key)?.let { userState ->
                    userState.optString("storyURL").also { storyUrl ->
                        if(storyUrl!!.isNotEmpty())
                            result[key] = EditionUserState(mapOf("storyURL" to storyUrl,
                                "partition" to userState.optString("partition")))
                    }
                }
            }
        }
        result
    }

    /**
     * Replaces any earlier state for the edition and rewrites the whole file on each call.
     */
    fun setEditionUserState(editionId: String, storyURL: String, partition: String) {
        userStateMap[editionId] = EditionUserState(mapOf("storyURL" to storyURL, "partition" to partition))
        writeUserStatetoDisk()
    }

    private fun writeUserStatetoDisk() {
        val json = JSONObject()
        // The lock is required because iterating a synchronizedMap is not covered by its per-call
        // locking.
        synchronized(userStateMap) { userStateMap.forEach { json.put(it.key, JSONObject(it.value.map)) } }
        editionUserStateDB.writeAtomically(json.toString().encodeToByteArray())
    }

    /**
     * Expects the stored value to be a list whose first element is a millisecond string; an empty
     * list, an unparsable string (parsed as 0) or 0 all give null.
     */
    private fun getLastReadDate(editionId: String): Date? {
        return (lastRead.objectForKey(editionId) as ArrayList<*>?)?.let { dateAsArray ->
            if (dateAsArray.size > 0) {
                StringUtils.longFromString(dateAsArray[0] as String, 0).let { milliseconds ->
                    if (milliseconds != 0L) {
                        Date(milliseconds)
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }
    }

    /**
     * Reads the dictionary, changes it and assigns it back, because only the setter saves and
     * synchronizes UserDefaults.
     */
    fun updateLastReadDate(editionId: String) {
        val lastRead = lastRead
        lastRead.setObject(java.lang.Long.toString(Date().time), editionId)
        this.lastRead = lastRead
    }

    private fun removeLastReadDate(editionId: String) {
        val lastRead = lastRead
        lastRead.removeObjectForKey(editionId)
        this.lastRead = lastRead
    }

    /**
     * The last-read time is set only when absent, so downloading an edition again does not restart
     * its auto-archive clock.
     */
    fun download(identifier: String, downloadMethod: DownloadMethod) {
        if (!lastRead.allKeys().contains(identifier)) {
            updateLastReadDate(identifier)
        }
        downloadedIdentifiers.add(identifier)
        writeToDisk()
        prefetch(identifier, downloadMethod)
    }

    /**
     * A sequential executor over the background pool, so delegate callbacks run one at a time in
     * submission order.
     */
    override val delegateExecutor: Executor = MoreExecutors.newSequentialExecutor(App.INSTANCE.backgroundExecutor)

    /**
     * merge appends rather than replaces. If editions A and B both request URL X, X maps to [(A,
     * cbA), (B, cbB)], and both callbacks run when X finishes.
     */
    override fun download(urls: Set<HttpUrl>, identifier: String, downloadMethod: DownloadMethod?, delegate: IRunnableWith2<HttpUrl, Throwable?>) {
        urls.forEach { url ->
            assetsToEdition.merge(url, listOf(identifier to delegate)) { oldValue, newValue ->
                oldValue + newValue
            }
        }
        enqueuer.addToQueue(urls, identifier, downloadMethod)
    }

    /**
     * Removing the entry before running the callbacks means every waiting edition is told once,
     * and a later request for the same URL registers afresh.
     */
    override fun didDownload(url: HttpUrl, error: Throwable?) {
        assetsToEdition.remove(url)?.let { editions ->
            for ((_, update) in editions) {
                update.run(url, error)
            }
        }
    }

    /**
     * For each URL, only this edition's callbacks receive a CancellationException and are dropped.
     * A URL goes to enqueuer.cancel only when no other edition still waits on it, so if X is
     * shared by A and B, cancelling A leaves X downloading for B.
     */
    override fun cancel(urls: Set<HttpUrl>, identifier: String) {
        val cancelledUrls = mutableSetOf<HttpUrl>()
        urls.forEach { url ->
            assetsToEdition.compute(url) { _, editions ->
                if (editions == null) return@compute null
                editions.fold(mutableListOf<Pair<String, IRunnableWith2<HttpUrl, Throwable?>>>(), { acc, edition ->
                    val (editId, update) = edition
                    when {
                        editId == identifier -> {
                            update.run(url, CancellationException())
                        }
                        else -> acc.add(edition)
                    }
                    acc
                }).run {
                    // Returning null from compute removes the map entry.
                    if (isEmpty()) {
                        cancelledUrls.add(url) // it would be nice to do a bulk cache request here
                        null
                    } else this
                }
            }
        }
        enqueuer.cancel(cancelledUrls)
    }

    /**
     * Maps each pending asset URL to the editions waiting on it and their completion callbacks.
     */
    private val assetsToEdition = ConcurrentHashMap<HttpUrl, List<Pair<String, IRunnableWith2<HttpUrl, Throwable?>>>>()

    /**
     * Persisted to db in insertion order; this set decides which editions progress and garbage
     * collection treat as downloaded.
     */
    val downloadedIdentifiers = Collections.synchronizedSet(LinkedHashSet<String>())
    /**
     * Changed only by updateProgress, according to the isDownloading flag it receives.
     */
    private val downloadingIdentifiers = Collections.synchronizedSet(LinkedHashSet<String>())
    private val cachedProgress = Collections.synchronizedMap(LinkedHashMap<String, DownloadProgress>())

    /**
     * A stored value that fails to parse, or is not among the configured options, falls back to
     * the configured default option.
     */
    var autoArchivePeriod: TemporalAmount
        get() {
            val defaults = UserDefaults()
            val autoArchivePrefs = defaults.stringForKey(AUTO_ARCHIVE_PREFERENCE_KEY)

            var autoArchiveDuration: TemporalAmount? = TimeUtils.temporalAmountFromString(autoArchivePrefs)
            if (autoArchiveDuration == null || !App.getConfig().autoArchive.options.contains(autoArchiveDuration)) {
                autoArchiveDuration = App.getConfig().autoArchive.defaultOption
            }

            return autoArchiveDuration
        }
        set(value) {
            val defaults = UserDefaults()
            defaults.setObject(value.toString(), AUTO_ARCHIVE_PREFERENCE_KEY)
            defaults.synchronize()
        }

    /**
     * Returns an empty Dictionary when nothing is stored yet.
     */
    private var lastRead: Dictionary
        get() = UserDefaults().dictionaryForKey(LAST_READ_PREFERENCE_KEY) ?: Dictionary()
        set(value) {
            val defaults = UserDefaults()
            defaults.setObject(value, LAST_READ_PREFERENCE_KEY)
            defaults.synchronize()
        }

    val editionUserState: Map<String, EditionUserState> get() = userStateMap

    /**
     * Init blocks run in declaration order after the property initializers above them, so enqueuer
     * and downloadedIdentifiers already exist here.
     */
    init {
        enqueuer.start()
    }

    init {
        try {
            var dbAsArray : JSONArray
            // Fills downloadedIdentifiers from the JSON array in db; a missing file leaves the set
            // empty.
            dbAsArray = JSONUtils.parseArray(db.readText())
            for (i in 0 until dbAsArray.length()) {
                dbAsArray.optString(i)?.let { downloadedIdentifiers.add(it) }
            }
        } catch (ex: FileNotFoundException) {
            // not an error, just first run
        }
    }

    /**
     * Returns early if this edition is already marked as downloading.
     */
    fun prefetch(identifier: String, downloadMethod: DownloadMethod) {
        synchronized(downloadingIdentifiers) {
            if (downloadingIdentifiers.contains(identifier)) {
                return
            }
        }

        val work = OneTimeWorkRequest.Builder(FeedAssetsDownload::class.java)
                .setInputData(FeedAssetsDownload.inputData(identifier, downloadMethod))
        // User-started downloads request expedited work, and run as normal work when the expedited
        // quota is used up.
        if (downloadMethod == DownloadMethod.User) {
            work.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }
        // KEEP leaves any existing work with this unique name untouched, so repeated calls do not
        // start a second download of the same edition.
        WorkManager.getInstance(App.getContext()).enqueueUniqueWork("BoltDownload-$identifier", ExistingWorkPolicy.KEEP, work.build())
    }

    fun cancelEditionDownload(identifier: String) {
        App.getLog().i("Cancelling edition download '%s'.", identifier)
        App.getAnalytics().trackEditionDownloadCancelled(identifier)
        cancelDownload(identifier)
    }

    /**
     * Removing the last-read entry takes the edition out of the auto-archive scan. The work name
     * must match the one used in prefetch, and the identifier stays in downloadedIdentifiers.
     */
    fun cancelDownload(identifier: String) {
        removeLastReadDate(identifier)
        WorkManager.getInstance(App.getContext()).cancelUniqueWork("BoltDownload-$identifier")
    }

    /**
     * A cached value is returned first. Otherwise, for an edition that is downloading or
     * downloaded, the feed's assets are fetched with a blocking get() and checked against the
     * cache: 9 of 12 cached gives 0.75. That result is cached, and any failure gives progress 0
     * with the current downloading flag.
     */
    fun progress(identifier: String): DownloadProgress {
        val isDownloading = downloadingIdentifiers.contains(identifier)

        return cachedProgress[identifier] ?: try {
            val progress = if (isDownloading || downloadedIdentifiers.contains(identifier)) {
                val assets = assetsFor(identifier).get()

                (if (assets.isNullOrEmpty())
                    DownloadProgress(isDownloading)
                else
                    DownloadProgress(isDownloading, assets.count { downloader.cache.isInCache(it) }, assets.size))
                    .also { cachedProgress[identifier] = it }
            } else {
                DownloadProgress()
            }
            progress
        } catch (e: Throwable) {
            DownloadProgress(isDownloading)
        }
    }

    /**
     * Stores the progress, keeps downloadingIdentifiers in step with isDownloading, and broadcasts
     * the change locally.
     */
    internal fun updateProgress(identifier: String, progress: DownloadProgress) {
        cachedProgress[identifier] = progress

        if (progress.isDownloading) {
            downloadingIdentifiers.add(identifier)
        } else {
            downloadingIdentifiers.remove(identifier)
        }

        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()), AppBroadcastReceiver.Action.EditionUpdate, progress.toBundle(identifier))
    }

    fun assetsFor(identifier: String): ListenableFuture<Set<HttpUrl>> {
        return Futures.transform(assetsAnd304For(identifier), { it.first }, MoreExecutors.directExecutor())
    }

    /**
     * The future fails on a fetch error, an EMPTY response or an unsuccessful one. On success it
     * holds the feed's own URL plus every story's prefetch URL that parses, with unparsable ones
     * skipped. The Boolean is true when the feed reports no change.
     */
    fun assetsAnd304For(identifier: String): ListenableFuture<Pair<Set<HttpUrl>, Boolean>> {
        return CallbackToFutureAdapter.getFuture { completer ->
            StoriesFeed.fetch(identifier) { storiesFeedResponse ->
                if (storiesFeedResponse.error != null) {
                    completer.setException(storiesFeedResponse.error!!)
                    return@fetch
                }

                if (storiesFeedResponse == StoriesFeed.Response.EMPTY) {
                    completer.setException(Exception("no feed found"))
                    return@fetch
                }
                if (!storiesFeedResponse.isSuccessful) {
                    completer.setException(Exception("storiesFeedResponse not successful"))
                    return@fetch
                }

                val urls = mutableSetOf<HttpUrl>()
                storiesFeedResponse.url?.let { urls.add(it) }
                val storyIterator = storiesFeedResponse.storyList

                while (storyIterator.hasNext()) {
                    storyIterator.next().prefetchURLs.forEach { url ->
                        url.toHttpUrlOrNull()?.let { urls.add(it) }
                    }
                }
                completer.set(urls to !storiesFeedResponse.hasChanged())
            }
        }
    }

    /**
     * Forgets the editions and their reading state without cancelling work or deleting files, so
     * the next garbage collection no longer keeps their assets.
     */
    fun markAllowForGarbageCollection(identifiers: Collection<String>) {
        downloadedIdentifiers.removeAll(identifiers)
        writeToDisk()
        identifiers.forEach { userStateMap.remove(it) }
        writeUserStatetoDisk()
    }

    /**
     * Cancels work first, then forgets and persists. It then deletes the edition's feed cache
     * file, broadcasts zero progress, and collects garbage.
     */
    fun undownload(identifier: String) {
        App.getLog().i("Removing edition '%s'.", identifier)
        App.getAnalytics().trackEditionDeleted(identifier)

        cancelDownload(identifier)
        downloadedIdentifiers.remove(identifier)
        writeToDisk()
        userStateMap.remove(identifier)
        writeUserStatetoDisk()
        deleteAtom(identifier)
        updateProgress(identifier, DownloadProgress())
        runGarbageCollection()
    }

    fun undownloadAll() {
        App.getLog().i("Removing all editions.")
        App.getAnalytics().trackDeleteAllEditions()

        // Each set is locked while it is iterated. cancelDownload and updateProgress do not modify
        // the set being iterated in these loops.
        synchronized(downloadingIdentifiers) { downloadingIdentifiers.forEach { cancelDownload(it) } }
        synchronized(downloadedIdentifiers) {
            downloadedIdentifiers.forEach {
                deleteAtom(it)
                updateProgress(it, DownloadProgress())
            }
        }

        downloadedIdentifiers.clear()
        writeToDisk()
        userStateMap.clear()
        writeUserStatetoDisk()

        runGarbageCollection()
    }

    /**
     * Deletes the cached file of the edition's catalog feed URL; an unparsable URL is skipped, and
     * IO or security errors are ignored.
     */
    private fun deleteAtom(identifier: String) {
        App.getCatalogFeed().getFeedByFeedIdSynchronously(identifier)?.url?.let { url ->
            val originBackend = url.toHttpUrlOrNull()
            if (originBackend != null) {
                try {
                    App.getDownloader().cache.cacheFileFor(originBackend)?.delete()
                } catch (ignore: IOException) {
                } catch (ignore: SecurityException) {
                }
            }
        }
    }

    private fun writeToDisk() {
        val dbCopyAsArray = JSONArray()
        // Copies under the lock, then writes the snapshot as a JSON array outside it.
        synchronized(downloadedIdentifiers) { downloadedIdentifiers.forEach { dbCopyAsArray.put(it) } }
        db.writeAtomically(dbCopyAsArray.toString().encodeToByteArray())
    }

    /**
     * Everything runs on the background executor. Archiving runs only when the period is positive,
     * and an edition without a readable last-read date is never archived. Archived editions are
     * cancelled, forgotten and shown as zero progress, and the user state file is written once at
     * the end.
     */
    fun runGarbageCollection() {
        App.INSTANCE.backgroundExecutor.execute(Runnable {

            if (TimeUtils.isPositive(autoArchivePeriod)) {
                var userStateChanged = false
                lastRead.map.keys.forEach { editionUUID ->
                    val lastRead = getLastReadDate(editionUUID)
                    if (lastRead != null && TimeUtils.hasElapsedAmountSinceInstant(autoArchivePeriod, lastRead!!.toInstant())) {
                        App.getLog().i("Edition '%s' hasn't been opened for %s; scheduling deletion.", editionUUID, autoArchivePeriod.toString())
                        cancelDownload(editionUUID)
                        downloadedIdentifiers.remove(editionUUID)
                        writeToDisk()
                        userStateMap.remove(editionUUID)
                        userStateChanged = true
                        updateProgress(editionUUID, DownloadProgress())

                        App.getAnalytics().trackEditionAutoArchived(editionUUID)
                    }
                }
                if(userStateChanged) writeUserStatetoDisk()
            }

            // The snapshot fixes the order, so each index in the future list maps back to its
            // identifier for the log line below.
            val identifiers = synchronized(downloadedIdentifiers) { downloadedIdentifiers.toList() }
            val assetFutures = mutableListOf<ListenableFuture<Set<HttpUrl>>>()
            identifiers.forEach { identifier ->
                assetFutures.add(assetsFor(identifier))
            }
            // successfulAsList gives null for a failed feed instead of failing as a whole, so
            // editions whose feeds can't be fetched contribute no kept URLs.
            val allAssets = Futures.successfulAsList(assetFutures)
            val keptUrls = Futures.transformAsync(allAssets, { list ->
                val keep = mutableSetOf<HttpUrl>()

                keep.addAll(forceKeepList)
                list?.forEachIndexed { index, urls ->
                    if(urls != null)
                        keep.addAll(urls) // urls is null if its feed couldn't be fetched
                    else
                        App.getLog().i("GC will clear not found %s", identifiers[index])
                }
                Futures.immediateFuture(keep)
            }, MoreExecutors.directExecutor())

            // The kept set, forceKeepList included, goes to GarbageCollectionCallback on the
            // background executor.
            Futures.addCallback(keptUrls, GarbageCollectionCallback(this), App.INSTANCE.backgroundExecutor)
        })
    }
}
