/*
 * Shows a compact audio player bar and keeps it in step with an audio service reached through
 * AudioServiceConnection, which calls back into this fragment as its delegate. Connection, track,
 * command and playback-state callbacks update the title, artwork, play/pause/buffering views and a
 * progress bar that is polled every 100 ms. Button clicks reach the MediaController only after
 * onMediaControllerConnected has installed the listeners. A MotionLayout swipe reveals a dismiss
 * button that stops playback, disconnects and turns off the show preference. After a seek,
 * buffering display is held back for 500 ms through canShowBuffer and pendingInterfaceUpdate.
 */
package com.altero.pugpigaudio.ui.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.navigation.fragment.findNavController
import com.altero.pugpigaudio.domain.PugpigAudioPlayer
import com.altero.pugpigaudio.domain.getArtworkUri
import com.altero.pugpigaudio.domain.getTitle
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigaudio.util.AudioBitmapUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.NavGraphDirections
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentMiniAudioPlayerBinding
import com.altero.pugpigbolt.domain.BoltTheme
import com.altero.pugpigbolt.util.StringUtils
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * livePlayer selects the live variant throughout: navigation target, play/stop icons, show
 * preference, analytics calls, and whether the skip button and progress bar are shown.
 */
class MiniAudioPlayerFragment(val livePlayer: Boolean = false) : Fragment(), AudioServiceConnection.Delegate {
  lateinit var binding: FragmentMiniAudioPlayerBinding
  /**
   * Created in onCreate because it needs a context, then started and stopped with the fragment's
   * onStart and onStop.
   */
  private lateinit var serviceConnection: AudioServiceConnection;

  /**
   * A no-op until onMediaControllerConnected replaces it, so a dismiss before connection only
   * updates preferences and the layout.
   */
  private var onDismiss: Runnable = Runnable {  }
  /**
   * Kept apart from progressHandler so removeCallbacksAndMessages(null) in setIsSeeking clears
   * only seek-related posts and never the progress poller.
   */
  private val setSeekHandler = Handler(Looper.getMainLooper())
  private val progressHandler = Handler(Looper.getMainLooper())
  /**
   * Reposts itself every 100 ms; only onAudioServiceDisconnected removes it, and
   * progressCheckerRunning stops show() from starting a second loop.
   */
  private val progressChecker = object : Runnable {
    override fun run() {
      updateProgress()
      progressHandler.postDelayed(this, 100)
    }
  }
  private var progressCheckerRunning = false
  /**
   * False during the seek window; a BUFFERING state that arrives then is stored in
   * pendingInterfaceUpdate instead of being shown.
   */
  private var canShowBuffer: Boolean = true
  /**
   * Holds at most one deferred UI update, and every playback state change clears it, so only the
   * newest state can be replayed.
   */
  private var pendingInterfaceUpdate: Runnable? = null

  private val miniplayerDefaultImage: Drawable? by lazy {
    App.INSTANCE.theme.miniplayer_default_image
  }

