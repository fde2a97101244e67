/*
 * Keeps one lazily built media3 DownloadManager that fetches audio over HTTP through
 * ConfigUrlModificationDataSource and stores it in AudioPlayerCache's cache and database. Each
 * public call reaches the manager through manager(), which builds it on first use, so callers need
 * no setup order. Adding and removing downloads are posted to the main looper. State lookups read
 * the download index on the app's background executor and post the answer back to the main thread.
 * A download's request id is the item's media id, so remove and stateForMediaItem find it by that
 * same id.
 */
package com.altero.pugpigaudio.domain

import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import com.altero.pugpigaudio.io.AudioPlayerCache
import com.altero.pugpigaudio.service.ConfigUrlModificationDataSource
import com.altero.pugpigbolt.App
import java.util.concurrent.Executors

/**
 * Downloads audio items into AudioPlayerCache for offline listening, keyed by media id. States
 * reported are media3's Download states (0 queued, 2 downloading, 3 completed, ...), or -1 for an
 * item never downloaded.
 */
@UnstableApi
object AudioDownloadManager {
    /**
     * Null until initialise builds it; it is only assigned inside that synchronized method.
     */
    private var manager: DownloadManager? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    @Synchronized
    fun initialise() {
        // Returns at once after the first build, so manager() can call this on every use.
        if (manager != null) return
        val upstream = ConfigUrlModificationDataSource.Factory(DefaultHttpDataSource.Factory())
        manager = DownloadManager(
            App.getContext(),
            AudioPlayerCache.database,
            AudioPlayerCache.cache,
            upstream,
            Executors.newFixedThreadPool(2)
        ).apply {
            // Matches the two threads of the executor passed above.
            maxParallelDownloads = 2
            addListener(object : DownloadManager.Listener {
                override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                    if (finalException != null) {
                        // A failure is only logged here; nothing retries it.
                        App.getLog().w("Audio download %s failed: %s", download.request.id, finalException.toString())
                    }
                }
            })
            // Clears the manager's global pause so downloads held in the index can run.
            resumeDownloads()
        }
    }

    private fun manager(): DownloadManager {
        initialise()
        // initialise has just set the field, so the !! cannot see null here.
        return manager!!
    }

    @JvmStatic
    fun download(mediaItem: MediaItem?) {
        // A null item, or one with no URI even after resolving, downloads nothing.
        val item = mediaItem?.resolved() ?: return
        val uri = item.localConfiguration?.uri ?: return
        // Live streams have no finite file to store.
        if (item.isStream()) return
        // The item's full payload JSON travels with the request as its data bytes.
        val request = DownloadRequest.Builder(item.mediaId, uri)
            .setData(item.toPayload().toString().toByteArray())
            .build()
        mainHandler.post { manager().addDownload(request) }
    }

    @JvmStatic
    fun remove(mediaItem: MediaItem) {
        mainHandler.post { manager().removeDownload(mediaItem.mediaId) }
    }

    /** Drops every download that has not finished. */
    @JvmStatic
    fun stopActiveDownloads() {
        mainHandler.post {
            // Completed downloads are kept; every other listed download is removed.
            manager().currentDownloads
                .filter { it.state != Download.STATE_COMPLETED }
                .forEach { manager().removeDownload(it.request.id) }
        }
    }

    /** The item's download state, reported on the main thread. */
    @JvmStatic
    fun stateForMediaItem(mediaItem: MediaItem, completion: (Int) -> Unit) {
        val id = mediaItem.mediaId
        App.INSTANCE.backgroundExecutor.execute {
            val state = try {
                // The result is -1 when the index has no entry or the lookup throws.
                manager().downloadIndex.getDownload(id)?.state ?: -1
            } catch (e: Exception) {
                -1
            }
            mainHandler.post { completion(state) }
        }
    }
}
