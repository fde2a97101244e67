/*
 * Runs the full audio player against the playback service. An AudioServiceConnection, made with
 * the view, hands over a MediaBrowser and playback callbacks, and this fragment wires the
 * transport buttons, seek bar and speed button to that browser and mirrors its state into the
 * views. The track list comes from the connection's items and current index through
 * AudioItemAdapter, whose taps, drags and swipes come back here as playlist indexes. Progress is
 * polled every 500 ms between onStart and onStop. The playlist's last item ends the queue, so skip
 * and clear-all stop before it.
 */
package com.altero.pugpigaudio.ui.fragment

import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altero.pugpigaudio.domain.PugpigAudioPlayer
import com.altero.pugpigaudio.domain.getArtworkUri
import com.altero.pugpigaudio.domain.getSubtitle
import com.altero.pugpigaudio.domain.getTitle
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter
import com.altero.pugpigaudio.util.AudioBitmapUtils
import com.altero.pugpigaudio.util.TimeUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentAudioPlayerBinding
import com.altero.pugpigbolt.ui.views.applyEdgeToEdgePadding
import com.altero.pugpigbolt.ui.views.setUpWithNavController
import com.altero.pugpigbolt.util.StringUtils
import java.util.concurrent.TimeUnit

/**
 * The full audio player (route action_global_audio_player): now playing, transport controls with a
 * seek bar and playback speed, and the track list (history, up next) from the playback service's
 * default session. Tapping a track plays it; queue tracks can be dragged to reorder or swiped away.
 *
 * Layout fragment_audio_player: toolbar, tracklist (RecyclerView), nowPlaying (include
 * view_audio_now_playing: image, title, subtitle, playingNothingMessage) and controls (include
 * view_audio_controls: playPause, buffering, skipBack, seekBack, seekForward, skipForward, seekbar,
 * elapsed, remaining, playbackRate).
 */
class AudioPlayerFragment : Fragment(), AudioServiceConnection.Delegate, AudioItemAdapter.Listener {

    /** Texts of a confirmation dialog. */
    interface AlertDialogText {
        fun message(): String
        fun positive(): String
        fun negative(): String
    }

    private companion object {
        /**
         * Tapping the speed button steps through these rates in order and wraps around: 1, 1.25,
         * 1.5, 2, 0.75, then 1 again.
         */
        val PLAYBACK_RATES = floatArrayOf(1.0f, 1.25f, 1.5f, 2.0f, 0.75f)
        const val PROGRESS_INTERVAL_MS = 500L
    }

    private var _binding: FragmentAudioPlayerBinding? = null
    /**
     * Throws outside the view's lifetime; callbacks that can arrive without a view check _binding
     * first instead.
     */
    private val binding get() = _binding!!
    /**
     * Created in onCreateView and used in onStart and onStop, so it relies on the view being
     * created before the fragment starts.
     */
    private lateinit var serviceConnection: AudioServiceConnection
    private var mediaBrowser: MediaBrowser? = null
    /**
     * Held by the fragment rather than the view, so it survives view recreation; the fragment is
     * its listener for taps, clear-all and download toggles.
     */
    private val adapter = AudioItemAdapter(this)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True while the thumb is being dragged; updateProgress then leaves the seek bar alone, so
     * polling does not pull the bar back under the finger.
     */
    private var userSeeking = false

