package com.altero.pugpigaudio.domain;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;

import com.altero.pugpigaudio.util.JSONUtil;

import org.json.JSONObject;

/**
 * An audio track as the older audio API describes it: the audio URI and its payload JSON (see
 * MediaItemExt for the fields). Converts to and from a media3 MediaItem.
 */
public class AudioItem {
    @NonNull public final Uri uri;
    @NonNull public final JSONObject json;

    public AudioItem(@NonNull Uri uri, JSONObject json) {
        this.uri = uri;
        this.json = json != null ? json : new JSONObject();
        JSONUtil.put(this.json, "url", uri.toString());
    }

    public static AudioItem fromMediaItem(MediaItem mediaItem) {
        JSONObject payload = MediaItemExtKt.toPayload(mediaItem);
        return new AudioItem(Uri.parse(payload.optString("url")), payload);
    }

    public MediaItem toMediaItem() {
        return MediaItemExtKt.initMediaItem(json, null);
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getSubtitle() {
        return json.optString("subtitle");
    }

    public String getImageUrl() {
        return json.optString("image");
    }

    /** Seconds, or -1 when unknown */
    public long getDuration() {
        return json.has("duration") ? (long) json.optDouble("duration", -1) : -1;
    }

    public String getLink() {
        return json.optString("link");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AudioItem && ((AudioItem) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
