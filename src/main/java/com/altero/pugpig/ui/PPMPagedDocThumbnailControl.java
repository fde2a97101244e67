/*
 * Lays thumbnails side by side in a content view sized to hold them all, and turns a touch release
 * on that view into a page change on the paged document control. Each thumbnail slot is fullWidth
 * wide: the page width plus separation and border on both sides. Changing the borders, the
 * reflection or the border colour reloads the thumbnails so the new value takes effect.
 */
package com.altero.pugpig.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A thumbnail strip drawn by a PPMPagedDocThumbnailContentView, with page borders and, when the
 * theme asks, reflections under the thumbnails.
 */
public class PPMPagedDocThumbnailControl extends PagedDocThumbnailControl {
    private EdgeInsets pageBorders = new EdgeInsets(1, 1, 1, 1);
    private boolean showReflection;
    private int pageBorderColor;

    public PPMPagedDocThumbnailControl(Context context) {
        super(context);
    }

    public PPMPagedDocThumbnailControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdgeInsets pageBorders() {
        return pageBorders;
    }

    public void setPageBorders(EdgeInsets borders) {
        pageBorders = borders;
        reloadThumbnails();
    }

    /**
     * The room before the first thumbnail.
     */
    public float leftHorizontalPadding() {
        return 0;
    }

    /**
     * The width a thumbnail takes with its separation and borders.
     */
    public float fullWidth() {
        EdgeInsets sep = pageSeparation();
        return pageSize().width + sep.left + sep.right + pageBorders.left + pageBorders.right;
    }

    public boolean showReflection() {
        return showReflection;
    }

    public void setShowReflection(boolean show) {
        showReflection = show;
        reloadThumbnails();
    }

    public int pageBorderColor() {
        return pageBorderColor;
    }

    public void setPageBorderColor(int color) {
        pageBorderColor = color;
        reloadThumbnails();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected View createContentView() {
        PPMPagedDocThumbnailContentView content = new PPMPagedDocThumbnailContentView(getContext());
        content.setControl(this);
        // Width fits every slot after the left padding; for example page width 100, separation 5
        // and border 1 on each side give 112-pixel slots, so 10 thumbs need 1120.
        content.setMinimumWidth(Math.round(leftHorizontalPadding() + fullWidth() * numberOfThumbs()));
        // Reflections add a fifth of the page height below the thumbnails.
        content.setMinimumHeight(Math.round(pageSize().height * (showReflection ? 1.2f : 1f)));
        content.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && pagedDocControl != null) {
                // Maps the release point to a slot; for example x 250 with 112-wide slots gives
                // floor(2.23) = 2. Returning true consumes every touch, not just releases.
                int thumb = (int) Math.floor((event.getX() - leftHorizontalPadding()) / fullWidth());
                if (thumb >= 0 && thumb < numberOfThumbs()) pagedDocControl.setPageNumber(thumb, true);
            }
            return true;
        });
        return content;
    }
}
