package com.altero.pugpigbolt.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows and hides a loading mask (a view laid over content while it loads). The mask appears only
 * if loading lasts longer than SHOW_DELAY_MS, so fast loads do not flash it, and fades out when
 * hidden.
 */
public class LoadingMaskHelper {
    static final long SHOW_DELAY_MS = 300;
    static final long FADE_OUT_MS = 200;

    private final View mask;
    private final Runnable reveal;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingMaskHelper(View mask) {
        this.mask = mask;
        this.reveal = () -> {
            mask.animate().cancel();
            mask.setAlpha(1f);
            mask.setVisibility(View.VISIBLE);
        };
    }

    public void show() {
        handler.removeCallbacks(reveal);
        if (mask.getVisibility() == View.VISIBLE) {
            reveal.run();
        } else {
            handler.postDelayed(reveal, SHOW_DELAY_MS);
        }
    }

    public void hide() {
        handler.removeCallbacks(reveal);
        if (mask.getVisibility() != View.VISIBLE) {
            return;
        }
        mask.animate().cancel();
        mask.animate().alpha(0f).setDuration(FADE_OUT_MS).setListener(new AnimatorListener() {
            @Override
            public void onAnimationFinish() {
                mask.setVisibility(View.GONE);
            }
        }).start();
    }
}
