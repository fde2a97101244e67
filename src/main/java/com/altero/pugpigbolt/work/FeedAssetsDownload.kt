/*
 * Runs one WorkManager job that downloads every asset of the edition named in its input data,
 * reporting progress to App.getEditionLibrary() and results to analytics. startWork asks the library
 * for the edition's asset URLs, ends early as unchanged when there is nothing to fetch, and
 * otherwise hands the set to the library's download call. One callback arrives per URL, and the
 * last one completes the job's future. A final callback logs the outcome, closes the DownloadTrace
 * timing opened at the start, and sends completed or failed analytics. Schedulers build the input
 * with inputData, and getForegroundInfoAsync supplies the notification used when the job runs in
 * the foreground.
 */
package com.altero.pugpigbolt.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.domain.EditionLibrary
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.net.DownloadTrace
import com.altero.pugpigbolt.util.IRunnableWith2
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import okhttp3.HttpUrl

class FeedAssetsDownload(val context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {

    /**
     * Describes download, cancel and an executor with the same shapes as the members startWork
     * calls on App.getEditionLibrary(): progress callbacks run on that executor, and cancellation is
     * routed through cancel with the same URL set and id.
     */
    interface Delegate {
        /**
         * The delegate is invoked once per URL with a null Throwable on success or the error on
         * failure; startWork counts these calls to know when the job is done.
         */
        fun download(
            assetUrls: Set<HttpUrl>,
            id: String,
            downloadMethod: DownloadMethod?,
            delegate: IRunnableWith2<HttpUrl, Throwable?>
        )

        fun cancel(assetUrls: Set<HttpUrl>, id: String)
        val delegateExecutor: Executor
    }

    companion object {
        private const val ID = "com.altero.pugpigbolt.work.FeedAssetsDownload.ID"
        private const val DOWNLOAD_METHOD =
            "com.altero.pugpigbolt.work.FeedAssetsDownload.DOWNLOAD_METHOD"
        private const val ANALYTICS_CATEGORY =
            "com.altero.pugpigbolt.work.FeedAssetsDownload.ANALYTICS_CATEGORY"

        /**
         * Builds the input that the constructor reads back, so the keys here must match the ones
         * read there.
         */
        fun inputData(identifier: String, downloadMethod: DownloadMethod): Data {
            val builder = Data.Builder()
            builder.putString(ID, identifier)
            builder.putString(DOWNLOAD_METHOD, downloadMethod.name)
            builder.putString(
                ANALYTICS_CATEGORY,
                if (setOf(DownloadMethod.Heuristic, DownloadMethod.Push).contains(downloadMethod)) "/Internal" else App.getAnalytics().screenCategory()
            )
            return builder.build()
        }
    }

    private val LOG_TAG = "BoltWorker ${this::class.java.simpleName}"
    /**
     * The id is required: a job built without inputData throws here when WorkManager constructs
     * the worker.
     */
    private val identifier = workerParams.inputData.getString(ID)!!
    /**
     * A missing or unrecognised name makes valueOf throw, giving null; a null method still
     * downloads but skips every analytics call below.
     */
    private val downloadMethod = try {
        DownloadMethod.valueOf(workerParams.inputData.getString(DOWNLOAD_METHOD) ?: "")
    } catch (e: Exception) {
        null
    }

    /**
     * Set just before trackDownloadStarted so that onFailure sends a start event only if none was
     * sent yet, keeping start and failure events paired.
     */
    private var hasTrackedStarted = false
    private val analyticsCategory = workerParams.inputData.getString(ANALYTICS_CATEGORY) ?: ""

    override fun startWork(): ListenableFuture<Result> {
        App.getEditionLibrary().updateProgress(identifier, EditionLibrary.DownloadProgress(true))
        App.getLog().v("$LOG_TAG started for '$identifier' from ${downloadMethod?.name ?: "unknown method"}.")
        // These locals are captured and shared by the transform, the per-asset callbacks and the
        // final FutureCallback, which all read them after the transform has set them.
        var originalCount = 0
        var capturedError: Throwable? = null
        // the asset URLs, paired with whether URLs that are already cached still need filtering out
        DownloadTrace.startDownload(identifier, downloadMethod)
        val future = Futures.transformAsync(App.getEditionLibrary().assetsAnd304For(identifier), {

            val (assetsSet, urlsNeed304sFiltered) = it
            originalCount = assetsSet.size

            // early exit completing as Result.success if there's nothing to download
            if (assetsSet.isNotEmpty() && (!urlsNeed304sFiltered || !assetsSet.all {
                    // nothing to download when every URL is already cached
                    App.getEditionLibrary().downloader.cache.isInCache(it)
                })
            ) {

                if (downloadMethod != null) {
                    hasTrackedStarted = true
                    App.getAnalytics().trackDownloadStarted(identifier, downloadMethod, analyticsCategory)
                }
                // The returned future stays pending until the last asset callback calls
                // completer.set, so transformAsync's result resolves only when every URL has
                // reported.
                return@transformAsync CallbackToFutureAdapter.getFuture<Result> { completer ->
                    var remaining = assetsSet.size
                    val total = assetsSet.size
                    var failedCount = 0
                    var lastTime = 0L

                    fun assetCompleted(url: HttpUrl, throwable: Throwable?) {
                        var output: EditionLibrary.DownloadProgress? = null
                        // The lambdas here have no receiver of their own, so this is the worker
                        // instance; locking on it keeps the counters consistent when callbacks for
                        // different URLs overlap.
                        synchronized(this) {
                            remaining--
                            var shouldUpdateProgress = false
                            throwable?.let {
                                // Only the first error is kept; it forces a progress update and
                                // later decides the job result.
                                if (capturedError == null) {
                                    capturedError = it
                                    shouldUpdateProgress = true
                                }
                                failedCount++
                            }
                            // The final callback completes the job; with errors, the result
                            // depends on downloadWorkResult.
                            if (remaining == 0) {
                                completer.set(downloadWorkResult(capturedError))
                                shouldUpdateProgress = true
                            }

                            val curTime = System.currentTimeMillis()
                            // Progress is throttled to one update per 100 ms unless the first
                            // error or the final callback forced one, so a burst of small assets
                            // does not flood the main thread.
                            if (curTime - lastTime > 100) {
                                lastTime = curTime
                                shouldUpdateProgress = true
                            }
                            if (shouldUpdateProgress) {
                                val isRunning = !isStopped && remaining > 0
                                // Example: total 10, seven still remaining and one failure gives
                                // 10 - 7 - 1 = 2 downloaded.
                                val downloadedCt = total - remaining - failedCount
                                // A cancellation is not shown to the user as an error message.
                                val errorDesc = if (capturedError is CancellationException) null else capturedError?.localizedMessage
                                output = EditionLibrary.DownloadProgress(
                                    isRunning,
                                    downloadedCt,
                                    total,
                                    errorDesc
                                )
                            }
                        }
                        output?.let {
                            // Progress updates are posted to the main thread; the DownloadProgress
                            // value is built under the lock but delivered outside it.
                            Handler(Looper.getMainLooper()).post {
                                App.getEditionLibrary().updateProgress(identifier, it)
                            }
                        }
                    }

                    App.getEditionLibrary().download(assetsSet, identifier, downloadMethod, IRunnableWith2(::assetCompleted))

                    // If WorkManager stops the job, the pending downloads for this set are
                    // cancelled and an empty progress is posted to clear the display.
                    completer.addCancellationListener({
                        App.getEditionLibrary().cancel(assetsSet, identifier)
                        Handler(Looper.getMainLooper()).post {
                            App.getEditionLibrary().updateProgress(
                                identifier,
                                EditionLibrary.DownloadProgress()
                            )
                        }
                    }, App.getEditionLibrary().delegateExecutor)
                }
            }

            // Reached only when nothing was downloaded: progress reports not running, with a
            // downloaded count of one when the cache check ran and zero otherwise.
            Handler(Looper.getMainLooper()).post {
                App.getEditionLibrary().updateProgress(
                    identifier,
                    EditionLibrary.DownloadProgress(false, if(urlsNeed304sFiltered) 1 else 0)
                )
            }
            // The trace is closed here because onSuccess skips endDownload for results flagged
            // isUnchanged.
            DownloadTrace.endDownload(identifier, downloadMethod, originalCount)
            // The isUnchanged flag tells onSuccess to log only, without completion analytics.
            return@transformAsync Futures.immediateFuture(Result.success(Data.Builder().putBoolean("isUnchanged", true).build()))
        }, App.getEditionLibrary().delegateExecutor)

        Futures.addCallback(
            future, object : FutureCallback<Result> {

                override fun onSuccess(result: Result) {
                    // Result.failure comes only from downloadWorkResult; exceptions and
                    // cancellation reach onFailure instead.
                    val isFailure = result is Result.Failure
                    val stopDescription =
                        if (Build.VERSION.SDK_INT < 31 || stopReason == WorkInfo.STOP_REASON_NOT_STOPPED) "" else " (stopped $stopReason)"

                    if (downloadMethod == null || result.outputData.getBoolean(
                            "isUnchanged",
                            false
                        )
                    ) {
                        App.getLog().v("$LOG_TAG ${if (isFailure) "failed" else "completed"} for '$identifier' from ${downloadMethod?.name ?: "unknown method"}.")
                    } else if (isFailure) {
                        // capturedError is the first per-asset error recorded by assetCompleted.
                        App.getLog().w("$LOG_TAG failed for '$identifier' from ${downloadMethod.name}: %s.", capturedError?.localizedMessage?.let { it + stopDescription })
                        val downloadMetrics =
                            DownloadTrace.endDownload(identifier, downloadMethod, originalCount)
                        App.getAnalytics().trackDownloadFailed(
                            identifier,
                            downloadMethod,
                            downloadMetrics.bytes(),
                            originalCount,
                            downloadMetrics.count200s(),
                            downloadMetrics.count304s(),
                            analyticsCategory,
                            capturedError?.localizedMessage?.let { it + stopDescription }
                        )

                    } else {
                        App.getLog().v("$LOG_TAG completed for '$identifier' from ${downloadMethod.name}.")
                        val downloadMetrics =
                            DownloadTrace.endDownload(identifier, downloadMethod, originalCount)
                        App.getAnalytics().trackDownloadCompleted(
                            identifier,
                            downloadMethod,
                            downloadMetrics.bytes(),
                            originalCount,
                            downloadMetrics.count200s(),
                            downloadMetrics.count304s(),
                            analyticsCategory,
                        )
                    }
                }

                // Runs when the asset lookup throws or the future is cancelled; progress is
                // updated directly here rather than posted to the main thread.
                override fun onFailure(t: Throwable) {
                    App.getEditionLibrary().updateProgress(
                        identifier, EditionLibrary.DownloadProgress(
                            false, 0, 1, if (t is CancellationException) null
                            else t.localizedMessage
                        )
                    )

                    val stopDescription =
                        if (Build.VERSION.SDK_INT < 31 || stopReason == WorkInfo.STOP_REASON_NOT_STOPPED) "" else " (stopped $stopReason)"
                    App.getLog().w(
                        "$LOG_TAG failed for '$identifier' from ${downloadMethod?.name ?: "unknown method"}: %s.",
                        t.localizedMessage?.let { it + stopDescription }
                    )
                    if (downloadMethod != null) {
                        // The lookup may fail before the download-started event was sent, so one
                        // is sent now to pair with the failure event.
                        if (!hasTrackedStarted) {
                            App.getAnalytics().trackDownloadStarted(
                                identifier,
                                downloadMethod,
                                analyticsCategory
                            )
                        }
                        val downloadMetrics =
                            DownloadTrace.endDownload(identifier, downloadMethod, originalCount)

                        App.getAnalytics().trackDownloadFailed(
                            identifier,
                            downloadMethod,
                            downloadMetrics.bytes(),
                            originalCount,
                            downloadMetrics.count200s(),
                            downloadMetrics.count304s(),
                            analyticsCategory,
                            t.localizedMessage?.let { it + stopDescription }
                        )
                    }
                }
            },
            App.getEditionLibrary().delegateExecutor
        )
        return future
    }

    /**
     * Heuristic downloads always count as success, even with failed assets; other methods fail if
     * any asset failed.
     */
    private fun downloadWorkResult(lastError: Throwable?): Result {
        return if (lastError == null || downloadMethod == DownloadMethod.Heuristic) {
            Result.success()
        } else {
            Result.failure()
        }
    }

    override fun getForegroundInfoAsync(): ListenableFuture<ForegroundInfo> {
        // The notification is built synchronously, so the future is already complete when it is
        // returned.
        return CallbackToFutureAdapter.getFuture { completer ->
            val channelId = "downloads"
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // Create a Notification channel if necessary
            if (notificationManager?.getNotificationChannel(channelId) == null)
                notificationManager?.createNotificationChannel(
                    NotificationChannel(
                        channelId,
                        "downloads",
                        NotificationManager.IMPORTANCE_NONE
                    )
                )

            val notification =
                NotificationCompat
                    .Builder(applicationContext, channelId)
                    .setSmallIcon(R.drawable.notification_icon)
                    .build()
            // The id 999 and this notification are what WorkManager shows while the job runs in
            // the foreground.
            completer.set(ForegroundInfo(999, notification))
        }
    }

}
