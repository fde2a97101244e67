package com.altero.pugpig.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Shows and hides views with a slide and fade.
 */
public class Animation {
    /**
     * Slides view out towards, or in from, the edge named by edges (PPMViewUtils mask bits:
     * 8 bottom, 32 top, 1 left, 4 right; checked in that order), fading it, over duration seconds.
     * A hidden view ends GONE.
     */
    public static void setHidden(final View view, final boolean hidden, int edges, float duration) {
        if (view == null) return;
        if (hidden && view.getVisibility() != View.VISIBLE) return;
        float dx = 0, dy = 0;
        if ((edges & 8) != 0) dy = Math.max(view.getHeight(), 1);
        else if ((edges & 32) != 0) dy = -Math.max(view.getHeight(), 1);
        else if ((edges & 1) != 0) dx = -Math.max(view.getWidth(), 1);
        else if ((edges & 4) != 0) dx = Math.max(view.getWidth(), 1);
        long millis = (long) (duration * 1000);
        view.animate().cancel();
        if (hidden) {
            ViewPropertyAnimator animator = view.animate().translationX(dx).translationY(dy).alpha(0f).setDuration(millis);
            animator.withEndAction(() -> {
                view.setVisibility(View.GONE);
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setAlpha(1f);
            });
        } else {
            if (view.getVisibility() != View.VISIBLE) {
                view.setTranslationX(dx);
                view.setTranslationY(dy);
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().translationX(0).translationY(0).alpha(1f).setDuration(millis);
        }
    }
}
