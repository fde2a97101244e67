/*
 * Shows the audio player screen. init inflates the layout, sets the toolbar title and loads an
 * AudioPlayerFragment into the container. A toolbar "back" action and a system back press both
 * close the screen through finish.
 */
package com.altero.pugpig.sounds;

import androidx.fragment.app.FragmentTransaction;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.toolbar.PPToolbar;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;

public class AudioPlayerViewController extends AppCompatViewController implements AppCompatViewController.OnBackPressedHandler {

    /**
     * Only the exact string "back" is handled and returns true, and any other action returns
     * false. The action must not be null, because equals is called on it.
     */
    private boolean handleNavigation(String action) {
        if (action.equals("back")) {
            finish();
            return true;
        }
        return false;
    }

    public boolean onNavigationAction(String action) {
        return handleNavigation(action);
    }

    @Override
    public boolean hasHandledBackPress() {
        // Every back press closes the screen and is reported as handled, so no other back handling
        // runs after this one.
        finish();
        return true;
    }
  
    @Override
    public void init() {
        super.init();
        // This must run before findViewById below, which looks up the toolbar in this layout.
        setContentView(R.layout.audio_player);

        setOnBackPressedHandler(this);

        PPToolbar toolbar = findViewById(R.id.audio_player_toolbar);
        String text = PPStringUtils.get(R.string.audioplayer_navigation_title);
        toolbar.setTitle(text);
        toolbar.setContentDescription(text);
        toolbar.setDelegate(action -> (AudioPlayerViewController.this).handleNavigation(action));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.containerView, new AudioPlayerFragment());
        transaction.commit();
    }
  
}
