/*
 * Shows the audio action buttons for a list of items in a popup sized to its content. Each button
 * runs the matching AudioActionPerformer call on those items and then dismisses the popup. Go to
 * parent and share appear only when the performer reports a link, and the header of the shared
 * layout is always hidden. Once set up, the popup is handed to the UI event listener, which can
 * restyle the buttons through the getters.
 */
package com.altero.pugpigaudio.ui.actions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import com.altero.pugpigaudio.domain.AudioItem
import com.altero.pugpigaudio.domain.PugpigAudioPlayer
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentAudioActionsBinding
import com.altero.pugpigbolt.util.StringUtils

/** The same actions as AudioActionsBottomSheet, in a popup anchored to a view (showAsDropDown). */
class AudioActionsPopupWindow(context: Context, items: ArrayList<AudioItem>) :
    PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), AudioActions {

    /**
     * Inflated without a parent or attachment; init then makes its root the popup's content.
     */
    private val binding: FragmentAudioActionsBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.fragment_audio_actions, null, false)

    init {
        contentView = binding.root
        isFocusable = true
        isOutsideTouchable = true
        binding.theme = App.INSTANCE.theme
        val performer = AudioActionPerformer(context, items)
        binding.headerContainer.visibility = View.GONE
        binding.playNow.text = StringUtils.getLocalisableString(R.string.audioplayer_play_article_now)
        binding.playNext.text = StringUtils.getLocalisableString(R.string.audioplayer_play_article_next)
        binding.addToQueue.text = StringUtils.getLocalisableString(R.string.audioplayer_add_article_to_queue)
        binding.goToParent.text = StringUtils.getLocalisableString(R.string.audioplayer_go_to_parent)
        binding.goToQueue.text = StringUtils.getLocalisableString(R.string.audioplayer_go_to_queue)
        binding.share.text = StringUtils.getLocalisableString(R.string.audioplayer_share_url)
        binding.goToParent.visibility = if (performer.hasLink) View.VISIBLE else View.GONE
        binding.share.visibility = if (performer.hasLink) View.VISIBLE else View.GONE
        // Every action dismisses the popup after it runs, so one tap performs one action.
        binding.playNow.setOnClickListener { performer.playNow(); dismiss() }
        binding.playNext.setOnClickListener { performer.playNext(); dismiss() }
        binding.addToQueue.setOnClickListener { performer.addToQueue(); dismiss() }
        binding.goToQueue.setOnClickListener { performer.goToQueue(); dismiss() }
        binding.share.setOnClickListener { performer.share(); dismiss() }
        binding.goToParent.setOnClickListener { performer.openUrl(); dismiss() }
        // Called last, after the texts, visibility and listeners are set, so the listener sees the
        // finished popup and its changes are not overwritten by init.
        PugpigAudioPlayer.getUIEventListener().onActionsPopupCreated(this)
    }

    override fun getPlayNowButton(): Button = binding.playNow
    override fun getPlayNextButton(): Button = binding.playNext
    override fun getAddToQueueButton(): Button = binding.addToQueue
    /**
     * These three getters have no override, so they are not part of AudioActions; only code that
     * holds this popup type can reach them.
     */
    fun getGoToQueueButton(): Button = binding.goToQueue
    fun getShareButton(): Button = binding.share
    fun getUrlButton(): Button = binding.goToParent
}
