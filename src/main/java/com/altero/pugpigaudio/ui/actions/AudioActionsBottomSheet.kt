/*
 * Shows a bottom sheet of actions for the audio items it was built with. The constructor writes
 * each item's JSON into the arguments. onCreateView parses that JSON back into AudioItems, labels
 * the buttons and wires them to an AudioActionPerformer, and only then calls the host's
 * onActionsBottomSheetCreated hook. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.altero.pugpigaudio.ui.actions

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import com.altero.pugpigaudio.domain.AudioItem
import com.altero.pugpigaudio.domain.PugpigAudioPlayer
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentAudioActionsBinding
import com.altero.pugpigbolt.util.StringUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

/**
 * The actions for a set of audio items as a bottom sheet (layout fragment_audio_actions). Each
 * action dismisses the sheet; adding to the player calls onAudioAdded. The items travel in the
 * arguments as their JSON, so a sheet recreated after a configuration change still has them.
 */
open class AudioActionsBottomSheet(items: ArrayList<AudioItem> = ArrayList()) : BottomSheetDialogFragment(), AudioActions {
    /**
     * The button getters use !! on this, so they throw before the view is made and after it is
     * destroyed.
     */
    private var binding: FragmentAudioActionsBinding? = null

    init {
        // Each item is stored as its JSON text, which AudioItem's constructor has already given a
        // "url" field.
        arguments = Bundle().apply { putStringArrayList(ITEMS, ArrayList(items.map { it.json.toString() })) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing list gives no items. The URL is read back from the "url" field that each JSON
        // object carries.
        val items = requireArguments().getStringArrayList(ITEMS).orEmpty().map { JSONObject(it) }
            .map { AudioItem(Uri.parse(it.optString("url")), it) }
        val binding: FragmentAudioActionsBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_audio_actions, container, false)
        this.binding = binding
        binding.theme = App.INSTANCE.theme
        val performer = AudioActionPerformer(requireContext(), items)
        // With several items the header is hidden, even though the title and subtitle are still
        // filled from the first item.
        binding.headerContainer.visibility = if (items.size == 1) View.VISIBLE else View.GONE
        items.firstOrNull()?.let {
            binding.headerTitle.text = it.title
            binding.headerSubtitle.text = it.subtitle
        }
        // Labels come from localisable strings and are set before the host hook, so the host can
        // still change them.
        binding.playNow.text = StringUtils.getLocalisableString(R.string.audioplayer_play_article_now)
        binding.playNext.text = StringUtils.getLocalisableString(R.string.audioplayer_play_article_next)
        binding.addToQueue.text = StringUtils.getLocalisableString(R.string.audioplayer_add_article_to_queue)
        binding.goToParent.text = StringUtils.getLocalisableString(R.string.audioplayer_go_to_parent)
        binding.goToQueue.text = StringUtils.getLocalisableString(R.string.audioplayer_go_to_queue)
        binding.share.text = StringUtils.getLocalisableString(R.string.audioplayer_share_url)
        // hasLink is true only for exactly one item with a non-empty link. With two items, both
        // the link and share buttons are hidden.
        binding.goToParent.visibility = if (performer.hasLink) View.VISIBLE else View.GONE
        binding.share.visibility = if (performer.hasLink) View.VISIBLE else View.GONE

        // Only the three adding actions call onAudioAdded, and they do so before dismissing.
        binding.playNow.setOnClickListener { performer.playNow(); onAudioAdded(); dismiss() }
        binding.playNext.setOnClickListener { performer.playNext(); onAudioAdded(); dismiss() }
        binding.addToQueue.setOnClickListener { performer.addToQueue(); onAudioAdded(); dismiss() }
        binding.goToQueue.setOnClickListener { performer.goToQueue(); dismiss() }
        binding.share.setOnClickListener { performer.share(); dismiss() }
        binding.goToParent.setOnClickListener { performer.openUrl(); dismiss() }
        // Runs after all labels, visibility and listeners are set, so the host's changes are not
        // overwritten.
        PugpigAudioPlayer.getUIEventListener().onActionsBottomSheetCreated(this)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so that the destroyed layout is not held.
        binding = null
    }

    /** Called after items were handed to the player. */
    open fun onAudioAdded() {}

    /**
     * Returns null outside the view's lifetime, unlike the getters below.
     */
    fun getContentView(): View? = binding?.root
    override fun getPlayNowButton(): Button = binding!!.playNow
    override fun getPlayNextButton(): Button = binding!!.playNext
    override fun getAddToQueueButton(): Button = binding!!.addToQueue
    fun getGoToQueueButton(): Button = binding!!.goToQueue
    fun getShareButton(): Button = binding!!.share
    fun getUrlButton(): Button = binding!!.goToParent

    private companion object {
        /**
         * The argument key under which the items' JSON strings are stored.
         */
        const val ITEMS = "items"
    }
}
