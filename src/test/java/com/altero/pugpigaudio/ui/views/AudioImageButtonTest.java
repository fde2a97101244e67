/*
 * Checks that the app's resources load under Robolectric: a themed AudioImageButton dims when
 * disabled, and a string resource resolves.
 */
package com.altero.pugpigaudio.ui.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;


import com.altero.pugpigbolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resource pipeline: aapt2's R and resource APK, read by Robolectric, styling an AppCompat view. */
@RunWith(RobolectricTestRunner.class)
public class AudioImageButtonTest {
    @Test
    public void disabledButtonDimsItsImageUnderTheAppTheme() {
        // Built under AppTheme so the view's styled attributes resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        AudioImageButton button = new AudioImageButton(context);

        button.setEnabled(false);
        // Image alpha runs from 0 to 255: disabled gives 63, enabled gives the full 255.
        assertEquals(63, button.getImageAlpha());
        button.setEnabled(true);
        assertEquals(255, button.getImageAlpha());
        // A plain string lookup confirms the app's own resource table was read.
        assertEquals("Reader", context.getString(R.string.app_name));
    }
}
