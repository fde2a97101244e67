/*
 * A ProgressBar fixed in indeterminate mode, so it spins without showing any progress value.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinning activity indicator.
 */
public class ActivityIndicatorView extends ProgressBar {
    public ActivityIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
