package com.altero.pugpigbolt.ui.util;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that reports the end of an animation once, through
 * onAnimationFinish, whether the animation ran to its end or was cancelled (a cancel is followed by
 * an end, which is not reported a second time). Starting again rearms it.
 */
public abstract class AnimatorListener implements Animator.AnimatorListener {
    private boolean finished = false;

    public abstract void onAnimationFinish();

    @Override
    public void onAnimationStart(Animator animation) {
        finished = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    private void finish() {
        if (!finished) {
            finished = true;
            onAnimationFinish();
        }
    }
}
