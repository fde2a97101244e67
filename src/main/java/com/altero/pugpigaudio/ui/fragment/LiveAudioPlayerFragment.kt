/*
 * A dialog screen plays a live audio stream. It shows what is playing now, a play/stop control
 * with a buffering spinner, and a pulsing live indicator. An AudioServiceConnection is created in
 * onCreate with this fragment as its delegate, and it is started and stopped with the fragment's
 * onStart and onStop. Once it connects, the browser is used as a MediaController to wire up the
 * taps. The delegate callbacks for the track, available commands, playback state and metadata then
 * update the header and the controls. The live symbol pulses through two alpha animations that
 * restart each other for as long as loopAnimation stays true.
 */
package com.altero.pugpigaudio.ui.fragment

import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.navigation.fragment.findNavController
import com.altero.pugpigaudio.domain.getArtworkUri
import com.altero.pugpigaudio.domain.getTitle
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigaudio.util.AudioBitmapUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentLiveAudioPlayerBinding
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.ui.BaseActivity
import com.altero.pugpigbolt.ui.BaseDialogFragment
import com.altero.pugpigbolt.ui.views.applyEdgeToEdgePadding
import com.altero.pugpigbolt.ui.views.setTitle
import com.altero.pugpigbolt.ui.views.setUpWithNavController
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils

class LiveAudioPlayerFragment : BaseDialogFragment(), AudioServiceConnection.Delegate {
    private lateinit var serviceConnection: AudioServiceConnection

