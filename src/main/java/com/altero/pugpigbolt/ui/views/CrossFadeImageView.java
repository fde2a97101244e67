package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button whose picture changes by cross-fading (the content screen's alternate edition
 * thumbnail). With no picture it is hidden.
 */
public class CrossFadeImageView extends AppCompatImageView {

    static final int FADE_MILLIS = 300;

    public CrossFadeImageView(Context context) {
        super(context);
    }

    public CrossFadeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossFadeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fades from the picture shown now (or from nothing) to the given one and shows the view. A
     * null drawable clears the picture and hides the view; the same drawable again does nothing.
     */
    public void crossFadeTo(@Nullable Drawable drawable) {
        if (drawable == null) {
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        Drawable current = getDrawable();
        if (current instanceof TransitionDrawable) {
            // The picture a previous fade ended on.
            current = ((TransitionDrawable) current).getDrawable(1);
        }
        if (current == drawable) return;
        Drawable from = current != null ? current : new ColorDrawable(Color.TRANSPARENT);
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] { from, drawable });
        transition.setCrossFadeEnabled(true);
        setImageDrawable(transition);
        transition.startTransition(FADE_MILLIS);
    }
}
