/*
 * Maps a fraction from 0 to 1 onto a bar of 1000 integer steps and back.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar whose progress is a fraction from 0 to 1.
 */
public class ProgressView extends ProgressBar {
    private static final int MAX = 1000;

    public ProgressView(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(MAX);
    }

    public void setProgress(float progress) {
        // Input is clamped first. 0.4567 becomes 457 and 1.3 becomes 1000, and progress() reads
        // 457 back as 0.457.
        setProgress(Math.round(Math.max(0f, Math.min(1f, progress)) * MAX));
    }

    public float progress() {
        return getProgress() / (float) MAX;
    }
}