    private var playingItem: MediaItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogTheme_Slide)
        // The connection must exist before onStart calls it, which is why it is built here rather
        // than lazily; the fragment itself receives every callback.
        serviceConnection = AudioServiceConnection(requireContext(), this, true)
    }

    private lateinit var binding: FragmentLiveAudioPlayerBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Every delegate callback writes to binding, so they rely on this view being inflated
        // before onStart opens the service connection.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_live_audio_player, container, false)
        binding.theme = App.INSTANCE.theme
        binding.toolbar.setUpWithNavController(findNavController(), useCloseIcon = true)
        binding.toolbar.setTitle(StringUtils.getLocalisableString(R.string.live_audioplayer_navigation_title), App.INSTANCE.theme.live_audioplayer_toolbar_titlefont)
        context?.let { context ->
            binding.toolbar.applyEdgeToEdgePadding(context)
        }
        // The dismissal is tracked only when an item has been seen through onCurrentTrackChanged.
        binding.toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
            playingItem?.let { App.getAnalytics().trackLiveAudioDismiss(it, "audio_player_tap_close") }
        }
        binding.playingNow.heading.text = StringUtils.getLocalisableString(R.string.live_audioplayer_now_playing_title)
        App.INSTANCE.theme.audioplayer_headerview_nowplaying_title_fontstyle.apply(binding.playingNow.heading, 16)
        binding.playingNow.playingNothingMessage.text = StringUtils.getLocalisableString(R.string.live_audioplayer_now_playing_nothing)
        binding.playingNow.image.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_now_playing_image)
        binding.playingNow.liveMessageText.text = StringUtils.getLocalisableString(R.string.live_audioplayer_live_indicator)
        // fadeIn and fadeOut are lateinit, so they must be built before the animateLiveButton call
        // below, or that call throws.
        initialiseLiveButtonAnimations()
        animateLiveButton(true)
        binding.controls.playPause.setPlayIcon(App.INSTANCE.theme.live_audioplayer_control_playbutton_image, App.INSTANCE.theme.audioplayer_control_playbutton_tintcolor)
        binding.controls.playPause.setPauseIcon(App.INSTANCE.theme.live_audioplayer_control_stopbutton_image, App.INSTANCE.theme.audioplayer_control_pausebutton_tintcolor)
        binding.controls.buffering.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_loading_spinner)
        // The controls start disabled and only become usable once onAvailableCommandsChanged
        // reports COMMAND_PLAY_PAUSE.
        defaultInterface()
        // The content is padded on the left, right and bottom by the cutout and system bar insets,
        // with the top left at 0. The insets are returned unconsumed, so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
            binding.liveAudioPlayerContent.setPadding(insets.left, 0, insets.right, insets.bottom)
            windowInsets
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        serviceConnection.onStart()
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Implicit tie in audio controls to music volume (as opposed to ring tone volume etc)
            it.volumeControlStream = AudioManager.STREAM_MUSIC

            // Portrait is forced only for phones under phoneOnly locking. onPause hands the
            // orientation back to BaseActivity.revalidateOrientation.
            if (App.getConfig().portraitLocking == BoltConfig.LockingLevel.phoneOnly && App.getDevice().isPhone) {
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            App.getAnalytics().trackAudioPlayerAppear()
        }
        // requireDialog throws if the fragment has no dialog, so this theming assumes it is shown
        // as a dialog.
        requireDialog().window?.let {
            ThemeUtils.themeStatusBar(it, App.INSTANCE.theme.live_audioplayer_toolbar_backgroundColour)
            ThemeUtils.themeNavigationBar(it, App.INSTANCE.theme.live_audioplayer_control_backgroundcolor, true)
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as? BaseActivity)?.revalidateOrientation()
    }

    override fun onStop() {
        super.onStop()
        serviceConnection.onStop()
    }

    override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
        onMediaControllerConnected(mediaBrowser)
    }

    override fun onAudioServiceDisconnected() {}
    /**
     * The listeners capture this controller instance and are set again on each connection,
     * replacing the earlier ones.
     */
    private fun onMediaControllerConnected(mediaController: MediaController) {
        binding.controls.buffering.setOnClickListener {
            mediaController.pause()
        }
        binding.controls.playPause.pauseOnClickListener = View.OnClickListener {
            mediaController.pause()
        }
        // The mini player preference is switched on before playback. Playback then seeks to the
        // item's default position first, which for a live stream is the live edge, so resuming
        // does not play stale buffered audio.
        val play = View.OnClickListener {
            if (!App.getAudioPreferences().showLiveMiniPlayer()) {
                App.getAudioPreferences().setShowLiveMiniPlayer(true)
            }

            mediaController.seekToDefaultPosition()
            mediaController.play()
            playingItem?.let { App.getAnalytics().trackLiveAudioPlay(it, "audio_player") }
        }
        binding.controls.playPause.playOnClickListener = play
        // Tapping anywhere on the now-playing header acts the same as the play button.
        binding.playingNow.root.setOnClickListener(play)
    }

    override fun onMediaItemsChanged(mediaItems: List<MediaItem>) {}

    override fun onCurrentTrackChanged(mediaItem: MediaItem?) {
        // Only refresh on a different item instance, or when nothing plays but the queue isn't empty
        if (mediaItem !== playingItem || (mediaItem == null && !serviceConnection.isEmpty())) {
            playingItem = mediaItem
            mediaItem?.let { mediaItem ->
                binding.playingNow.title.text = mediaItem.getTitle()
                binding.playingNow.subtitle.text = mediaItem.mediaMetadata.subtitle
                showNowPlayingImage()
                // A missing or empty artwork URI uses the theme's default image. Otherwise the
                // image is loaded into the view with the default passed along as the fallback
                // drawable.
                if (mediaItem.getArtworkUri()?.toString().isNullOrEmpty()) {
                    binding.playingNow.image.setImageDrawable(nowPlayingDefaultImage)
                } else {
                    AudioBitmapUtils.applyBitmapToImageView(mediaItem.getArtworkUri().toString(), binding.playingNow.image, nowPlayingDefaultImage, lruCache = null, onCompletion = null)
                }
            }
            // This runs even when mediaItem is null, so the header switches back to the
            // nothing-playing state.
            revalidateNowPlaying()
        }
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        // Both the button and the header are enabled together, and only while the player allows
        // play/pause.
        binding.controls.playPause.isEnabled = availableCommands.contains(Player.COMMAND_PLAY_PAUSE)
        binding.playingNow.root.isEnabled = availableCommands.contains(Player.COMMAND_PLAY_PAUSE)
    }

    override fun onPlaybackFailedChanged(failed: Boolean) {
        binding.controls.playPause.isFailed = failed
    }

    /**
     * The deferred buffering update is cleared on every state change and set only when buffering
     * cannot be shown straight away.
     */
    private var pendingInterfaceUpdate: Runnable? = null
    private var canShowBuffer = true
    override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) {
        pendingInterfaceUpdate = null
        when (playbackState) {
            // When ready, the live pulse restarts and the control shows stop while playing, or
            // play while paused.
            Player.STATE_READY -> {
                animateLiveButton(true)
                if (isPlaying) {
                    showPauseButton()
                } else {
                    showPlayButton()
                }
            }

            Player.STATE_BUFFERING -> {
                if (canShowBuffer) {
                    showBuffering()
                } else {
                    // defer showing the buffer in case we don't want to show it
                    pendingInterfaceUpdate = Runnable { showBuffering() }
                }
            }

            // Idle and ended both dim the live indicator and offer play again.
            Player.STATE_IDLE -> {
                animateLiveButton(false)
                showPlayButton()
            }

            Player.STATE_ENDED -> {
                animateLiveButton(false)
                showPlayButton()
            }
        }
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        // A null subtitle becomes an empty string. Visibility is not recomputed here, so an
        // existing subtitle view stays visible even when it is empty.
        binding.playingNow.subtitle.text = mediaMetadata.subtitle ?: ""
    }

    /**
     * This is the state before any service callback: controls disabled, play icon showing, and the
     * nothing-playing message in place of the track details.
     */
    private fun defaultInterface() {
        binding.playingNow.root.isEnabled = false
        binding.controls.playPause.isEnabled = false
        showPlayButton()
        hideNowPlaying()
    }

    private fun hideNowPlaying() {
        binding.playingNow.title.visibility = View.GONE
        binding.playingNow.subtitle.visibility = View.GONE
        binding.playingNow.image.visibility = View.GONE
        binding.playingNow.playingNothingMessage.visibility = View.VISIBLE
    }

    private fun revalidateNowPlaying() {
        binding.playingNow.title.visibility = if (playingItem != null) View.VISIBLE else View.GONE
        // The subtitle shows only when there is an item and its text is non-empty, so a blank line
        // does not take up space.
        binding.playingNow.subtitle.visibility = when {
            playingItem == null -> View.GONE
            binding.playingNow.subtitle.text.isNullOrEmpty() -> View.GONE
            else -> View.VISIBLE
        }
        binding.playingNow.image.visibility = if (playingItem != null) View.VISIBLE else View.GONE
        binding.playingNow.playingNothingMessage.visibility = if (playingItem == null) View.VISIBLE else View.GONE
        // The live pulse runs only while an item is present. With no item, it is dimmed to 0.2
        // alpha.
        animateLiveButton(playingItem != null)
    }

    private fun showNowPlayingImage() {
        binding.playingNow.image.visibility = View.VISIBLE
    }

    private fun showPauseButton() {
        // In playing mode the control shows the icon set through setPauseIcon, which is themed
        // with the live stop image.
        binding.controls.playPause.isPlaying = true
        binding.controls.playPause.visibility = View.VISIBLE
        binding.controls.buffering.visibility = View.GONE
    }

    private fun showPlayButton() {
        binding.controls.playPause.isPlaying = false
        binding.controls.playPause.visibility = View.VISIBLE
        binding.controls.buffering.visibility = View.GONE
    }

    private fun showBuffering() {
        binding.controls.playPause.visibility = View.GONE
        binding.controls.buffering.visibility = View.VISIBLE
    }

    private lateinit var fadeIn: Animation
    private lateinit var fadeOut: Animation

    /**
     * The image is read from the theme on first use and then reused for both the placeholder and
     * the fallback.
     */
    private val nowPlayingDefaultImage by lazy {
        App.INSTANCE.theme.live_audioplayer_headerview_nowplaying_default_image
    }

    /**
     * The two 800 ms fades chain into each other: fadeOut's end starts fadeIn and fadeIn's end
     * starts fadeOut. One full pulse therefore takes 1600 ms, and the loop continues until
     * loopAnimation is false.
     */
    private fun initialiseLiveButtonAnimations() {
        fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 800
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                if (loopAnimation) {
                    binding.playingNow.liveMessageSymbol.startAnimation(fadeOut)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })

        fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.duration = 800
        fadeOut.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationEnd(animation: Animation) {
                if (loopAnimation) {
                    binding.playingNow.liveMessageSymbol.startAnimation(fadeIn)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
    }

    /**
     * This flag is read by both animation listeners and written only by animateLiveButton.
     */
    private var loopAnimation = true

    /**
     * Starting always begins with fadeOut, so the symbol fades from 1 to 0 first. Stopping clears
     * the flag before cancelling, so an end callback cannot restart the chain, and then leaves the
     * container at 0.2 alpha.
     */
    private fun animateLiveButton(start: Boolean) {
        if (start) {
            loopAnimation = true
            binding.playingNow.liveMessageSymbol.startAnimation(fadeOut)
            binding.playingNow.liveMessageContainer.alpha = 1.0f
        } else {
            loopAnimation = false
            fadeIn.cancel()
            fadeOut.cancel()
            binding.playingNow.liveMessageContainer.alpha = 0.2f
        }
    }
}
