/*
 * Turns frame rectangles into Android LayoutParams. dimension converts frame sizes to pixels or
 * size constants, paramsFor picks or reuses params that match the parent's layout type, the frame
 * origin becomes the left and top margins, and layoutNow calls layout on the view directly so its
 * bounds are set before the next layout pass. getBackgroundColor and setCornerRadius read and
 * reshape plain colour backgrounds.
 */
package com.altero.pugpig.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Frame-based layout: views are placed at absolute frames inside their parent (by left and top
 * margins), and laid out at once so their size reads back before the next layout pass.
 * <p>
 * The autoresizing masks are those of PPMViewUtils: 1 flexible left margin, 2 flexible width,
 * 4 flexible right margin, 8 flexible top margin, 16 flexible height, 32 flexible bottom margin.
 * A flexible width or height fills the parent. A negative width or height in a frame is passed on
 * as a LayoutParams constant (-1 match parent, -2 wrap content).
 */
public class ViewUtils {
    public static void setViewFrame(View view, Rect frame) {
        if (view == null || frame == null) return;
        ViewGroup.LayoutParams current = view.getLayoutParams();
        // A width or height of 0 keeps an existing match-parent size, so a zero-size frame does
        // not collapse a view that fills its parent.
        int width = dimension(frame.size.width, current != null && current.width == ViewGroup.LayoutParams.MATCH_PARENT && frame.size.width == 0);
        int height = dimension(frame.size.height, current != null && current.height == ViewGroup.LayoutParams.MATCH_PARENT && frame.size.height == 0);
        // For a view that has no ViewGroup parent yet, the type of params comes from its current
        // params.
        ViewGroup.LayoutParams params = paramsFor(view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null, current, width, height);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.leftMargin = Math.round(frame.origin.x);
            margins.topMargin = Math.round(frame.origin.y);
        }
        view.setLayoutParams(params);
        // Positions the view now; for a negative size, layoutNow keeps the view's current width or
        // height.
        layoutNow(view, frame);
    }

    public static void addSubview(ViewGroup parent, View subview, Rect frame) {
        addSubview(parent, subview, frame, 0);
    }

    public static void addSubview(ViewGroup parent, View subview, Rect frame, int mask) {
        // A flexible width (2) or height (16) fills the parent, and the margin on that axis is set
        // to 0, so the frame's x or y is ignored there.
        int width = (mask & 2) != 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dimension(frame.size.width, false);
        int height = (mask & 16) != 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dimension(frame.size.height, false);
        ViewGroup.LayoutParams params = paramsFor(parent, null, width, height);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.leftMargin = (mask & 2) != 0 ? 0 : Math.round(frame.origin.x);
            margins.topMargin = (mask & 16) != 0 ? 0 : Math.round(frame.origin.y);
        }
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rules = (RelativeLayout.LayoutParams) params;
            // Flexible top (8) and bottom (32) margins with a fixed height centre the view
            // vertically, and flexible left (1) and right (4) with a fixed width centre it
            // horizontally: mask 40 (8+32) centres vertically, while mask 56 (8+16+32) fills the
            // height instead.
            if ((mask & 8) != 0 && (mask & 32) != 0 && (mask & 16) == 0) rules.addRule(RelativeLayout.CENTER_VERTICAL);
            if ((mask & 1) != 0 && (mask & 4) != 0 && (mask & 2) == 0) rules.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams gravity = (FrameLayout.LayoutParams) params;
            // FrameLayout centres through gravity, so the margin on that axis is set to 0 to keep
            // the view centred instead of offset.
            if ((mask & 8) != 0 && (mask & 32) != 0 && (mask & 16) == 0) { gravity.gravity = (gravity.gravity & ~android.view.Gravity.VERTICAL_GRAVITY_MASK) | android.view.Gravity.CENTER_VERTICAL; gravity.topMargin = 0; }
            if ((mask & 1) != 0 && (mask & 4) != 0 && (mask & 2) == 0) { gravity.gravity = (gravity.gravity & ~android.view.Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) | android.view.Gravity.CENTER_HORIZONTAL; gravity.leftMargin = 0; }
        }
        parent.addView(subview, params);
        // Only fixed sizes are laid out at once; a fill or wrap size is a negative constant and is
        // left to the parent's normal layout pass.
        if (width >= 0 && height >= 0) {
            layoutNow(subview, frame);
        }
    }

    /**
     * The colour of a plain colour background, else 0.
     */
    public static int getBackgroundColor(View view) {
        Drawable background = view == null ? null : view.getBackground();
        // A null view, a missing background or a gradient or image background all give 0.
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        return 0;
    }

    /**
     * Rounds the corners of the view's background, keeping its colour.
     */
    public static void setCornerRadius(View view, float radius) {
        if (view == null) return;
        // The new GradientDrawable replaces the background; only a plain colour background carries
        // over, and anything else becomes colour 0.
        GradientDrawable rounded = new GradientDrawable();
        rounded.setColor(getBackgroundColor(view));
        rounded.setCornerRadius(radius);
        view.setBackground(rounded);
        // Clips the view's drawing to the rounded outline.
        view.setClipToOutline(true);
    }

    private static int dimension(float value, boolean keepMatchParent) {
        if (keepMatchParent) return ViewGroup.LayoutParams.MATCH_PARENT;
        // -1 becomes MATCH_PARENT and -2 or below becomes WRAP_CONTENT; other negative values such
        // as -1.5 or -0.5 also become MATCH_PARENT.
        if (value < 0) return value <= -2 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        // Non-negative sizes are rounded to whole pixels, so 12.5 gives 13.
        return Math.round(value);
    }

    private static ViewGroup.LayoutParams paramsFor(ViewGroup parent, ViewGroup.LayoutParams current, int width, int height) {
        // With no parent yet, the type of the existing params decides; a parent of a different
        // type than the current params gets new params of the parent's type, without the rules the
        // old params held.
        if (parent instanceof RelativeLayout || (parent == null && current instanceof RelativeLayout.LayoutParams)) {
            RelativeLayout.LayoutParams p = current instanceof RelativeLayout.LayoutParams
                    ? (RelativeLayout.LayoutParams) current : new RelativeLayout.LayoutParams(width, height);
            p.width = width;
            p.height = height;
            return p;
        }
        if (parent instanceof FrameLayout || (parent == null && current instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams p = current instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) current : new FrameLayout.LayoutParams(width, height);
            p.width = width;
            p.height = height;
            // A gravity of -1 means unset; top-start is set so the margins act as an offset from
            // the top-left corner.
            if (p.gravity == -1) p.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
            return p;
        }
        // Other MarginLayoutParams are changed in place and keep their own type.
        if (current instanceof ViewGroup.MarginLayoutParams) {
            current.width = width;
            current.height = height;
            return current;
        }
        if (parent == null) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        // Any other parent gets plain MarginLayoutParams.
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    private static void layoutNow(View view, Rect frame) {
        int left = Math.round(frame.origin.x);
        int top = Math.round(frame.origin.y);
        // A negative frame size keeps the view's current width or height for this layout.
        int width = frame.size.width >= 0 ? Math.round(frame.size.width) : view.getWidth();
        int height = frame.size.height >= 0 ? Math.round(frame.size.height) : view.getHeight();
        view.layout(left, top, left + width, top + height);
    }
}
