/*
 * Shows a bottom-sheet menu of actions for one audio item. The item is rebuilt from a JSON payload
 * in the navigation arguments, and the header shows its title, artwork, subtitle and duration. The
 * buttons play or queue the item through AudioServiceConnection, open or share its link, or open
 * the player queue. onCreateView does all the binding, onViewCreated tints the sheet, and onStart
 * sets the text direction and expands the sheet. Every action then pops this sheet off the
 * navigation back stack.
 */
package com.altero.pugpigaudio.ui.fragment

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.altero.pugpigaudio.domain.artworkUri
import com.altero.pugpigaudio.domain.duration
import com.altero.pugpigaudio.domain.initMediaItem
import com.altero.pugpigaudio.domain.shareMediaItem
import com.altero.pugpigaudio.domain.subtitle
import com.altero.pugpigaudio.domain.title
import com.altero.pugpigaudio.domain.userDefinedUrl
import com.altero.pugpigaudio.service.AudioServiceConnection
import com.altero.pugpigaudio.util.AudioBitmapUtils
import com.altero.pugpigaudio.util.AudioUriUtils
import com.altero.pugpigaudio.util.TimeUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.NavGraphDirections
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentAudioActionsBinding
import com.altero.pugpigbolt.domain.BoltBundle
import com.altero.pugpigbolt.util.JSONUtils
import com.altero.pugpigbolt.util.StringUtils
import java.util.concurrent.TimeUnit

