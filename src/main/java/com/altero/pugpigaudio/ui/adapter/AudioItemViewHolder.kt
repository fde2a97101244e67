/*
 * Binds one audio track row in the tracklist: title, artwork, duration, subtitle and a spoken
 * description, plus download controls for queue rows. onBind stores the MediaItem and fills the
 * shared fields, then branches on itemViewType to queue or history handling. Queue rows tint their
 * icons, wire download and remove taps, and ask AudioDownloadManager for the download state
 * through a callback. History rows hide the download icons and drag handle. Row taps pass the
 * bound item to onClickMediaItem.
 */
package com.altero.pugpigaudio.ui.adapter

import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import androidx.annotation.StringRes
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.offline.Download
import com.altero.pugpigaudio.domain.AudioDownloadManager
import com.altero.pugpigaudio.domain.getArtworkUri
import com.altero.pugpigaudio.domain.getDuration
import com.altero.pugpigaudio.domain.getSubtitle
import com.altero.pugpigaudio.domain.getTitle
import com.altero.pugpigaudio.util.AudioBitmapUtils
import com.altero.pugpigaudio.util.TimeUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.ViewAudioItemBinding
import com.altero.pugpigbolt.util.StringUtils
import java.util.concurrent.TimeUnit

internal class AudioItemViewHolder(private val binding: ViewAudioItemBinding, private val onClickMediaItem: (MediaItem) -> Unit) : AudioViewHolder(binding), View.OnClickListener {

    /**
     * Replaced on each bind and read by the click handlers and the download-state callback, so
     * they act on the item currently shown rather than the one bound when a listener was created.
     */
    private var mediaItem: MediaItem? = null
    private val fallbackImage: Drawable by lazy { App.INSTANCE.theme.audioplayer_tracklist_cell_default_image }

    init {
        itemView.setOnClickListener(this)

        // The downloading icon must be an AnimationDrawable or this cast throws. Setting the view
        // as its callback lets frames redraw the view, and the animation is started once at
        // construction rather than on every bind.
        binding.downloading.drawable.run {
            (this as AnimationDrawable).callback = binding.downloading
            this.setVisible(true, true)
            this.start()
        }
    }

    override fun onClick(v: View) {
        mediaItem?.let { onClickMediaItem(it) }
    }

    fun onBind(mediaItem: MediaItem, bitmapCache: LruCache<String, Bitmap>) {
        this.mediaItem = mediaItem
        onBindViewHolder(bitmapCache)
        when(itemViewType) {
            AudioItemAdapter.TYPE_QUEUE -> onBindQueue()
            AudioItemAdapter.TYPE_HISTORY -> onBindHistory()
        }
    }

    fun showDownloadingIcon() {
        binding.downloadFrame.visibility = View.VISIBLE
        binding.download.visibility = View.GONE
        binding.downloading.visibility = View.VISIBLE
    }

    fun showDownloadIcon() {
        binding.downloadFrame.visibility = View.VISIBLE
        binding.download.visibility = View.VISIBLE
        binding.downloading.visibility = View.GONE
    }

    fun hideDownloadIcons() {
        binding.downloadFrame.visibility = View.GONE
        binding.download.visibility = View.GONE
        binding.downloading.visibility = View.GONE
    }

