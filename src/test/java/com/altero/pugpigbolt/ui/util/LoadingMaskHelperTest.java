package com.altero.pugpigbolt.ui.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The mask appears only for loads slower than its delay. */
@RunWith(RobolectricTestRunner.class)
public class LoadingMaskHelperTest {
    @Test
    public void fastLoadNeverShowsTheMaskAndSlowLoadDoes() {
        View mask = new View(RuntimeEnvironment.getApplication());
        mask.setVisibility(View.GONE);
        LoadingMaskHelper helper = new LoadingMaskHelper(mask);

        helper.show();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        helper.hide();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, mask.getVisibility());

        helper.show();
        ShadowLooper.idleMainLooper(LoadingMaskHelper.SHOW_DELAY_MS + 10, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, mask.getVisibility());
    }
}
