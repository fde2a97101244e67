package com.altero.pugpigbolt.ui.util;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A finish is reported once per run, whether the animation ends or is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AnimatorListenerTest {
    @Test
    public void cancelAndEndReportOneFinishAndARestartRearms() {
        final int[] finishes = {0};
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addListener(new AnimatorListener() {
            @Override public void onAnimationFinish() { finishes[0]++; }
        });

        animator.start();
        animator.cancel();                                // cancel, then end
        assertEquals(1, finishes[0]);

        animator.start();
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, finishes[0]);
    }
}
