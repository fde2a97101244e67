/*
 * Keeps a Media3 MediaBrowser link to AudioPlayerService, either for a UI component or for a
 * one-shot queue action, and passes player state on to a Delegate. onStart marks the connection
 * active, starts an asynchronous browser build and registers a broadcast receiver. onStop reverses
 * all three, so the two calls must come in pairs. When the browser arrives, setMediaBrowser pushes
 * an initial snapshot to the delegate and attaches a Listener that forwards later player events.
 * Queue helpers treat the last timeline window as outside the queue, and companion helpers keep
 * the newest connection per slot so its queue can still be read.
 */
package com.altero.pugpigaudio.service

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.altero.pugpigaudio.android.AudioActionBroadcastReceiver
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppUtils

class AudioServiceConnection(
	val context: Context,
	val delegate: Delegate?,
	val liveMiniplayer: Boolean = false,
	val hints: Bundle = bundleOf()
)
{
	/**
	 * Receives the initial snapshot from setMediaBrowser and later events from Listener; only
	 * onPlaybackFailedChanged has a default body here, and SimpleDelegate supplies empty bodies
	 * for the rest.
	 */
	interface Delegate {
		fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser)
		fun onAudioServiceDisconnected()
		fun onMediaMetadataChanged(mediaMetadata: MediaMetadata)
		fun onAvailableCommandsChanged(availableCommands: Player.Commands)
		fun onCurrentTrackChanged(mediaItem: MediaItem?)
		fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean)
		fun onPlaybackFailedChanged(failed: Boolean) {}
		fun onMediaItemsChanged(mediaItems: List<MediaItem>)
	}

	companion object {
		/**
		 * Connection-hint key set to true by every companion helper that adds items to the queue.
		 */
		const val ADD_MEDIA_ITEMS_HINT: String = "com.altero.pugpigaudio.service.AudioServiceConnection.ADD_MEDIA_ITEMS_HINT"

		/**
		 * Slot 0 holds the newest addMediaItems connection and slot 1 the newest addMediaItem
		 * connection; each stays open after its work so getQueueLength can read the queue, until a
		 * later call replaces it.
		 */
		val connectionRef: Array<AudioServiceConnection?> = arrayOfNulls(2)
		/**
		 * Slot 1 holds the live connection from addLiveMediaItem until its delegate sees playback
		 * start.
		 */
		val liveConnectionRef: Array<AudioServiceConnection?> = arrayOfNulls(2)

		/**
		 * Opens a throwaway connection that pauses the player and stops itself as soon as the
		 * browser connects.
		 */
		fun pause(context: Context) {
			val connection = AudioServiceConnection(context, object: SimpleDelegate() {
				override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
					mediaBrowser.pause()
					connection.onStop()
				}
			})
			connection.onStart()
		}

		fun addMediaItem(context: Context, mediaItem: MediaItem, addToFront: Boolean, shouldPlay: Boolean) {
			val connection = AudioServiceConnection(context, object: SimpleDelegate() {
				override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
					connection.addMediaItem(mediaItem, addToFront, shouldPlay)
					// A connection that was replaced in the slot before it finished connecting
					// stops itself here. This also covers an old connection whose browser was
					// still null when replaced, which therefore got no posted onStop.
					if (connectionRef[1] !== connection) connection.onStop()
				}
			}, false, bundleOf(ADD_MEDIA_ITEMS_HINT to true))
			// Stopped on the old browser's own looper: MediaController.release throws on any other thread.
			connectionRef[1]?.let { old -> old.mediaBrowser?.let { Handler(it.applicationLooper).post { old.onStop() } } }
			connectionRef[1] = connection
			connection.onStart()
		}

		fun addMediaItems(context: Context, mediaItems: List<MediaItem>) {
			val connection = AudioServiceConnection(context, object: SimpleDelegate() {
				override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
					connection.addMediaItems(mediaItems)
					if (connectionRef[0] !== connection) connection.onStop()
				}
			}, false, bundleOf(ADD_MEDIA_ITEMS_HINT to true))
			// Same replacement as in addMediaItem, applied to slot 0.
			connectionRef[0]?.let { old -> old.mediaBrowser?.let { Handler(it.applicationLooper).post { old.onStop() } } }
			connectionRef[0] = connection
			connection.onStart()
		}

		fun addLiveMediaItem(context: Context, mediaItem: MediaItem) {
			val delegate = object: SimpleDelegate() {
				var liveConnection: AudioServiceConnection? = null
				override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
					liveConnection = connection
					connection.addMediaItem(mediaItem, true, true)
				}
				// The connection stays open until the player reports isPlaying, then stops; the
				// slot is cleared only if it still points at this connection, so a newer live
				// connection is kept.
				override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) {
					if (isPlaying) {
						liveConnection?.let {
							it.onStop()
							if (liveConnectionRef[1] === it) liveConnectionRef[1] = null
						}
						liveConnection = null
					}
				}
			}
			// The live flag makes connectToService target the live session as well; the hint is
			// also set up front here.
			val connection = AudioServiceConnection(context, delegate, true, bundleOf(ADD_MEDIA_ITEMS_HINT to true, "TARGET_SESSION_ID" to AudioPlayerService.LIVE_SESSION_ID))
			liveConnectionRef[1] = connection
			connection.onStart()
		}

		/**
		 * Prefers the addMediaItems connection, then the addMediaItem one, and returns 0 when
		 * neither slot is filled.
		 */
		fun getQueueLength(): Int {
			val addItemsConnection = connectionRef[0]
			if (addItemsConnection != null) {
				return addItemsConnection.getQueueLength()
			}
			val addItemConnection = connectionRef[1]
			if (addItemConnection != null) {
				return addItemConnection.getQueueLength()
			}
			return 0
		}

		open class SimpleDelegate: Delegate {
			override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser)
			{}
			override fun onAudioServiceDisconnected()
			{}
			override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata)
			{}
			override fun onAvailableCommandsChanged(availableCommands: Player.Commands)
			{}
			override fun onCurrentTrackChanged(mediaItem: MediaItem?)
			{}
			override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean)
			{}
			override fun onMediaItemsChanged(mediaItems: List<MediaItem>)
			{}
		}
	}

	/**
	 * Non-null from the start of a connection attempt until disconnectFromService, so the receiver
	 * uses it to tell whether a connection is already pending or open.
	 */
	private var mediaBrowserFuture: ListenableFuture<MediaBrowser>? = null
	/**
	 * Set at most once per connection attempt by the future listener and cleared on disconnect;
	 * every query method returns a neutral value while it is null.
	 */
	private var mediaBrowser: MediaBrowser? = null
	private var isActive = false
	/**
	 * A MediaItemsAdded broadcast reconnects an idle regular instance and LiveMediaItemsAdded
	 * reconnects an idle live one. A live miniplayer also clears its current track on any
	 * MediaItemsAdded, even while connected.
	 */
	private val audioActionBroadcastReceiver = AudioActionBroadcastReceiver {
		if (mediaBrowserFuture == null) {
			if (it == AudioActionBroadcastReceiver.Action.MediaItemsAdded && !liveMiniplayer) {
				connectToService()
			}
			if (it == AudioActionBroadcastReceiver.Action.LiveMediaItemsAdded && liveMiniplayer) {
				connectToService()
			}
		}
		if (it == AudioActionBroadcastReceiver.Action.MediaItemsAdded && liveMiniplayer) {
			delegate?.onCurrentTrackChanged(null)
		}
	}

	fun onStart() {
		isActive = true
		connectToService()
		ContextCompat.registerReceiver(context, audioActionBroadcastReceiver, audioActionBroadcastReceiver.intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
	}

	fun onStop() {
		isActive = false
		disconnectFromService()
		// Unregisters without checking, so onStop must follow an onStart on the same instance.
		context.unregisterReceiver(audioActionBroadcastReceiver)
	}

	/**
	 * Does nothing when inactive or when audio is disabled, leaving mediaBrowserFuture null so a
	 * later broadcast can retry.
	 */
	private fun connectToService() {
		if (isActive && AppUtils.isAudioEnabled()) {
			if (liveMiniplayer) {
				// This writes into the hints bundle passed to the constructor.
				hints.putString("TARGET_SESSION_ID", AudioPlayerService.LIVE_SESSION_ID)
			}
			val sessionToken =  SessionToken(context, ComponentName(context, AudioPlayerService::class.java))
			mediaBrowserFuture = MediaBrowser.Builder(context, sessionToken).setConnectionHints(hints).buildAsync()
			mediaBrowserFuture?.apply {
				addListener({
					// The listener reads the field, not the captured future, so after
					// disconnectFromService has nulled it the result is ignored; the null check
					// keeps the browser from being set twice.
					if (mediaBrowser == null) {
						val future = mediaBrowserFuture
						try {
							if (future != null && future.isDone && !future.isCancelled) {
								val browser = future.get()
								setMediaBrowser(browser)
							}
						} catch (e: Exception) {
							App.getLog().w("AudioServiceConnection: unable to get media browser: %s", e.toString())
						}
					}
				}, MoreExecutors.directExecutor())
			}
		}
	}

	/**
	 * Acts only while a future exists, so repeated calls notify the delegate once per connection.
	 */
	fun disconnectFromService() {
		if (AppUtils.isAudioEnabled()) {
			mediaBrowserFuture?.apply {
				MediaBrowser.releaseFuture(this)
				mediaBrowserFuture = null
				mediaBrowser = null
				delegate?.onAudioServiceDisconnected()
			}
		}
	}

	/**
	 * Snapshot order is connected first, then current track, items, commands, state and failure
	 * flag.
	 */
	private fun setMediaBrowser(mediaBrowser: MediaBrowser)
	{
		if (AppUtils.isAudioEnabled()) {
			this.mediaBrowser = mediaBrowser
			delegate?.onAudioServiceConnected(this, mediaBrowser)
			delegate?.onCurrentTrackChanged(getCurrentMediaItem())
			delegate?.onMediaItemsChanged(getMediaItems())
			delegate?.onAvailableCommandsChanged(mediaBrowser.availableCommands)
			delegate?.onPlaybackStateChanged(mediaBrowser.playbackState, mediaBrowser.isPlaying)
			delegate?.onPlaybackFailedChanged(mediaBrowser.playerError != null)
			// Without a delegate there is nowhere to forward events, so no listener is attached.
			if (delegate != null) {
				mediaBrowser.addListener(Listener(mediaBrowser))
			}
		}
	}

	fun getCurrentDuration(): Long? {
		return mediaBrowser?.duration
	}

	fun getCurrentPosition(): Long? {
		return mediaBrowser?.currentPosition
	}

	/**
	 * Returns null when the current index is on the last window: with 3 windows, index 1 gives its
	 * item and index 2 gives null.
	 */
	fun getCurrentMediaItem(): MediaItem? {
		return mediaBrowser?.let { mediaBrowser ->
			if (mediaBrowser.currentMediaItemIndex < mediaBrowser.currentTimeline.windowCount - 1) {
				mediaBrowser.currentMediaItem
			} else {
				null
			}
		}
	}

	/**
	 * Lists windows 0 to windowCount - 2. With 3 windows that is items 0 and 1; with 0 or 1
	 * windows the range is empty.
	 */
	fun getMediaItems(): List<MediaItem> {
		return mediaBrowser?.let { mediaBrowser ->
			(0 until mediaBrowser.currentTimeline.windowCount - 1).map {
				mediaBrowser.getMediaItemAt(it)
			}
		} ?: emptyList()
	}

	fun getCurrentMediaItemIndex(): Int {
		return mediaBrowser?.currentMediaItemIndex ?: -1
	}

	/**
	 * True with 0 or 1 windows, matching the trailing window excluded above.
	 */
	fun isEmpty(): Boolean {
		return (mediaBrowser?.currentTimeline?.windowCount ?: 0 ) <= 1
	}

	/**
	 * When no browser is connected nothing is sent and completion is never called. Otherwise
	 * completion gets true only for RESULT_SUCCESS, and false for any other code or a failed
	 * future.
	 */
	fun sendCustomCommand(sessionCommand: SessionCommand, args: Bundle, completion: ((success: Boolean) -> Unit)? = null) {
		mediaBrowser?.apply {
			val sendCommandFuture = sendCustomCommand(sessionCommand, args)
			completion?.let { completionBlock ->
				Futures.addCallback(sendCommandFuture, object : FutureCallback<SessionResult> {
					override fun onSuccess(result: SessionResult?) {
						completionBlock(result?.resultCode == SessionResult.RESULT_SUCCESS)
					}

					override fun onFailure(t: Throwable) {
						completionBlock(false)
					}
				}, MoreExecutors.directExecutor())
			}
		}
	}

	/**
	 * Player errors such as bad indices are logged, not thrown; the call does nothing while
	 * disconnected.
	 */
	fun moveMediaItem(fromIndex: Int, toIndex: Int) {
		try {
			mediaBrowser?.moveMediaItem(fromIndex, toIndex)
		} catch (e: Exception) {
			App.getLog().w("AudioServiceConnection: unable to move media item: %s", e.toString())
		}
	}

	fun removeMediaItem(removeIndex: Int) {
		try {
			mediaBrowser?.removeMediaItem(removeIndex)
		} catch (e: Exception) {
			App.getLog().w("AudioServiceConnection: unable to remove media item: %s", e.toString())
		}
	}

	fun removeMediaItems(fromIndex: Int, toIndex: Int) {
		try {
			mediaBrowser?.removeMediaItems(fromIndex, toIndex)
		} catch (e: Exception) {
			App.getLog().w("AudioServiceConnection: unable to remove media items: %s", e.toString())
		}
	}

	/**
	 * Inside apply, isEmpty and getQueueLength resolve to this class, while addMediaItem, seekTo
	 * and play go to the browser.
	 */
	fun addMediaItem(mediaItem: MediaItem, addToFront: Boolean, play: Boolean) {
		try {
			mediaBrowser?.apply {
				// By default the item goes just before the last window, which keeps that window
				// last.
				var nextIndex = mediaItemCount - 1
				val atEndOfQueue = currentMediaItemIndex == mediaItemCount - 1
				val queueEmpty = mediaItemCount <= 1
				// If the queue is not also empty and we want to add to front, place the item after the current one unless playing it or at the end of the queue,
				// otherwise insert it at the current index
				if (addToFront && !isEmpty()) {
					// Example: with 5 items, current index 1 and addToFront without play, the
					// result is index 2. With play, or when the current index is 4, it is the
					// current index, pushing the current item down.
					nextIndex = currentMediaItemIndex + if (play || atEndOfQueue) 0 else 1
				}
				addMediaItem(nextIndex, mediaItem)
				// Example: an empty queue (1 window) with addToFront starts the new item. A
				// non-front add at the end seeks to the item with playWhenReady false, so it waits
				// paused.
				val playAfterAdd = (addToFront && (queueEmpty || atEndOfQueue)) || play
				// If at the end of the queue or playing, jump to the added item and start playing if requested
				if (playAfterAdd || atEndOfQueue) {
					seekTo(nextIndex, 0)
					playWhenReady = playAfterAdd
					if (playAfterAdd) {
						this.play()
					}
				}
				// Track the item was added to the queue
				App.getAnalytics().trackAudioAddToQueue(mediaItem, getQueueLength())
			}
		} catch (e: Exception) {
			App.getLog().w("AudioServiceConnection: unable to add media item: %s", e.toString())
		}
	}

	fun addMediaItems(inputMediaItems: List<MediaItem>) {
		if (inputMediaItems.isNotEmpty()) {
			try {
				mediaBrowser?.apply {
					// If the current item is not the last one then add after the current item, otherwise at the current index
					var nextIndex = (mediaItemCount - 1).coerceAtLeast(0)
					// Example: with 5 items, current 1 gives 2 and current 4 gives 4; an empty
					// timeline gives 0.
					if (nextIndex != currentMediaItemIndex) {
						nextIndex = (currentMediaItemIndex + 1).coerceAtMost(mediaItemCount)
					}
					addMediaItems(nextIndex, inputMediaItems)
					// Always seeks to the first inserted item and starts playback, whatever the
					// previous state.
					seekTo(nextIndex, 0)
					playWhenReady = true
					play()
					// Track each of the items added to the queue
					inputMediaItems.forEach {
						// Queue length is read after all items are inserted, so each item is
						// tracked with the same value.
						App.getAnalytics().trackAudioAddToQueue(it, getQueueLength())
					}
				}
			} catch (e: Exception) {
				App.getLog().w("AudioServiceConnection: unable to add media items: %s", e.toString())
			}
		}
	}

	/**
	 * Example: 5 items at index 1 gives 5 - 1 - 2 = 2, skipping both the current item and the last
	 * window; the result never goes below 0.
	 */
	fun getQueueLength(): Int {
		return mediaBrowser?.let { mediaBrowser ->
			// Return the length of the queue excluding the media item the user is currently listening to
			(mediaBrowser.mediaItemCount - mediaBrowser.currentMediaItemIndex - 2).coerceAtLeast(0)
		} ?: 0
	}


	/**
	 * Keeps the browser it was attached to, for reading isPlaying and playbackState.
	 */
	private inner class Listener(private val mediaBrowser: MediaBrowser) : Player.Listener
	{
		override fun onPlayerError(error: PlaybackException) {
			delegate?.onPlaybackFailedChanged(true)
		}

		override fun onPlaybackStateChanged(playbackState: Int) {
			// Buffering or ready clears an earlier failure flag; idle and ended leave it
			// unchanged.
			if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
				delegate?.onPlaybackFailedChanged(false)
			}
			delegate?.onPlaybackStateChanged(playbackState, mediaBrowser.isPlaying)
		}

		// Any timeline change, including reorders and removals, republishes the full list through
		// getMediaItems.
		override fun onTimelineChanged(timeline: Timeline, reason: Int) {
			super.onTimelineChanged(timeline, reason)
			delegate?.onMediaItemsChanged(getMediaItems())
		}

		// A new track clears the failure flag before the current item is reported.
		override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
			delegate?.onPlaybackFailedChanged(false)
			delegate?.onCurrentTrackChanged(getCurrentMediaItem())
		}

		override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
			delegate?.onMediaMetadataChanged(mediaMetadata)
		}

		// Reads playbackState from the browser as well, so the delegate always gets both values
		// together.
		override fun onIsPlayingChanged(isPlaying: Boolean) {
			delegate?.onPlaybackStateChanged(mediaBrowser.playbackState, mediaBrowser.isPlaying)
		}

		override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
			delegate?.onAvailableCommandsChanged(availableCommands)
		}
	}
}