    private fun onBindViewHolder(bitmapCache: LruCache<String, Bitmap>) {
        binding.theme = App.INSTANCE.theme
        binding.title.text = mediaItem?.getTitle()
        (mediaItem?.getArtworkUri()?.toString().orEmpty()).run {
            if (this.isNotEmpty()) {
                AudioBitmapUtils.applyBitmapToImageView(this, binding.image, fallbackImage, lruCache = bitmapCache, onCompletion = null)
            } else {
                binding.image.setImageDrawable(fallbackImage)
            }
        }

        // run is called on a nullable value: this is null when there is no item or no duration,
        // which hides the label. The duration is read as seconds.
        mediaItem?.getDuration().run {
            if (this == null) {
                binding.duration.visibility = View.GONE
            } else {
                binding.duration.text = TimeUtils.getReadableAbbreviatedTime(this, TimeUnit.SECONDS)
                binding.duration.visibility = View.VISIBLE
            }
        }

        val subtitle = mediaItem?.getSubtitle()
        if (subtitle.isNullOrEmpty()) {
            binding.subtitle.visibility = View.GONE
        } else {
            binding.subtitle.text = subtitle
            binding.subtitle.visibility = View.VISIBLE
        }

        // Shows only when both duration and subtitle are visible, so it must run after both of
        // them are set.
        binding.separator.visibility = if (binding.duration.visibility == View.VISIBLE && binding.subtitle.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    private fun onBindQueue() {
        val theme = App.INSTANCE.theme
        itemView.contentDescription = contentDescription(R.string.audioplayer_description_tracklist_cell_up_next)
        binding.download.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_tracklist_cell_download_icon)
        binding.downloading.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_tracklist_cell_downloading_icon)

        binding.download.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.audioplayer_tracklist_cell_downloadbutton_tintcolor, BlendModeCompat.SRC_ATOP)
        binding.downloading.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.audioplayer_tracklist_cell_downloadbutton_tintcolor, BlendModeCompat.SRC_ATOP)
        binding.handle.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.audioplayer_tracklist_cell_dragbutton_tintcolor, BlendModeCompat.SRC_ATOP)

        binding.download.setOnClickListener {
            mediaItem?.let { item ->
                App.getAnalytics().trackAudioDownloadTapped(item, item.getDuration(), "queue_download_individual")
            }
            AudioDownloadManager.download(mediaItem)
        }
        binding.downloading.setOnClickListener { mediaItem?.let { AudioDownloadManager.remove(it) } }

        mediaItem?.run {
            // Captured now so the callback can compare it with the item bound when the state
            // arrives; otherwise a recycled holder could show another track's download state.
            val mediaId = mediaId
            AudioDownloadManager.stateForMediaItem(this) { downloadState ->
                if (mediaId != mediaItem?.mediaId) {
                    return@stateForMediaItem // Only apply download state if the mediaItem hasn't changed
                }
                when {
                    // A negative state shows the download button. Any state other than queued,
                    // downloading or completed also falls through to the download button.
                    downloadState < 0 -> showDownloadIcon()
                    // A completed download hides both icons and the frame around them.
                    downloadState == Download.STATE_COMPLETED -> hideDownloadIcons()
                    downloadState == Download.STATE_QUEUED || downloadState == Download.STATE_DOWNLOADING -> showDownloadingIcon()
                    else -> showDownloadIcon()
                }
            }
        }
    }

    private fun onBindHistory() {
        hideDownloadIcons()
        // Nothing in this class makes these visible again. RecyclerView reuses a holder only for
        // the same view type, so queue rows keep their handle.
        binding.handleSpace.visibility = View.GONE
        binding.handle.visibility = View.GONE
        itemView.contentDescription = contentDescription(R.string.audioplayer_description_tracklist_cell_history)
    }

    /**
     * Builds the spoken label from the title, then the long-form duration and the subtitle, each
     * prefixed with a comma only when present, then the action string. For example, a track with a
     * duration and no subtitle gives the title, a comma and the long-form time, then a comma and
     * the action text.
     */
    private fun contentDescription(@StringRes actionStringId: Int): String {
        val duration = mediaItem?.getDuration()
        val title = mediaItem?.getTitle()
        val time = if (duration == null) "" else ", ${TimeUtils.getReadableLongTime(duration, TimeUnit.SECONDS)}"
        val subtitle = if (mediaItem?.getSubtitle().isNullOrEmpty()) "" else ", ${mediaItem?.getSubtitle()}"
        return "$title$time$subtitle, ${StringUtils.getLocalisableString(actionStringId)}"
    }
}