    /**
     * Reposts itself every PROGRESS_INTERVAL_MS. onStart posts the first run and onStop removes
     * the pending one, so the loop runs only while the fragment is started.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateProgress()
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DataBindingUtil.inflate(inflater, R.layout.fragment_audio_player, container, false)
        // A new connection is made for each view, and it is started and stopped with the fragment
        // in onStart and onStop.
        serviceConnection = AudioServiceConnection(requireContext(), this)
        binding.theme = App.INSTANCE.theme
        binding.toolbar.setUpWithNavController(findNavController(), useCloseIcon = true)
        binding.toolbar.title = StringUtils.getLocalisableString(R.string.audioplayer_navigation_title)
        binding.toolbar.applyEdgeToEdgePadding(requireContext())
        // The button has no icons of its own: it shows these, tinted with the theme's play and pause colours.
        AppCompatResources.getDrawable(requireContext(), R.drawable.play_circle)?.mutate()?.let { binding.controls.playPause.setPlayIcon(it, App.INSTANCE.theme.audioplayer_control_playbutton_tintcolor) }
        AppCompatResources.getDrawable(requireContext(), R.drawable.pause_circle)?.mutate()?.let { binding.controls.playPause.setPauseIcon(it, App.INSTANCE.theme.audioplayer_control_pausebutton_tintcolor) }
        binding.controls.playPause.isPlaying = false

        binding.nowPlaying.playingNothingMessage.text = StringUtils.getLocalisableString(R.string.audioplayer_now_playing_nothing)
        binding.nowPlaying.image.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_now_playing_image)
        binding.controls.buffering.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_loading_spinner)
        binding.controls.seekBack.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_skip_behind)
        binding.controls.seekForward.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_skip_ahead)
        binding.controls.skipBack.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_previous)
        binding.controls.skipForward.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_next)

        binding.tracklist.layoutManager = LinearLayoutManager(requireContext())
        binding.tracklist.adapter = adapter
        queueTouchHelper.attachToRecyclerView(binding.tracklist)

        binding.controls.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user moves update the times here, showing the position under the thumb
                // while dragging; polled positions go through updateProgress instead.
                if (fromUser) showTimes(progress.toLong(), seekBar.max.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                userSeeking = true
            }

            // The seek is sent once, on release. The bar's progress is in milliseconds, because
            // updateProgress sets the bar's max to the duration in milliseconds.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                userSeeking = false
                mediaBrowser?.seekTo(seekBar.progress.toLong())
            }
        })
        // The screen starts empty, with every control disabled, until the service connects and
        // reports a track and its commands.
        showNothingPlaying()
        setControlsEnabled(Player.Commands.EMPTY)
        // Raised once the views are set up, so the listener can restyle them through the getters
        // below.
        PugpigAudioPlayer.getUIEventListener().onAudioPlayerCreated(this)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        serviceConnection.onStart()
        handler.post(progressUpdater)
    }

    override fun onResume() {
        super.onResume()
        // From here on, the volume keys in this activity adjust the music stream.
        activity?.volumeControlStream = AudioManager.STREAM_MUSIC
        App.getAnalytics().trackAudioPlayerAppear()
    }

    override fun onStop() {
        super.onStop()
        // Polling is removed before the connection is stopped.
        handler.removeCallbacks(progressUpdater)
        serviceConnection.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, callbacks that check _binding return without touching any views.
        _binding = null
    }

    // AudioServiceConnection.Delegate

    override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
        // The click listeners below capture this browser. They are set only once the service
        // connects, and setControlsEnabled keeps the controls disabled until then.
        this.mediaBrowser = mediaBrowser
        binding.controls.playPause.playOnClickListener = View.OnClickListener {
            currentItem()?.let { App.getAnalytics().trackAudioPlay(it, mediaBrowser.currentPosition, mediaBrowser.duration) }
            mediaBrowser.play()
        }
        binding.controls.playPause.pauseOnClickListener = View.OnClickListener {
            currentItem()?.let { App.getAnalytics().trackAudioPause(it, mediaBrowser.currentPosition, mediaBrowser.duration) }
            mediaBrowser.pause()
        }
        binding.controls.seekBack.setOnClickListener {
            currentItem()?.let { App.getAnalytics().trackAudioSeekBack15(it, mediaBrowser.currentPosition) }
            mediaBrowser.seekBack()
        }
        binding.controls.seekForward.setOnClickListener {
            currentItem()?.let { App.getAnalytics().trackAudioSeekForward15(it, mediaBrowser.currentPosition) }
            mediaBrowser.seekForward()
        }
        binding.controls.skipBack.setOnClickListener {
            currentItem()?.let { App.getAnalytics().trackAudioSkipBack(it, mediaBrowser.currentPosition, mediaBrowser.duration) }
            mediaBrowser.seekToPreviousMediaItem()
        }
        // With five playlist items, indexes 0 to 4, index 4 is the end item. The skip seeks only
        // from indexes 0 to 2, so it can reach index 3 but never the end item. At index 3 a tap
        // logs the analytics event and does nothing else.
        binding.controls.skipForward.setOnClickListener {
            currentItem()?.let { App.getAnalytics().trackAudioSkipForward(it, mediaBrowser.currentPosition, mediaBrowser.duration) }
            // The last playlist item ends the queue and is never a track
            if (mediaBrowser.currentMediaItemIndex < mediaBrowser.mediaItemCount - 2) mediaBrowser.seekToNextMediaItem()
        }
        binding.controls.playbackRate.setOnClickListener {
            val current = mediaBrowser.playbackParameters.speed
            // indexOfFirst gives -1 for a speed not in the list, which steps to index 0, the rate
            // 1.0. Example: 1.5 is index 2, so the next rate is 2.0; 0.75 is index 4, and (4 + 1)
            // % 5 = 0 gives 1.0 again.
            val index = PLAYBACK_RATES.indexOfFirst { it == current }
            val next = PLAYBACK_RATES[(index + 1) % PLAYBACK_RATES.size]
            mediaBrowser.setPlaybackSpeed(next)
            App.getAnalytics().trackAudioSpeedChanged(next, currentItem())
            showPlaybackRate(next)
        }
        // Shows the speed the session already has when the service connects.
        showPlaybackRate(mediaBrowser.playbackParameters.speed)
    }

    override fun onAudioServiceDisconnected() {
        // With no browser, updateProgress, track taps and clear-all do nothing until the next
        // connection.
        mediaBrowser = null
        setControlsEnabled(Player.Commands.EMPTY)
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        // Redraws from the connection's current item rather than from the metadata passed in.
        currentItem()?.let { showNowPlaying(it) }
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        setControlsEnabled(availableCommands)
    }

    override fun onCurrentTrackChanged(mediaItem: MediaItem?) {
        // A null item means nothing is current, so the now-playing views reset and every control
        // is disabled. The track list is rebuilt either way, because history and queue are split
        // at the current index.
        if (mediaItem == null) showNothingPlaying() else showNowPlaying(mediaItem)
        refreshTracks()
    }

    override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) {
        _binding ?: return
        binding.controls.playPause.isPlaying = isPlaying
        binding.controls.buffering.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        // Refreshes the bar at once rather than waiting up to 500 ms for the next poll.
        updateProgress()
    }

    override fun onPlaybackFailedChanged(failed: Boolean) {
        _binding?.controls?.playPause?.isFailed = failed
    }

    override fun onMediaItemsChanged(mediaItems: List<MediaItem>) {
        refreshTracks()
    }

    // AudioItemAdapter.Listener

    override fun onTrackSelected(playlistIndex: Int, mediaItem: MediaItem) {
        // Jumps to the start of the chosen playlist index and plays it; with no browser, the tap
        // does nothing.
        mediaBrowser?.apply {
            seekTo(playlistIndex, 0)
            play()
        }
    }

    override fun onClearQueueSelected() {
        val browser = mediaBrowser ?: return
        AlertDialog.Builder(requireContext())
            .setMessage(StringUtils.getLocalisableString(R.string.audioplayer_clear_all_title))
            .setPositiveButton(StringUtils.getLocalisableString(R.string.audioplayer_clear_all_confirm)) { _, _ ->
                val from = browser.currentMediaItemIndex + 1
                // from is the first track after the current one, and to is the end item's index.
                // Example: current index 1 of 6 items gives from 2 and to 5. At current index 4 of
                // 6 both are 5 and no removal is requested, since no queue track is left before
                // the end item.
                val to = browser.mediaItemCount - 1
                if (to > from) serviceConnection.removeMediaItems(from, to)
            }
            .setNegativeButton(StringUtils.getLocalisableString(R.string.audioplayer_cancel), null)
            .show()
    }

    /**
     * Rebuilds the list so that its rows redraw after a download toggle.
     */
    override fun onDownloadToggled(checked: Boolean) {
        refreshTracks()
    }

