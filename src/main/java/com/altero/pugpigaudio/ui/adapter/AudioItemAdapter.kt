package com.altero.pugpigaudio.ui.adapter

import android.graphics.Bitmap
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.recyclerview.widget.RecyclerView
import com.altero.pugpigaudio.domain.PugpigAudioPlayer
import com.altero.pugpigbolt.databinding.ViewAudioEmptyQueueBinding
import com.altero.pugpigbolt.databinding.ViewAudioHeaderHistoryBinding
import com.altero.pugpigbolt.databinding.ViewAudioHeaderQueueBinding
import com.altero.pugpigbolt.databinding.ViewAudioItemBinding

/**
 * The full player's track list: the history (tracks before the current one, most recent last),
 * then the "up next" header and the queue, or the empty-queue message. Row positions are mapped
 * back to playlist indexes for the listener: history row i is playlist index i, queue row j is
 * playlist index currentIndex + 1 + j.
 */
class AudioItemAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), QueueHeaderViewHolder.EventListener {

    interface Listener {
        /** A history or queue track was tapped; index is its playlist index. */
        fun onTrackSelected(playlistIndex: Int, mediaItem: MediaItem)
        fun onClearQueueSelected()
        fun onDownloadToggled(checked: Boolean)
    }

    /** The row shown in place of an empty queue. */
    abstract class EmptyQueueHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun getMessage(): TextView
    }

    companion object {
        const val TYPE_HISTORY = 0
        const val TYPE_QUEUE = 1
        const val TYPE_HISTORY_HEADER = 2
        const val TYPE_QUEUE_HEADER = 3
        const val TYPE_EMPTY_QUEUE = 4
    }

    private val bitmapCache = LruCache<String, Bitmap>(24)
    private var history: List<MediaItem> = emptyList()
    private var queue: List<MediaItem> = emptyList()
    private var currentIndex: Int = -1

    /** Replaces the rows from the playlist (without the end item) and the current index. */
    fun setTracks(mediaItems: List<MediaItem>, currentIndex: Int) {
        val current = currentIndex.coerceIn(-1, mediaItems.size)
        this.currentIndex = current
        history = if (current > 0) mediaItems.subList(0, current).toList() else emptyList()
        queue = if (current + 1 < mediaItems.size) mediaItems.subList(current + 1, mediaItems.size).toList() else emptyList()
        notifyDataSetChanged()
    }

    fun getQueue(): List<MediaItem> = queue

    private fun historyRows() = if (history.isEmpty()) 0 else history.size + 1

    override fun getItemCount(): Int = historyRows() + 1 + (if (queue.isEmpty()) 1 else queue.size)

    override fun getItemViewType(position: Int): Int {
        val historyRows = historyRows()
        return when {
            position < historyRows -> if (position == 0) TYPE_HISTORY_HEADER else TYPE_HISTORY
            position == historyRows -> TYPE_QUEUE_HEADER
            queue.isEmpty() -> TYPE_EMPTY_QUEUE
            else -> TYPE_QUEUE
        }
    }

    /** The queue position (0-based) of a row, or -1 for rows that are not queue tracks. */
    fun queuePositionOf(adapterPosition: Int): Int =
        if (getItemViewType(adapterPosition) == TYPE_QUEUE) adapterPosition - historyRows() - 1 else -1

    /** The playlist index of a queue position. */
    fun playlistIndexOfQueuePosition(queuePosition: Int): Int = currentIndex + 1 + queuePosition

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val events = PugpigAudioPlayer.getUIEventListener()
        return when (viewType) {
            TYPE_HISTORY_HEADER -> HistoryHeaderViewHolder(ViewAudioHeaderHistoryBinding.inflate(inflater, parent, false)).also { events.onHistoryHeaderCreated(it) }
            TYPE_QUEUE_HEADER -> QueueHeaderViewHolder(this, ViewAudioHeaderQueueBinding.inflate(inflater, parent, false)).also { events.onQueueHeaderCreated(it) }
            TYPE_EMPTY_QUEUE -> EmptyQueueViewHolder(ViewAudioEmptyQueueBinding.inflate(inflater, parent, false)).also { events.onEmptyQueueCreated(it) }
            else -> AudioItemViewHolder(ViewAudioItemBinding.inflate(inflater, parent, false)) { mediaItem ->
                val historyIndex = history.indexOf(mediaItem)
                val queueIndex = queue.indexOf(mediaItem)
                when {
                    historyIndex >= 0 -> listener.onTrackSelected(historyIndex, mediaItem)
                    queueIndex >= 0 -> listener.onTrackSelected(playlistIndexOfQueuePosition(queueIndex), mediaItem)
                }
            }.also { if (viewType == TYPE_HISTORY) events.onHistoryAudioCreated(it) else events.onQueuedAudioCreated(it) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HistoryHeaderViewHolder -> holder.onBind()
            is QueueHeaderViewHolder -> holder.onBind(ArrayList(queue))
            is EmptyQueueViewHolder -> holder.onBind()
            is AudioItemViewHolder -> {
                val item = if (holder.itemViewType == TYPE_HISTORY) history[position - 1] else queue[position - historyRows() - 1]
                holder.onBind(item, bitmapCache)
            }
        }
    }

    override fun onDownloadToggled(checked: Boolean) = listener.onDownloadToggled(checked)

    override fun onClearQueueSelected() = listener.onClearQueueSelected()
}
