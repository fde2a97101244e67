@file:JvmName("MediaItemExtKt")

package com.altero.pugpigaudio.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.altero.pugpigbolt.domain.Story
import org.json.JSONObject

/*
 * Audio payloads (from the web bridge and the actions sheet) as media3 MediaItems.
 *
 * A payload is JSON: {"url" (the audio, required), "id", "title", "subtitle", "image" (artwork),
 * "duration" (seconds), "link" (a page for the item, opened and shared from the actions sheet),
 * "stream" (true for live audio), "source", "type", "action"}. The whole payload, and the story it
 * came from, travel in the metadata extras, so they survive the hop to the playback service; the
 * audio URL is also the request metadata's mediaUri, which the service resolves into the playable
 * URI.
 */

private const val EXTRA_PAYLOAD = "com.altero.pugpigaudio.payload"
private const val EXTRA_STORY = "com.altero.pugpigaudio.story"

/** MediaItem.EMPTY when there is no payload (broken JSON) or it has no audio URL. */
@JvmOverloads
fun initMediaItem(payload: JSONObject?, story: Story? = null): MediaItem {
    val url = payload?.optString("url") ?: return MediaItem.EMPTY
    if (url.isEmpty()) return MediaItem.EMPTY
    val uri = Uri.parse(url)

    val extras = Bundle().apply {
        putString(EXTRA_PAYLOAD, payload.toString())
        story?.let { putString(EXTRA_STORY, it.augmentedStoryJsonObject.toString()) }
    }
    val metadata = MediaMetadata.Builder()
        .setTitle(payload.optString("title"))
        .setSubtitle(payload.optString("subtitle"))
        .setArtist(payload.optString("subtitle"))
        .setArtworkUri(payload.optString("image").takeIf { it.isNotEmpty() }?.let { Uri.parse(it) })
        .setIsPlayable(true)
        .setIsBrowsable(false)
        .setMediaType(if (payload.optBoolean("stream")) MediaMetadata.MEDIA_TYPE_RADIO_STATION else MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE)
        .setExtras(extras)
        .build()
    return MediaItem.Builder()
        .setMediaId(payload.optString("id").ifEmpty { url })
        .setUri(uri)
        .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(uri).setExtras(extras).build())
        .setMediaMetadata(metadata)
        .build()
}

/** The payload the item was made from (with its url), for passing it on as JSON. */
fun MediaItem.toPayload(): JSONObject {
    val stored = mediaMetadata.extras?.getString(EXTRA_PAYLOAD) ?: requestMetadata.extras?.getString(EXTRA_PAYLOAD)
    val json = stored?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
    if (!json.has("url")) {
        (requestMetadata.mediaUri ?: localConfiguration?.uri)?.let { json.put("url", it.toString()) }
    }
    if (!json.has("id")) json.put("id", mediaId)
    return json
}

private fun MediaItem.payloadString(key: String): String? =
    toPayload().optString(key).takeIf { it.isNotEmpty() }

fun MediaItem.isStream(): Boolean = toPayload().optBoolean("stream")

fun MediaItem.getTitle(): String = mediaMetadata.title?.toString() ?: payloadString("title") ?: ""

val MediaItem.title: String
    @JvmName("title") get() = getTitle()

fun MediaItem.getSubtitle(): String = mediaMetadata.subtitle?.toString() ?: payloadString("subtitle") ?: ""

val MediaItem.subtitle: String
    @JvmName("subtitle") get() = getSubtitle()

fun MediaItem.getArtworkUri(): Uri? = mediaMetadata.artworkUri ?: payloadString("image")?.let { Uri.parse(it) }

val MediaItem.artworkUri: Uri?
    @JvmName("artworkUri") get() = getArtworkUri()

/** Seconds, or -1 when the payload does not say. */
fun MediaItem.getDuration(): Long {
    val payload = toPayload()
    return if (payload.has("duration")) payload.optDouble("duration", -1.0).toLong() else -1L
}

val MediaItem.duration: Long
    @JvmName("duration") get() = getDuration()

/** The page link of the item, when the payload has one. */
val MediaItem.userDefinedUrl: String?
    get() = payloadString("link")

fun MediaItem.getStory(): Story? =
    (mediaMetadata.extras?.getString(EXTRA_STORY) ?: requestMetadata.extras?.getString(EXTRA_STORY))?.let { Story(it) }

fun MediaItem.getAudioSource(): String? = payloadString("source")

fun MediaItem.getAudioType(): String? = payloadString("type") ?: if (isStream()) "live" else null

/** The item with its playable URI restored from the request metadata (after an IPC hop). */
fun MediaItem.resolved(): MediaItem {
    if (localConfiguration != null) return this
    val uri = requestMetadata.mediaUri ?: toPayload().optString("url").takeIf { it.isNotEmpty() }?.let { Uri.parse(it) } ?: return this
    return buildUpon().setUri(uri).build()
}

/** Shares the item's link through the system share sheet. */
fun MediaItem.shareMediaItem(context: Context) {
    val link = userDefinedUrl ?: return
    val title = getTitle()
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, if (title.isEmpty()) link else "$title\n$link")
    if (title.isNotEmpty()) send.putExtra(Intent.EXTRA_SUBJECT, title)
    val chooser = Intent.createChooser(send, title)
    if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}
