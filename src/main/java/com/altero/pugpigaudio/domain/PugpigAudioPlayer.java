package com.altero.pugpigaudio.domain;

import androidx.annotation.NonNull;

import com.altero.pugpigaudio.ui.UIEventListener;

/** Holds the host's UIEventListener; a default one (see UIEventListener) stands in until one is set. */
public class PugpigAudioPlayer {
    private static final UIEventListener DEFAULT_LISTENER = new UIEventListener() {
    };
    private static UIEventListener uiEventListener = DEFAULT_LISTENER;

    private PugpigAudioPlayer() {
    }

    @NonNull
    public static UIEventListener getUIEventListener() {
        return uiEventListener;
    }

    public static void setUIEventListener(UIEventListener listener) {
        uiEventListener = listener != null ? listener : DEFAULT_LISTENER;
    }
}
