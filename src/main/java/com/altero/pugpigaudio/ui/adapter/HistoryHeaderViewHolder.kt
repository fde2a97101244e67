/*
 * Styles the header row of the tracklist's history section from the app theme: background, title
 * text, font, colour and separator. The title and separator views are exposed through getters so
 * other code can adjust them after binding.
 */
package com.altero.pugpigaudio.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.ViewAudioHeaderHistoryBinding
import com.altero.pugpigbolt.util.StringUtils

class HistoryHeaderViewHolder(private val binding: ViewAudioHeaderHistoryBinding) : RecyclerView.ViewHolder(binding.root) {

    fun onBind() {
        val theme = App.INSTANCE.theme
        itemView.contentDescription = StringUtils.getLocalisableString(R.string.audioplayer_description_tracklist_header_history)
        itemView.setBackgroundColor(theme.audioplayer_tracklist_header_backgroundcolor)
        // The same font style object both transforms the string and is applied to the view. The
        // typeface is set explicitly afterwards, so it overrides any typeface that the apply call
        // sets.
        binding.headerTitle.text = theme.audioplayer_tracklist_header_title_fontstyle.transform(StringUtils.getLocalisableString(R.string.audioplayer_header_title_history))
        theme.audioplayer_tracklist_header_title_fontstyle.apply(binding.headerTitle, 12)
        binding.headerTitle.setTextColor(theme.audioplayer_tracklist_header_title_textcolor)
        binding.headerTitle.typeface = theme.audioplayer_tracklist_header_title_font
        binding.headerSeparator.setBackgroundColor(theme.audioplayer_headerview_separatorcolor)
    }

    fun getTitle(): TextView = binding.headerTitle

    fun getSeparator(): View = binding.headerSeparator

}
