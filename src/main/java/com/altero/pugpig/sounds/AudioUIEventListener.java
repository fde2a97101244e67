package com.altero.pugpig.sounds;

import com.altero.pugpigaudio.ui.actions.AudioActions;

/**
 * The Pugpig products' additions to the audio player's UI events: the action popups offered for a
 * whole edition or a whole section (see com.elrora.mobile.AudioEditionBottomSheet and
 * AudioSectionBottomSheet).
 */
public interface AudioUIEventListener {
    void onEditionActionsPopupCreated(AudioActions actions);

    void onSectionActionsPopupCreated(AudioActions actions);
}
