/*
 * Renders the "up next" header of the audio queue, styling its title, subtitle, separators,
 * clear-all button and offline toggle from the app theme and filling them from the track list.
 * onBind sums the track durations and builds the subtitle and the accessibility text through
 * getQueuedHeaderSubtitle. It then aligns the toggle icons with the persisted offline flag through
 * updateDownloadButton. Clicking the toggle flips that flag, aligns the icons again, starts or
 * stops downloads and notifies the EventListener. The getters return the bound views to callers.
 */
package com.altero.pugpigaudio.ui.adapter

import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.media3.common.MediaItem
import androidx.recyclerview.widget.RecyclerView
import com.altero.pugpigaudio.domain.AudioDownloadManager
import com.altero.pugpigaudio.domain.getDuration
import com.altero.pugpigaudio.io.AudioPlayerCache
import com.altero.pugpigaudio.util.TimeUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.ViewAudioHeaderQueueBinding
import com.altero.pugpigbolt.util.StringUtils
import java.util.concurrent.TimeUnit

class QueueHeaderViewHolder(private val eventListener: EventListener, val binding: ViewAudioHeaderQueueBinding):
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Receives the header's user actions; the holder does no queue clearing itself.
     */
    interface EventListener {
        fun onDownloadToggled(checked: Boolean)
        fun onClearQueueSelected()
    }

    /**
     * Every bind replaces the click listeners, so the toggle always acts on the trackList from the
     * latest bind. For example, durations 120, -1, null and 60 give a totalDuration of 180
     * seconds.
     */
    fun onBind(trackList: ArrayList<MediaItem>) {
        val theme = App.INSTANCE.theme

        // Only positive durations count towards the total
        val totalDuration: Long = trackList.sumOf{it.getDuration()?.takeIf{it > 0} ?: 0L}

        itemView.setBackgroundColor(theme.audioplayer_tracklist_header_backgroundcolor)
        // The spoken description uses the long readable time while the visible subtitle uses the
        // abbreviated one; for an empty queue the description ends with ", " and an empty
        // subtitle.
        itemView.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_tracklist_header_up_next) + ", " + getQueuedHeaderSubtitle(trackList.size, TimeUtils.getReadableLongTime(totalDuration, TimeUnit.SECONDS))

        binding.bottomSeparator.setBackgroundColor(theme.audioplayer_headerview_separatorcolor)
        binding.topSeparator.setBackgroundColor(theme.audioplayer_headerview_separatorcolor)

        binding.title.setTextColor(theme.audioplayer_tracklist_header_title_textcolor)
        binding.title.typeface = theme.audioplayer_tracklist_header_title_font
        binding.title.text = theme.audioplayer_tracklist_header_title_fontstyle.transform (StringUtils.getLocalisableString(R.string.audioplayer_header_title_up_next))
        theme.audioplayer_tracklist_header_title_fontstyle.apply(binding.title, 12)

        binding.subtitle.setTextColor(theme.audioplayer_tracklist_header_subtitle_textcolor)
        binding.subtitle.typeface = theme.audioplayer_tracklist_header_subtitle_font
        binding.subtitle.text = theme.audioplayer_tracklist_header_title_fontstyle.transform (StringUtils.getLocalisableString(R.string.audioplayer_header_title_up_next))
        binding.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.audioplayer_tracklist_header_subtitle_fontsize)

        binding.clearAllButton.text = StringUtils.getLocalisableString(R.string.audioplayer_clear_all_label)
        binding.clearAllButton.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_clear_all_button)
        binding.clearAllButton.setTextColor(theme.audioplayer_headerview_controls_clearallbutton_textcolor)
        binding.clearAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.audioplayer_headerview_controls_clearallbutton_fontsize)
        binding.clearAllButton.typeface = theme.audioplayer_headerview_controls_clearallbutton_font
        binding.downloadIcon.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_tracklist_header_downloadbutton)
        // SRC_ATOP paints the tint only over the icon's opaque pixels, keeping its shape.
        binding.downloadIcon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    theme.audioplayer_tracklist_header_downloadbutton_tintcolor, BlendModeCompat.SRC_ATOP)
        // The theme image is optional; when it is null the drawable from the layout stays.
        theme.audioplayer_tracklist_header_downloadbutton_image?.let {
            binding.downloadIcon.setImageDrawable(it)
        }
        binding.checkIcon.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_tracklist_header_downloadbutton_on)
        binding.checkIcon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                theme.audioplayer_tracklist_header_downloadbutton_ontintcolor, BlendModeCompat.SRC_ATOP)
        theme.audioplayer_tracklist_header_downloadbutton_onimage?.let {
            binding.checkIcon.setImageDrawable(it)
        }

        // This text replaces the earlier subtitle assignment; for an empty queue it is "", which
        // the next statement makes INVISIBLE so the view still keeps its space.
        binding.subtitle.text = getQueuedHeaderSubtitle(trackList.size,
                        TimeUtils.getReadableAbbreviatedTime(totalDuration, TimeUnit.SECONDS))
        binding.subtitle.visibility = if ((binding.subtitle.text?.isNotEmpty() == true)) View.VISIBLE else View.INVISIBLE

        // Icons are set from the stored flag before any click, so a rebind shows the persisted
        // state.
        updateDownloadButton()
        binding.downloadToggle.setOnClickListener {
            // The flag is written first, so updateDownloadButton shows the new state and
            // offlineEnabled, read back from the check icon, matches the stored value.
            AudioPlayerCache.writeAvailableOffline(!AudioPlayerCache.getAvailableOfflineEnabled())
            updateDownloadButton()
            val offlineEnabled = (binding.checkIcon.visibility == View.VISIBLE)
            App.getAnalytics().trackAudioOfflineToggle(offlineEnabled)
            if(offlineEnabled) {
                // Starts a download for every track in the bound list; an empty list starts none.
                for (item in trackList) {
                    AudioDownloadManager.download(item)
                }
            } else {
                AudioDownloadManager.stopActiveDownloads()
            }

            // The listener is told only after the downloads have been started or stopped.
            eventListener.onDownloadToggled(offlineEnabled)
        }
        // An empty queue disables clear-all, drops its listener and removes the content with GONE
        // so it takes no space.
        if (trackList.isNotEmpty()) {
            binding.clearAllButton.isEnabled = true
            binding.clearAllButton.setOnClickListener {
                eventListener.onClearQueueSelected()
            }
            binding.audioHeaderQueueContent.visibility = View.VISIBLE
        } else {
            binding.clearAllButton.isEnabled = false
            binding.clearAllButton.setOnClickListener(null)
            binding.audioHeaderQueueContent.visibility = View.GONE
        }
    }

    /**
     * Returns "" when queueSize is below 1. Otherwise it fills the localised pattern with a
     * plural-aware track count and the given duration string; for example, 3 tracks gives the
     * quantity string for 3 followed by the duration.
     */
    private fun getQueuedHeaderSubtitle(queueSize: Int, totalDuration: String): String{
        if(queueSize < 1) return ""
        return String.format(
                StringUtils.getLocalisableString(R.string.audioplayer_header_subtitle_up_next),
                StringUtils.getLocalisableQuantityString(R.string.audioplayer_number_of_tracks, arrayOf(queueSize)),
                totalDuration)
    }

    /**
     * Reads AudioPlayerCache on every call, so exactly one of the two icons is visible, and the
     * click handler relies on this to read the state back.
     */
    private fun updateDownloadButton() {
        if(AudioPlayerCache.getAvailableOfflineEnabled()){
            binding.downloadIcon.visibility = View.GONE
            binding.checkIcon.visibility = View.VISIBLE
        }else{
            binding.downloadIcon.visibility = View.VISIBLE
            binding.checkIcon.visibility = View.GONE
        }
    }

    /**
     * The getters return the bound views directly; a change made through them lasts only until the
     * next onBind restyles the view.
     */
    fun getDownloadToggle(): FrameLayout{
        return binding.downloadToggle
    }

    fun getClearButton(): Button{
        return binding.clearAllButton
    }

    /** The separator above the header. */
    fun getSeparator(): View = binding.topSeparator

    fun getTitle(): TextView = binding.title

    fun getSubtitle(): TextView = binding.subtitle

    fun getDownloadIcon(): ImageView = binding.downloadIcon

    fun getCheckIcon(): ImageView = binding.checkIcon
}
