/*
 * Audio actions sheet for one section. When its audio is queued, it sends an analytics event
 * tagged with the section name. After the base class creates the view, it tells the audio player's
 * UI event listener that a section popup was created, provided that listener is a
 * PPAudioUIEventListener.
 */
package com.elrora.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.sounds.PPAudioUIEventListener;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;

import java.util.ArrayList;

// Customize AudioActionsBottomSheet to track analytics
public class AudioSectionBottomSheet extends AudioActionsBottomSheet {

    /**
     * The section title reported to analytics when this sheet queues audio.
     */
    private final String sectionName;

    public AudioSectionBottomSheet(String sectionName, ArrayList<AudioItem> audioList) {
        super(audioList);
        this.sectionName = sectionName;
    }

    @Override
    public void onAudioAdded() {
        KGAnalyticsManager.sharedInstance().trackAudioAddSectionToQueue(sectionName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates the view before the listener is notified, so the listener sees a
        // sheet whose view already exists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        UIEventListener uiEventListener = PugpigAudioPlayer.getUIEventListener();
        // Any other listener type gets no callback, and the view is returned either way.
        if (uiEventListener instanceof PPAudioUIEventListener) {
            ((PPAudioUIEventListener) uiEventListener).onSectionActionsPopupCreated(this);
        }
        return view;
    }
}
