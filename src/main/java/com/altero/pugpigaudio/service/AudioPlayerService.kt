package com.altero.pugpigaudio.service

import android.content.Intent
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaSession
import com.altero.pugpigaudio.android.AudioActionBroadcastReceiver
import com.altero.pugpigaudio.domain.AudioDownloadManager
import com.altero.pugpigaudio.domain.isStream
import com.altero.pugpigaudio.domain.resolved
import com.altero.pugpigaudio.io.AudioPlayerCache
import com.altero.pugpigbolt.App
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The playback service: two media3 sessions, each with its own ExoPlayer. The default session
 * plays the queue of articles and podcasts; the "LIVE" session (chosen by the connection hint
 * TARGET_SESSION_ID = "LIVE") plays live streams.
 *
 * Each playlist always ends with a short silent end-of-queue item, which AudioServiceConnection
 * never counts as a track: items are inserted before it, and reaching it pauses the player, so
 * items before the current one are the history and items after it (up to the end item) the queue.
 * Items added by controllers arrive without their playable URI, which is restored from their
 * request metadata; downloaded audio is read from AudioPlayerCache before the network.
 */
@UnstableApi
class AudioPlayerService : MediaLibraryService() {
    companion object {
        const val END_OF_QUEUE_ID = "com.altero.pugpigaudio.service.AudioPlayerService.END"
        const val LIVE_SESSION_ID = "LIVE"
        private const val SEEK_INCREMENT_MS = 15_000L
    }

    private var session: MediaLibrarySession? = null
    private var liveSession: MediaLibrarySession? = null

    override fun onCreate() {
        super.onCreate()
        val endItem = endOfQueueItem()
        session = buildSession(null, endItem)
        liveSession = buildSession(LIVE_SESSION_ID, endItem)
    }

    private fun buildSession(id: String?, endItem: MediaItem): MediaLibrarySession {
        val dataSourceFactory = CacheDataSource.Factory()
            .setCache(AudioPlayerCache.cache)
            .setUpstreamDataSourceFactory(ConfigUrlModificationDataSource.Factory(DefaultDataSource.Factory(this)))
            .setCacheWriteDataSinkFactory(null)
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).build(), true)
            .setHandleAudioBecomingNoisy(true)
            .setSeekBackIncrementMs(SEEK_INCREMENT_MS)
            .setSeekForwardIncrementMs(SEEK_INCREMENT_MS)
            .build()
        player.setMediaItem(endItem)
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // The end item is never played: the queue has run out.
                if (mediaItem?.mediaId == END_OF_QUEUE_ID) {
                    player.pause()
                }
            }
        })
        val builder = MediaLibrarySession.Builder(this, player, Callback(id == LIVE_SESSION_ID))
            .setBitmapLoader(AudioBitmapLoader())
        if (id != null) builder.setId(id)
        return builder.build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? =
        if (controllerInfo.connectionHints.getString("TARGET_SESSION_ID") == LIVE_SESSION_ID) liveSession else session

    override fun onTaskRemoved(rootIntent: Intent?) {
        val playing = listOfNotNull(session, liveSession).any { it.player.playWhenReady && it.player.mediaItemCount > 1 }
        if (!playing) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        listOfNotNull(session, liveSession).forEach {
            it.player.release()
            it.release()
        }
        session = null
        liveSession = null
        super.onDestroy()
    }

    private inner class Callback(private val live: Boolean) : MediaLibrarySession.Callback {
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            val root = MediaItem.Builder()
                .setMediaId("root")
                .setMediaMetadata(MediaMetadata.Builder().setIsBrowsable(true).setIsPlayable(false).build())
                .build()
            return Futures.immediateFuture(LibraryResult.ofItem(root, params))
        }

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            val player = session.player
            val items = (0 until (player.mediaItemCount - 1).coerceAtLeast(0)).map { player.getMediaItemAt(it) }
            return Futures.immediateFuture(LibraryResult.ofItemList(items, params))
        }

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>> {
            val resolved = mediaItems.map { it.resolved() }.toMutableList()
            val action = if (live) AudioActionBroadcastReceiver.Action.LiveMediaItemsAdded else AudioActionBroadcastReceiver.Action.MediaItemsAdded
            sendBroadcast(AudioActionBroadcastReceiver.buildIntent(this@AudioPlayerService, action))
            if (!live && com.altero.pugpigaudio.io.AudioPlayerCache.getAvailableOfflineEnabled()) {
                resolved.filterNot { it.isStream() }.forEach { AudioDownloadManager.download(it) }
            }
            // A player that has only its end item is prepared once real items arrive
            val player = mediaSession.player
            if (player.playbackState == Player.STATE_IDLE) {
                App.runOnMainThread { player.prepare() }
            }
            return Futures.immediateFuture(resolved)
        }
    }

    /** One second of silence (a WAV in the cache folder) marking the end of every playlist. */
    private fun endOfQueueItem(): MediaItem {
        val file = File(cacheDir, "audio_end_of_queue.wav")
        if (!file.exists()) {
            val sampleRate = 8000
            val dataSize = sampleRate * 2
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()); putInt(36 + dataSize); put("WAVE".toByteArray())
                put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
                putInt(sampleRate); putInt(sampleRate * 2); putShort(2); putShort(16)
                put("data".toByteArray()); putInt(dataSize)
            }
            FileOutputStream(file).use {
                it.write(header.array())
                it.write(ByteArray(dataSize))
            }
        }
        return MediaItem.Builder()
            .setMediaId(END_OF_QUEUE_ID)
            .setUri(Uri.fromFile(file))
            .setMediaMetadata(MediaMetadata.Builder().setIsPlayable(false).setIsBrowsable(false).build())
            .build()
    }
}