class AudioActionsFragment : BottomSheetDialogFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The content view's parent is the sheet container, so the themed tint colours the whole
        // sheet rather than only the inflated layout.
        val bottomSheet: FrameLayout = view.parent as FrameLayout
        bottomSheet.setBackgroundTintList(ColorStateList.valueOf(App.INSTANCE.theme.audioplayer_actions_backgroundcolor))

    }
    override fun onStart() {
        super.onStart()
        // Direction follows the active bundle's preferred locale, not the device locale, so a
        // right-to-left bundle locale gives RTL text even on a left-to-right device.
        val layoutDirection: Int = TextUtils.getLayoutDirectionFromLocale(
                BoltBundle.activeBundle.preferredLocale)
        dialog?.window?.decorView?.textDirection =
                if(layoutDirection == View.LAYOUT_DIRECTION_RTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        val sheetVG = (this.view as ViewGroup?)
        if (sheetVG != null) {
            val bottomSheet = sheetVG.parent as View//...there can be only one parent - the bottom sheet view
            val bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet)
            // Forcing the expanded state opens the sheet at full height instead of its collapsed
            // peek height, so every button is visible at once.
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate this data binding layout
        val binding: FragmentAudioActionsBinding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_audio_actions, container, false)
        // When arguments exist, putAll writes into that same bundle, so saved-state values replace
        // argument values that have the same keys.
        val argsBundle = this.arguments ?: Bundle()
        if (savedInstanceState != null) {
            argsBundle.putAll(savedInstanceState)
        }
        val args = AudioActionsFragmentArgs.fromBundle(argsBundle)
        val payload = args.payload
        val json = JSONUtils.parse(payload)
        // The non-null assertion means a payload that JSONUtils.parse returns null for ends in an
        // exception here, before anything is bound.
        val mediaItem = initMediaItem(json!!)
        // Apply theme
        binding.theme = App.INSTANCE.theme
        // Localise button labels
        binding.playNow.text = StringUtils.getLocalisableString(R.string.audioplayer_play_article_now)
        binding.playNext.text = StringUtils.getLocalisableString(R.string.audioplayer_play_article_next)
        binding.addToQueue.text = StringUtils.getLocalisableString(R.string.audioplayer_add_article_to_queue)
        binding.goToParent.text = StringUtils.getLocalisableString(R.string.audioplayer_go_to_parent)
        binding.goToQueue.text = StringUtils.getLocalisableString(R.string.audioplayer_go_to_queue)
        binding.share.text = StringUtils.getLocalisableString(R.string.audioplayer_share_url)
        // Set header data
        binding.headerContainer.visibility = View.VISIBLE
        binding.headerTitle.text = mediaItem.title
        val artworkUrl = mediaItem.artworkUri?.toString()
        // A null or empty artwork URL falls back to the theme's header icon. Otherwise the image
        // is loaded at a 48 by 48 target size, with the theme icon passed along.
        if (!artworkUrl.isNullOrEmpty()) {
            binding.headerIcon.let {
                AudioBitmapUtils.applyBitmapToImageView(artworkUrl, it,
                        App.INSTANCE.theme.audioplayer_actions_header_icon, Size(48, 48), null, null)
            }
        } else {
            binding.headerIcon.setImageDrawable(App.INSTANCE.theme.audioplayer_actions_header_icon)
        }
        // An empty subtitle hides the view with GONE, so it takes no space in the header.
        if( mediaItem.subtitle.isEmpty() ){
            binding.headerSubtitle.visibility = View.GONE
        } else {
            binding.headerSubtitle.text = mediaItem.subtitle
        }
        // The duration is read as seconds. The abbreviated form is shown on screen, and the long
        // form becomes the content description read by screen readers.
        binding.headerDuration.text = TimeUtils.getReadableAbbreviatedTime(mediaItem.duration, TimeUnit.SECONDS)
        binding.headerDuration.contentDescription = TimeUtils.getReadableLongTime(mediaItem.duration, TimeUnit.SECONDS)
        // Set link icon and on-click behaviour
        if (!mediaItem.userDefinedUrl.isNullOrEmpty()) {
            binding.goToParent.visibility = View.VISIBLE
            binding.goToParent.setOnClickListener {
                App.handleDeepLink(context, Uri.parse(mediaItem.userDefinedUrl!!))
                findNavController().popBackStack()
            }
            if (AudioUriUtils.isShareable(mediaItem.userDefinedUrl)) {
                binding.share.visibility = View.VISIBLE
                binding.share.setOnClickListener {
                    // If the fragment has no context when clicked, sharing is skipped but the
                    // sheet is still popped.
                    context?.let { sheetContext -> mediaItem.shareMediaItem(sheetContext) }
                    findNavController().popBackStack()
                }
            }
        }
        // Set play button behaviour
        val context = requireContext()

        binding.playNow.setOnClickListener {
            // The flags set the queue behaviour: play now is next plus interrupt, play next is
            // next without interrupt, and add to queue sets neither.
            AudioServiceConnection.addMediaItem(context, mediaItem, addToFront = true, shouldPlay = true)
            findNavController().popBackStack()
        }
        binding.playNext.setOnClickListener {
           AudioServiceConnection.addMediaItem(context, mediaItem, addToFront = true, shouldPlay = false)
           // The controller is captured before popBackStack so the toast's action can still
           // navigate to the player after this sheet is gone.
           val controller = findNavController()

            App.getAnalytics().trackAudioPlayNext(mediaItem, mediaItem.duration)
            App.INSTANCE.toastManager.showToast("audio_playnext") {
                controller.navigate(NavGraphDirections.actionGlobalAudioPlayer())

            }
            findNavController().popBackStack()
        }

        // Set add to queue button behaviour
        binding.addToQueue.setOnClickListener {
            AudioServiceConnection.addMediaItem(context, mediaItem, addToFront = false, shouldPlay = false)
            val controller = findNavController()
            App.INSTANCE.toastManager.showToast("audio_queued", showAddedText= true) {
                controller.navigate(NavGraphDirections.actionGlobalAudioPlayer())

            }
            findNavController().popBackStack()
        }

        binding.goToQueue.setOnClickListener {
            // Popping first means the player replaces this sheet rather than opening on top of it.
            findNavController().popBackStack()
            findNavController().navigate(NavGraphDirections.actionGlobalAudioPlayer())
            // The queue length is read after the navigation call, from AudioServiceConnection, at
            // click time.
            App.getAnalytics().trackAudioGoToQueue(mediaItem, AudioServiceConnection.getQueueLength())
        }
        return binding.getRoot()
    }


}
