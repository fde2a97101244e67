package com.altero.pugpigaudio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import com.altero.pugpigaudio.util.AudioBitmapUtils;
import com.altero.pugpigaudio.util.RunnableWith;
import com.altero.pugpigbolt.App;

/**
 * Hooks through which a host app shapes the audio player. Every hook has a default: the player
 * opens through the app's own /c/audioplayer route, URLs go through the app's deep-link handling
 * and artwork is loaded by AudioBitmapUtils.
 */
public interface UIEventListener {

    /** Opens the full audio player. */
    default void onOpenAudioPlayer(Context context) {
        App.handleDeepLink(context, Uri.parse(App.INSTANCE.sourceBaseUrl + "/c/audioplayer"));
    }

    /** Opens a URL tapped in the player (a track's link, a link in the empty-queue message). */
    default void handleUrl(Context context, String url) {
        if (url != null) App.handleDeepLink(context, Uri.parse(url));
    }

    /** Loads artwork; the callback gets null when it cannot be loaded. */
    default void retrieveBitmapFromUri(String uri, Size size, RunnableWith<Bitmap> completion) {
        AudioBitmapUtils.INSTANCE.retrieveBitmap(uri, size, null, completion::run);
    }
}
