package com.altero.pugpigaudio.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Size;

import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter.EmptyQueueHolder;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.AudioBitmapUtils;
import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.util.RunnableWith;
import com.altero.pugpigbolt.App;

/**
 * Hooks through which a host app shapes the audio player. Every hook has a default: the player
 * opens through the app's own /c/audioplayer route, URLs go through the app's deep-link handling
 * and artwork is loaded by AudioBitmapUtils. The on...Created hooks hand the host each view as it
 * is made; by default they do nothing. The player styles its screens from the app's theme before
 * the hook, and its list rows and headers each time they are bound, after it.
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

    /** The full player's views are made (its view getters). */
    default void onAudioPlayerCreated(AudioPlayerFragment fragment) {
    }

    default void onMiniAudioPlayerCreated(MiniAudioPlayerFragment fragment) {
    }

    default void onActionsBottomSheetCreated(AudioActionsBottomSheet sheet) {
    }

    default void onActionsPopupCreated(AudioActionsPopupWindow window) {
    }

    /** The playback rate button now shows rate. */
    default void onPlaybackRateUpdated(MaterialButton button, float rate) {
    }

    default void onQueueHeaderCreated(QueueHeaderViewHolder holder) {
    }

    default void onHistoryHeaderCreated(HistoryHeaderViewHolder holder) {
    }

    default void onEmptyQueueCreated(EmptyQueueHolder holder) {
    }

    /** A row of the queue (up next) is made. */
    default void onQueuedAudioCreated(AudioViewHolder holder) {
    }

    /** A row of the history is made. */
    default void onHistoryAudioCreated(AudioViewHolder holder) {
    }

    // Asked by the hosts of an older player. This player takes its fallback images, header
    // subtitle, dialog texts and notification intent from its theme, strings and service, and does
    // not ask for them: the defaults answer null.

    default Drawable getFallbackAudioViewHolderImage() {
        return null;
    }

    default Drawable getFallbackNowPlayingImage() {
        return null;
    }

    default Drawable getFallbackNowPlayingMiniImage() {
        return null;
    }

    /** The up-next header's subtitle for count tracks of total duration detail. */
    default String getQueuedHeaderSubtitle(int count, String detail) {
        return null;
    }

    /** Texts of the dialog asking whether a tapped track keeps or clears the queue. */
    default AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText() {
        return null;
    }

    /** Texts of the dialog confirming "clear all". */
    default AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText() {
        return null;
    }

    /** What a tap on the playback notification opens. */
    default PendingIntent getAudioNotificationPendingIntent() {
        return null;
    }
}
