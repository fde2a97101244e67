/*
 * Turns JSON audio payloads into MediaItems and hands them to the audio service connection. A
 * single object is converted once. An empty result is ignored, a stream is played as live audio,
 * and any other item is routed by its "action" field to the queue, play-next, play-now or an
 * actions screen. An array is converted item by item, the whole list is queued, and a toast
 * follows whose action opens the player. The Activity serves as the service context and, when it
 * is a TabContainerActivity, as the navigator.
 */
package com.altero.pugpigaudio.util;

import android.app.Activity;

import androidx.media3.common.MediaItem;

import com.altero.pugpigaudio.domain.MediaItemExtKt;
import com.altero.pugpigaudio.service.AudioServiceConnection;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioUtil {
    /**
     * Constant names must match the payload's "action" string exactly, since Action.valueOf is
     * case-sensitive.
     */
    enum Action {
        openActions,
        playNow,
        playNext,
        addToQueue
    }

    /**
     * These convenience overloads take no Story, and the null story is passed on to
     * MediaItemExtKt.initMediaItem.
     */
    public static void handleAudioPayload(Activity context, JSONObject payload) {
        handleAudioPayload(context, null, payload);
    }

    public static void handleAudioPayload(Activity context, JSONArray payload) {
        handleAudioPayload(context, null, payload);
    }

    public static void handleAudioPayload(Activity context, Story story, JSONObject payload) {
        MediaItem audioMediaItem = MediaItemExtKt.initMediaItem(payload, story);
        // An identity match with MediaItem.EMPTY marks a payload that could not be converted, so
        // nothing is played or queued.
        if (audioMediaItem == MediaItem.EMPTY) return;

        // Streams skip the action lookup entirely, so their "action" field has no effect.
        if (MediaItemExtKt.isStream(audioMediaItem)) {
            handleLiveAudioPayload(context, audioMediaItem);
            return;
        }

        Action action;
        // A missing field gives an empty string from optString, which valueOf rejects; both "" and
        // "PlayNow" end up as openActions.
        try {
            action = Action.valueOf(payload.optString("action"));
        } catch (IllegalArgumentException e) {
            action = Action.openActions;
        }

        switch (action) {
            case openActions:
                // From any other Activity type, openActions does nothing.
                if (context instanceof TabContainerActivity) {
                    context.runOnUiThread(() -> ((TabContainerActivity) context).navigate(
                            NavGraphDirections.actionGlobalAudioActions(
                                    MediaItemExtKt.toPayload(audioMediaItem).toString()
                            )));
                }
                break;
            case addToQueue:
                // addToQueue passes false,false to addMediaItem, playNext passes true,false and
                // playNow passes true,true; only this case shows the queued toast.
                AudioServiceConnection.Companion.addMediaItem(context, audioMediaItem, false, false);
                App.INSTANCE.toastManager.showToast("audio_queued", true, () ->
                {
                    if (context instanceof TabContainerActivity) {
                        ((TabContainerActivity) context).navigate(NavGraphDirections.actionGlobalAudioPlayer());
                    }
                    return Unit.INSTANCE;
                });
                break;
            case playNext:
                AudioServiceConnection.Companion.addMediaItem(context, audioMediaItem, true, false);
                break;
            case playNow:
                AudioServiceConnection.Companion.addMediaItem(context, audioMediaItem, true, true);
                break;
        }
    }

    public static void handleAudioPayload(Activity context, Story story, JSONArray payload) {
        List<MediaItem> audioMediaItems = new ArrayList<>();
        for (int i = 0; i < payload.length(); i++) {
            try {
                // An element that is not an object is logged and skipped, so the queued list can
                // be shorter than the payload; items that convert to EMPTY are not filtered out
                // here.
                audioMediaItems.add(MediaItemExtKt.initMediaItem(payload.getJSONObject(i), story));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AudioServiceConnection.Companion.addMediaItems(context, audioMediaItems);

        App.INSTANCE.toastManager.showToast("audio_queued", true, () ->
        {
            if (context instanceof TabContainerActivity) {
                ((TabContainerActivity) context).navigate(NavGraphDirections.actionGlobalAudioPlayer());
            }
            return Unit.INSTANCE;
        });
    }

    public static void handleLiveAudioPayload(Activity context, MediaItem mediaItem) {
        // For all cases, we want to play radio stream now
        AudioServiceConnection.Companion.addLiveMediaItem(context, mediaItem);
        // Every live play is also reported to analytics with the source "audio_card".
        App.getAnalytics().trackLiveAudioPlay(mediaItem, "audio_card");
    }
}
