/*
 * Shows the message for an empty up-next queue, turning markdown links in the localised text into
 * spans tinted with the theme's link colour. getMessage gives the base EmptyQueueHolder access to
 * that TextView.
 */
package com.altero.pugpigaudio.ui.adapter

import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.ViewAudioEmptyQueueBinding
import com.altero.pugpigbolt.util.MarkdownLinkParser
import com.altero.pugpigbolt.util.StringUtils

internal class EmptyQueueViewHolder (private val binding: ViewAudioEmptyQueueBinding) : AudioItemAdapter.EmptyQueueHolder(binding.root) {

    override fun getMessage(): TextView = binding.emptyQueueMessage

    fun onBind() {
        val theme = App.INSTANCE.theme
        binding.theme = theme
        binding.emptyQueueMessage.text = binding.emptyQueueMessage.context.let { context ->
            MarkdownLinkParser.spannedStringFromMarkdownString(context, StringUtils.getLocalisableString(R.string.audioplayer_no_tracks_up_next_title), MarkdownLinkParser.LinkBehaviour.app, theme.audioplayer_tracklist_notracks_title_linkcolor)
        }
        // Without LinkMovementMethod the link spans still render, but taps on them are not
        // handled.
        binding.emptyQueueMessage.movementMethod = LinkMovementMethod.getInstance()
    }

}