  /**
   * Taps on the bar that the buttons do not consume open the full player, choosing the live or
   * on-demand destination.
   */
  private val gestureDetector = GestureDetector(context,
      object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
          if (livePlayer) {
            findNavController().navigate(NavGraphDirections.actionGlobalLiveAudioPlayer())
          } else {
            findNavController().navigate(NavGraphDirections.actionGlobalAudioPlayer())
          }
          return true
        }
      })

  // Since the parent view is the one with the onTouch listener, and the buttons are its children,
  // we define the following two onTouch handlers to ensure that touch events within the buttons
  // are consumed by the buttons children, but still allowing intercepted horizontal scrolls at any
  // time to be forwarded back to the parent.
  private var isScrollingHorizontallyOnButton = false
  private val horizontalScrollGestureDetector = GestureDetector(context,
    object : GestureDetector.SimpleOnGestureListener() {
      override fun onScroll(downEvent: MotionEvent?, currentEvent: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return handleScroll(downEvent, currentEvent)
      }

      override fun onFling(downEvent: MotionEvent?, currentEvent: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return handleScroll(downEvent, currentEvent)
      }

      // The direction is decided once per gesture from the total displacement since the down
      // event: for example dx 30 and dy 10 counts as horizontal, and the flag then stays set until
      // onButtonTouchEvent sees ACTION_UP. It always returns true.
      private fun handleScroll(downEvent: MotionEvent?, currentEvent: MotionEvent): Boolean {
        // If the gesture is accumulatively moving less vertically than it is horizontally,
        // this is intercepted and we treat swipes within buttons until we see an action up event.
        // If we see an up event, we stop treating scrolls as only horizontal.
        if (downEvent != null && !isScrollingHorizontallyOnButton) {
          val deltaX = abs(currentEvent.x - downEvent.x)
          val deltaY = abs(currentEvent.y - downEvent.y)
          isScrollingHorizontallyOnButton = deltaY <= deltaX
        }
        return true
      }
    })

  /**
   * Returns false so each button still handles the event itself, which keeps clicks working while
   * horizontal swipes are also passed on.
   */
  private fun onButtonTouchEvent(event: MotionEvent): Boolean {
    horizontalScrollGestureDetector.onTouchEvent(event)
    if (isScrollingHorizontallyOnButton && event.action == MotionEvent.ACTION_UP) {
      isScrollingHorizontallyOnButton = false
    }

    // This intercepts any horizontal scrolls within buttons and forwards them to the parent view.
    if (isScrollingHorizontallyOnButton) {
      // The root is the MotionLayout, so forwarding here drives the swipe that reveals the dismiss
      // button.
      binding.root.onTouchEvent(event)
    }
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Passing this registers the fragment as the delegate that receives every service callback
    // below.
    serviceConnection = AudioServiceConnection(requireContext(), this, livePlayer)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val binding = DataBindingUtil.inflate<FragmentMiniAudioPlayerBinding>(inflater, R.layout.fragment_mini_audio_player, container, false)
    this.binding = binding
    binding.theme = App.INSTANCE.theme
    binding.root.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    binding.skipBehind.setOnTouchListener { _, event -> onButtonTouchEvent(event) }
    binding.playPause.setOnTouchListener { _, event -> onButtonTouchEvent(event) }
    binding.buffering.setOnTouchListener { _, event -> onButtonTouchEvent(event) }
    // The current item is read before onDismiss runs, so the live analytics call still has it even
    // if the disconnect callback clears the weak reference.
    binding.dismiss.setOnClickListener {
      val currentItem = this.currentItem?.get()
      onDismiss.run()
      binding.playPause.callOnClick()
      if (livePlayer) {
        App.getAudioPreferences().setShowLiveMiniPlayer(false)
      } else {
        App.getAudioPreferences().setShowMiniPlayer(false)
      }
      // Setting progress to 0 puts the MotionLayout back in its start state, hiding the revealed
      // dismiss button.
      binding.root.progress = 0f
      if (livePlayer) {
        if (currentItem != null) {
          App.getAnalytics().trackLiveAudioDismiss(currentItem, "mini_player_swipe")
        }
      } else {
        App.getAnalytics().trackAudioDismiss("mini_player_swipe")
      }
    }

    binding.skipBehind.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_control_skip_behind)

    binding.dismissPadding.setBackgroundColor(App.INSTANCE.theme.miniplayer_dismiss_background_colour)
    binding.dismiss.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_floater_action_dismiss)
    // The dismiss button starts out hidden from accessibility, not clickable and not focusable;
    // onTransitionCompleted turns these on only when the end state is reached.
    binding.dismiss.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    binding.dismiss.setImageDrawable(BoltTheme.getTintedDrawable(App.INSTANCE.theme.miniplayer_dismiss_icon, App.INSTANCE.theme.miniplayer_dismiss_icon_tint_colour))
    binding.dismiss.setBackgroundColor(App.INSTANCE.theme.miniplayer_dismiss_background_colour)
    binding.dismiss.isClickable = false
    binding.dismiss.isFocusable = false

    // Both controls stay disabled until onAvailableCommandsChanged reports commands that allow
    // them.
    binding.skipBehind.isEnabled = false

    if (livePlayer) {
      binding.playPause.setPlayIcon(App.INSTANCE.theme.live_miniplayer_play_icon,
        App.INSTANCE.theme.miniplayer_iconColor)
      binding.playPause.setPauseIcon(App.INSTANCE.theme.live_miniplayer_stop_icon,
        App.INSTANCE.theme.miniplayer_iconColor)
    } else {
      binding.playPause.setPlayIcon(App.INSTANCE.theme.miniplayer_play_icon, App.INSTANCE.theme.miniplayer_iconColor)
      binding.playPause.setPauseIcon(App.INSTANCE.theme.miniplayer_pause_icon, App.INSTANCE.theme.miniplayer_iconColor)
    }
    binding.playPause.isEnabled = false

    binding.root.setTransitionListener(object : MotionLayout.TransitionListener {
      override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {}
      override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {}
      override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {}
      // Runs after each completed swipe, so the dismiss button is only interactive while the bar
      // is fully open at R.id.end.
      override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
        val isOpen = currentId == R.id.end
        binding.dismiss.isClickable = isOpen
        binding.dismiss.isFocusable = isOpen
        binding.dismiss.importantForAccessibility = when (isOpen) {
          true -> View.IMPORTANT_FOR_ACCESSIBILITY_YES
          else -> View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
      }
    })

    // Pads the bar horizontally for display cutouts and system bars, and widens the open-state
    // pocket to match the right inset.
    ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
      val insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
      binding.miniPlayer.setPadding(insets.left, 0, insets.right, 0)

      val dismiss = binding.dismiss

      // For example, a dismiss width of 56 px and a right inset of 24 px gives both constrained
      // views a width of 80 px in the end constraint set.
      val apply = {
        // As we're constrained to a minimum square of minHeight, we need to adjust the width for
        // the right insets to get correct positioning.
        val rightMarginWidth = dismiss.width + insets.right
        val constraintSet = binding.root.getConstraintSet(R.id.end)
        constraintSet.constrainWidth(binding.pocket.id, rightMarginWidth)
        constraintSet.constrainWidth(binding.dismissPadding.id, rightMarginWidth)
        binding.root.updateState(R.id.end, constraintSet)
      }

      // The dismiss width is only valid after layout, so otherwise the update waits for one layout
      // pass; the listener removes itself so it runs once.
      if (dismiss.isLaidOut && !dismiss.isLayoutRequested) {
        apply()
      } else {
        dismiss.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
          override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            view.removeOnLayoutChangeListener(this)
            apply()
          }
        })
      }

      // The insets are returned unconsumed, so child views still receive them.
      windowInsets
    }

    // For live audio the skip button is removed from the layout, while the progress bar is made
    // INVISIBLE and so keeps its space.
    if (livePlayer) {
      binding.skipBehind.visibility = View.GONE
      // We don't have a progress bar for live audio

      binding.progress.visibility = View.INVISIBLE
    }
    PugpigAudioPlayer.getUIEventListener().onMiniAudioPlayerCreated(this)
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    serviceConnection.onStart()
  }

  override fun onStop() {
    super.onStop()
    serviceConnection.onStop()
  }

  /**
   * Stops the poller and clears the referent while keeping the WeakReference, so the next track
   * change cannot match the old item.
   */
  override fun onAudioServiceDisconnected() {
    if (progressCheckerRunning) {
      progressHandler.removeCallbacks(progressChecker)
      progressCheckerRunning = false
    }

    currentItem?.clear()
  }

  private fun disconnectFromService(animate: Boolean) {
    hide(animate)
    serviceConnection.disconnectFromService()
  }

  override fun onAudioServiceConnected(connection: AudioServiceConnection, mediaBrowser: MediaBrowser) {
    // Disconnects when the show preference for this mode is off or the connection has nothing to
    // play; otherwise the controls are wired up.
    if (!App.getAudioPreferences().showMiniPlayer() && !livePlayer ||
      (livePlayer && !App.getAudioPreferences().showLiveMiniPlayer()) ||
      this.serviceConnection.isEmpty()
    ) {
      // The mini player is not to be shown or there is nothing to play. Disconnect.
      disconnectFromService(false)
    } else {
      onMediaControllerConnected(mediaBrowser)
    }
  }

  /**
   * Weak so the bar does not keep a MediaItem alive; it is compared by identity in
   * onCurrentTrackChanged.
   */
  private var currentItem: WeakReference<MediaItem>? = null;

  /**
   * A null track hides the bar without animation; passing the same instance again skips rebinding
   * and show().
   */
  override fun onCurrentTrackChanged(mediaItem: MediaItem?) {
    if (mediaItem == null) {
      currentItem = null
      hide(false /* animate */)
      return
    }

    if (currentItem?.get() === mediaItem) {
      return
    }

    this.currentItem = WeakReference(mediaItem)

    binding.title.isSelected = true
    binding.title.text = mediaItem.getTitle()

    val artworkUrl = mediaItem.getArtworkUri()?.toString()

    if (!artworkUrl.isNullOrEmpty()) {
      // Artwork is requested as a square of the root's minHeight. The image stays visible if the
      // load succeeds or a default image exists, and is removed otherwise.
      AudioBitmapUtils.applyBitmapToImageView(artworkUrl, binding.image, miniplayerDefaultImage, Size(binding.root.minHeight, binding.root.minHeight), null) { didLoadSuccessfully: Boolean ->
        binding.image.visibility = if (didLoadSuccessfully || miniplayerDefaultImage != null) View.VISIBLE else View.GONE
      }
    } else {
      binding.image.setImageDrawable(miniplayerDefaultImage)
      binding.image.visibility = if (miniplayerDefaultImage != null) View.VISIBLE else View.GONE
    }

    show()
  }


  /**
   * Each control is enabled only while the player offers the matching command.
   */
  override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
    binding.skipBehind.isEnabled = availableCommands.contains(Player.COMMAND_SEEK_BACK)
    binding.playPause.isEnabled = availableCommands.contains(Player.COMMAND_PLAY_PAUSE)
  }

  override fun onPlaybackFailedChanged(failed: Boolean) {
    binding.playPause.isFailed = failed
  }

  /**
   * Clearing pendingInterfaceUpdate first stops stale buffering from being replayed: if BUFFERING
   * is deferred during a seek and READY arrives within 500 ms, the pause button shows and the
   * deferred update is dropped.
   */
  override fun onPlaybackStateChanged(playbackState: Int, isPlaying: Boolean) {
    pendingInterfaceUpdate = null

    when (playbackState) {
      Player.STATE_IDLE -> showPlayButton()
      Player.STATE_BUFFERING -> {
        if (canShowBuffer) {
          showBuffering()
        } else {
          pendingInterfaceUpdate = Runnable {
            showBuffering()
          }
        }
      }
      Player.STATE_READY -> {
        if (isPlaying) {
          showPauseButton()
        } else {
          showPlayButton()
        }
      }
      Player.STATE_ENDED -> showPlayButton()
    }
  }

  // Wires the player controls to the connected controller.
  private fun onMediaControllerConnected(mediaController: MediaController) {
    // The button is gone for live audio, and the check here also ignores clicks. The seek is
    // wrapped so buffering caused by it is held back, and progress is refreshed at once instead of
    // waiting for the next poll.
    binding.skipBehind.setOnClickListener {
      if (!livePlayer) {
        setIsSeeking(true)
        // We have a 500ms throttle on processing state updates caused by seeking.
        mediaController.seekBack()
        updateProgress()
        setIsSeeking(false)
      }
    }

    // Tapping the buffering indicator pauses, in the same way as the pause button.
    binding.buffering.setOnClickListener {
      mediaController.pause()
    }

    binding.playPause.pauseOnClickListener = View.OnClickListener {
      mediaController.pause()
    }

    binding.playPause.playOnClickListener = View.OnClickListener {
      mediaController.play()
      if (livePlayer) {
        val currentItem = this.currentItem?.get()
        if (currentItem != null) {
          App.getAnalytics().trackLiveAudioPlay(currentItem, "mini_player")
        }
      }
    }

    // Dismissal stops playback and then slides the bar away before disconnecting.
    onDismiss = Runnable {
      mediaController.stop()
      disconnectFromService(true)
    }
  }

  /**
   * The first show ever is recorded in preferences so the reveal hint in onFirstShow plays only
   * once. translationY is reset because collapse leaves the root moved down by its height.
   */
  private fun show() {
    if (!App.getAudioPreferences().hasShownMiniPlayer()) {
      App.getAudioPreferences().setHasShownMiniPlayer(true)
      onFirstShow()
    }

    if (!isVisible) {
      binding.root.translationY = 0f
      binding.root.visibility = View.VISIBLE
    }

    if (!progressCheckerRunning && !livePlayer) {
      progressChecker.run()
      progressCheckerRunning = true
    }
  }

  /**
   * Opens the bar to reveal the dismiss button and then closes it again. The fired flag limits
   * transitionToStart to one call, while the tooltip is scheduled on every run.
   */
  private fun onFirstShow() {
    binding.root.transitionToEnd(object : Runnable {
      private var fired = false

      override fun run() {
        if (!fired) {
          fired = true
          binding.root.transitionToStart()
        }

        App.INSTANCE.tooltipManager.scheduleViewTip("miniplayer_dismiss", this@MiniAudioPlayerFragment, binding.root)
      }
    })
  }

  /**
   * Acts only while the fragment is visible; with animate the bar slides down before it is set to
   * GONE.
   */
  private fun hide(animate: Boolean) {
    if (isVisible) {
      if (animate) {
        collapse(Runnable {
          binding.root.visibility = View.GONE
        })
      } else {
        binding.root.visibility = View.GONE
      }
    }
  }

  /**
   * Android calls onAnimationEnd after a cancel as well, so the completion also runs when the
   * animation is cancelled.
   */
  private class CollapseListener(private val completion: Runnable) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
      completion.run()
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) {}
  }

  private fun collapse(completion: Runnable) {
    // Moves the root down by its own height over 200 ms, which takes it fully out of its original
    // bounds.
    val animCollapse = ObjectAnimator.ofFloat(binding.root, "translationY", binding.root.height.toFloat())
    animCollapse.duration = 200
    val set = AnimatorSet()
    set.addListener(CollapseListener(completion))
    set.play(animCollapse)
    set.start()
  }

  /**
   * Starting a seek drops any pending release and blocks buffering display. Ending one schedules a
   * release after 500 ms that replays the deferred update and allows buffering again.
   */
  private fun setIsSeeking(isSeeking: Boolean) {
    if (!isSeeking) {
      setSeekHandler.postDelayed({
        pendingInterfaceUpdate?.run()
        pendingInterfaceUpdate = null
        canShowBuffer = true
      }, 500)
    } else {
      // If we get a callback that relates to seeking our posted delayed updates are removed.
      // When we stop seeking, they get re-created.
      setSeekHandler.removeCallbacksAndMessages(null)
      canShowBuffer = false
    }
  }

  /**
   * Progress is a percentage: a position of 45000 against a duration of 180000 gives 100 × 45000 /
   * 180000 = 25. A missing or non-positive duration returns early, which avoids dividing by zero.
   */
  private fun updateProgress() {
    if (!livePlayer) {
      val duration = serviceConnection.getCurrentDuration()
      if (duration == null || duration <= 0) {
        return
      }

      val position = serviceConnection.getCurrentPosition() ?: return
      val progress = ((100 * position) / duration).toInt()
      binding.progress.setProgress(progress, true)
    }
  }

  private fun showPauseButton() {
    binding.playPause.isPlaying = true
    binding.playPause.visibility = View.VISIBLE
    binding.buffering.visibility = View.GONE
  }

  private fun showPlayButton() {
    binding.playPause.isPlaying = false
    binding.playPause.visibility = View.VISIBLE
    binding.buffering.visibility = View.GONE
  }

  /**
   * Buffering replaces the play/pause button rather than overlaying it, and showPlayButton and
   * showPauseButton restore it.
   */
  private fun showBuffering() {
    binding.playPause.visibility = View.GONE
    binding.buffering.visibility = View.VISIBLE
  }

  /**
   * These delegate callbacks need no action here, because the track title and artwork come from
   * onCurrentTrackChanged.
   */
  override fun onMediaItemsChanged(mediaItems: List<MediaItem>) {}
  override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

}
