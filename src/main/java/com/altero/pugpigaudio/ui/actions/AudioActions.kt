package com.altero.pugpigaudio.ui.actions

import android.content.Context
import android.net.Uri
import android.widget.Button
import com.altero.pugpigaudio.domain.AudioItem
import com.altero.pugpigaudio.domain.PugpigAudioPlayer
import com.altero.pugpigaudio.domain.shareMediaItem
import com.altero.pugpigaudio.service.AudioServiceConnection

/** The actions offered for one or more audio items: play now, play next, add to the queue. */
interface AudioActions {
    fun getPlayNowButton(): Button
    fun getPlayNextButton(): Button
    fun getAddToQueueButton(): Button
}

/** What the action buttons do, shared by the bottom sheet and the popup. */
internal class AudioActionPerformer(private val context: Context, private val items: List<AudioItem>) {
    private val mediaItems get() = items.map { it.toMediaItem() }

    fun playNow() {
        val media = mediaItems
        if (media.size == 1) AudioServiceConnection.addMediaItem(context, media[0], addToFront = true, shouldPlay = true)
        else if (media.isNotEmpty()) AudioServiceConnection.addMediaItems(context, media)
    }

    fun playNext() {
        // Added in reverse so that the first item ends up first after the current track
        mediaItems.asReversed().forEach { AudioServiceConnection.addMediaItem(context, it, addToFront = true, shouldPlay = false) }
    }

    fun addToQueue() {
        mediaItems.forEach { AudioServiceConnection.addMediaItem(context, it, addToFront = false, shouldPlay = false) }
    }

    fun goToQueue() = PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(context)

    fun share() {
        items.firstOrNull()?.toMediaItem()?.shareMediaItem(context)
    }

    fun openUrl() {
        items.firstOrNull()?.link?.takeIf { it.isNotEmpty() }?.let { PugpigAudioPlayer.getUIEventListener().handleUrl(context, Uri.parse(it).toString()) }
    }

    val hasLink: Boolean get() = items.size == 1 && !items[0].link.isNullOrEmpty()
}
