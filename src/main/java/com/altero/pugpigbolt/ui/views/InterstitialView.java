package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.ui.util.Display;

/**
 * A full-screen brand cover (the window background with the app icon centred) laid over the
 * activity content when the app returns from the background. It holds briefly, fades out, removes
 * itself and then reports dismissal, so whatever the caller does next (an interstitial ad, tips)
 * comes after the cover has gone.
 */
public class InterstitialView extends FrameLayout {
    static final long HOLD_MS = 600;
    static final long FADE_MS = 300;
    private static final String TAG = "InterstitialView";

    private InterstitialView(Context context) {
        super(context);
        setTag(TAG);
        setBackgroundColor(windowBackgroundColour(context));
        // The cover takes all touches while it shows.
        setClickable(true);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        final int size = Display.dpToPixels(96);
        addView(icon, new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * With no parent nothing is shown and the callback gets false at once. A cover already
     * showing in the parent is replaced, so covers never stack. Otherwise the callback gets true
     * once the cover has faded out and been removed.
     */
    public static void show(@Nullable ViewGroup parent, Consumer<Boolean> onDismissed) {
        if (parent == null) {
            onDismissed.accept(false);
            return;
        }

        InterstitialView existing = parent.findViewWithTag(TAG);
        if (existing != null) {
            existing.animate().cancel();
            parent.removeView(existing);
        }

        final InterstitialView view = new InterstitialView(parent.getContext());
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.animate()
                .setStartDelay(HOLD_MS)
                .setDuration(FADE_MS)
                .alpha(0f)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationFinish() {
                        if (view.getParent() == parent) {
                            parent.removeView(view);
                            onDismissed.accept(true);
                        }
                    }
                })
                .start();
    }

    private static int windowBackgroundColour(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
        try {
            return a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
    }
}