    // Views for UIEventListener.onAudioPlayerCreated. This player has no now-playing heading, header
    // separators, track link, share or download controls: their getters answer null. One button
    // plays and pauses.

    fun getAudioPlayerContainer(): View = binding.root
    fun getTopHeaderSeparator(): View? = null
    fun getBottomHeaderSeparator(): View? = null
    fun getNowPlayingHeading(): TextView? = null
    fun getNowPlayingEmptyMessage(): TextView = binding.nowPlaying.playingNothingMessage
    fun getNowPlayingTitle(): TextView = binding.nowPlaying.title
    fun getNowPlayingSubtitle(): TextView = binding.nowPlaying.subtitle
    fun getNowPlayingUserUrl(): Button? = null
    fun getNowPlayingImage(): ImageView = binding.nowPlaying.image
    fun getAudioItemList(): RecyclerView = binding.tracklist
    fun getControlsContainer(): View = binding.controls.root
    fun getSeekBar(): SeekBar = binding.controls.seekbar
    fun getTimeElapsed(): TextView = binding.controls.elapsed
    fun getTrackLength(): TextView = binding.controls.remaining
    fun getPlaybackRateButton(): Button = binding.controls.playbackRate
    fun getDownloadedIndicator(): ImageView? = null
    fun getDownloadingIndicator(): ImageView? = null
    fun getDownloadButton(): ImageButton? = null
    fun getPreviousTrackButton(): ImageButton = binding.controls.skipBack
    fun getSkipBehindButton(): ImageButton = binding.controls.seekBack
    /**
     * Play and pause share one view, so styling either getter's result styles both.
     */
    fun getPlayButton(): ImageButton = binding.controls.playPause
    fun getPauseButton(): ImageButton = binding.controls.playPause
    fun getSkipAheadButton(): ImageButton = binding.controls.seekForward
    fun getNextTrackButton(): ImageButton = binding.controls.skipForward
    fun getShareButton(): ImageButton? = null
    fun getBufferingSpinner(): ProgressBar = binding.controls.buffering

    // Internals

    private fun currentItem(): MediaItem? = serviceConnection.getCurrentMediaItem()

    private fun refreshTracks() {
        _binding ?: return
        adapter.setTracks(serviceConnection.getMediaItems(), serviceConnection.getCurrentMediaItemIndex())
    }

    private fun setControlsEnabled(commands: Player.Commands) {
        _binding ?: return
        // Every control needs both a current item and the matching session command, so passing
        // Player.Commands.EMPTY disables them all.
        val hasTrack = currentItem() != null
        binding.controls.playPause.isEnabled = hasTrack && commands.contains(Player.COMMAND_PLAY_PAUSE)
        binding.controls.seekBack.isEnabled = hasTrack && commands.contains(Player.COMMAND_SEEK_BACK)
        binding.controls.seekForward.isEnabled = hasTrack && commands.contains(Player.COMMAND_SEEK_FORWARD)
        binding.controls.skipBack.isEnabled = hasTrack && commands.contains(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
        binding.controls.skipForward.isEnabled = hasTrack && commands.contains(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
        binding.controls.seekbar.isEnabled = hasTrack && commands.contains(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
        binding.controls.playbackRate.isEnabled = hasTrack && commands.contains(Player.COMMAND_SET_SPEED_AND_PITCH)
    }

    private fun showNowPlaying(mediaItem: MediaItem) {
        _binding ?: return
        binding.nowPlaying.playingNothingMessage.visibility = View.GONE
        binding.nowPlaying.title.visibility = View.VISIBLE
        binding.nowPlaying.title.text = mediaItem.getTitle()
        val subtitle = mediaItem.getSubtitle()
        binding.nowPlaying.subtitle.text = subtitle
        // An empty subtitle hides its view rather than leaving a blank line.
        binding.nowPlaying.subtitle.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        // Items without an artwork URI get the theme's default image directly; with a URI, that
        // default image is passed to AudioBitmapUtils along with it.
        val artwork = mediaItem.getArtworkUri()?.toString()
        if (artwork != null) {
            AudioBitmapUtils.applyBitmapToImageView(artwork, binding.nowPlaying.image, App.INSTANCE.theme.audioplayer_tracklist_cell_default_image, null, null, null)
        } else {
            binding.nowPlaying.image.setImageDrawable(App.INSTANCE.theme.audioplayer_tracklist_cell_default_image)
        }
        // Re-checks the controls, since having a current item is one of their conditions.
        mediaBrowser?.availableCommands?.let { setControlsEnabled(it) }
    }

    private fun showNothingPlaying() {
        _binding ?: return
        binding.nowPlaying.playingNothingMessage.visibility = View.VISIBLE
        binding.nowPlaying.title.visibility = View.GONE
        binding.nowPlaying.subtitle.visibility = View.GONE
        binding.nowPlaying.image.setImageDrawable(App.INSTANCE.theme.audioplayer_tracklist_cell_default_image)
        // With zero duration, showTimes leaves the remaining-time text empty.
        showTimes(0, 0)
        binding.controls.seekbar.progress = 0
        setControlsEnabled(Player.Commands.EMPTY)
    }

    private fun showPlaybackRate(rate: Float) {
        val button = _binding?.controls?.playbackRate ?: return
        // A trailing .0 is dropped before the rate goes into the localised label, so 1.0 shows as
        // 1 and 2.0 as 2, while 1.25 stays 1.25.
        button.text = String.format(StringUtils.getLocalisableString(R.string.audioplayer_playback_rate), rate.toString().removeSuffix(".0"))
        // Called on every change, so the listener can restyle the button for the new rate.
        PugpigAudioPlayer.getUIEventListener().onPlaybackRateUpdated(button, rate)
    }

    private fun updateProgress() {
        val browser = mediaBrowser ?: return
        _binding ?: return
        if (userSeeking || currentItem() == null) return
        // An unknown duration (C.TIME_UNSET) or a non-positive one counts as 0, which gives the
        // bar a max of 0 and leaves the remaining time blank.
        val duration = browser.duration.takeIf { it != C.TIME_UNSET && it > 0 } ?: 0L
        val position = browser.currentPosition.coerceAtLeast(0L)
        binding.controls.seekbar.max = duration.toInt()
        // The position is clamped into the bar's millisecond range. Example: 190,000 ms into a
        // 185,000 ms track, the bar shows 185,000, its end.
        binding.controls.seekbar.progress = position.coerceAtMost(duration).toInt()
        showTimes(position, duration)
    }

    private fun showTimes(positionMs: Long, durationMs: Long) {
        _binding ?: return
        // Times are whole seconds, rounded down, and the remaining time never goes below zero.
        // Example: 65,400 ms into a 185,000 ms track shows 65 s elapsed and 119 s remaining, with
        // a leading minus.
        binding.controls.elapsed.text = TimeUtils.getReadableAbbreviatedTime(positionMs / 1000, TimeUnit.SECONDS)
        binding.controls.remaining.text = if (durationMs > 0) "-" + TimeUtils.getReadableAbbreviatedTime((durationMs - positionMs).coerceAtLeast(0) / 1000, TimeUnit.SECONDS) else ""
    }

    /** Queue rows can be dragged within the queue, or swiped away. */
    private val queueTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END) {
        // History rows, headers and the empty-queue row have no queue position and get no flags,
        // so only queue rows can be dragged or swiped.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (adapter.queuePositionOf(viewHolder.bindingAdapterPosition) >= 0) super.getMovementFlags(recyclerView, viewHolder) else 0

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = adapter.queuePositionOf(viewHolder.bindingAdapterPosition)
            val to = adapter.queuePositionOf(target.bindingAdapterPosition)
            if (from < 0 || to < 0) return false
            // Both rows are converted from queue positions to playlist indexes. Example: with
            // current index 2 and two history tracks, rows 0 to 2 are history and row 3 is the
            // queue header, so row 4 is queue position 0, which is playlist index 3. The adapter's
            // own lists change only through refreshTracks.
            serviceConnection.moveMediaItem(adapter.playlistIndexOfQueuePosition(from), adapter.playlistIndexOfQueuePosition(to))
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = adapter.queuePositionOf(viewHolder.bindingAdapterPosition)
            if (position >= 0) {
                serviceConnection.removeMediaItem(adapter.playlistIndexOfQueuePosition(position))
            } else {
                // If the row no longer maps to a queue position, the list is rebuilt instead,
                // which brings the swiped row back.
                refreshTracks()
            }
        }
    })
}
