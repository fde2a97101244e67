/*
 * Shows one thumbnail per page of the attached PagedDocControlEx in a horizontal scroller, built
 * by reloadThumbnails from that control's data source and image store. The two controls call each
 * other. setNavigator on the control calls setPagedDocControl here, and the control calls
 * setSelectedPageNumber on each page turn and reloadThumbnails after a snapshot. A tapped
 * thumbnail calls back setPageNumber. The strip is rebuilt whole on each reload, so changes to
 * sizes and separation take effect through that rebuild.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A strip of page thumbnails under a PagedDocControlEx: the pictures of the pages its image store
 * holds, blank for the others. Tapping a thumbnail turns to that page; the current page is
 * highlighted.
 */
public class PagedDocThumbnailControl extends FrameLayout {
    protected PagedDocControlEx pagedDocControl;
    private final HorizontalScrollView scroller;
    /**
     * Null from the start of a rebuild until createContentView sets it, and stays null if an
     * overriding createContentView does not.
     */
    private LinearLayout strip;
    private Size portraitSize = new Size(120, 160);
    private Size landscapeSize = new Size(160, 120);
    private EdgeInsets pageSeparation = new EdgeInsets(0, 5, 0, 5);
    private boolean limitMemoryUse;
    /**
     * -1 when no page is selected.
     */
    private int selectedPageNumber = -1;

    public PagedDocThumbnailControl(Context context) {
        this(context, null);
    }

    public PagedDocThumbnailControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPagedDocControl(PagedDocControlEx control) {
        pagedDocControl = control;
        reloadThumbnails();
    }

    /**
     * Keep pictures only of thumbnails near the visible ones.
     */
    public void setLimitMemoryUse(boolean limit) {
        limitMemoryUse = limit;
    }

    /**
     * Pixels between two thumbnails.
     */
    public void setPageSeparation(int separation) {
        // An odd separation puts the extra pixel on the right: 5 gives left 2 and right 3, so
        // neighbours sit 5 apart.
        pageSeparation = new EdgeInsets(0, separation / 2, 0, separation - separation / 2);
        reloadThumbnails();
    }

    public EdgeInsets pageSeparation() {
        return pageSeparation;
    }

    public void setPortraitSize(Size size) {
        portraitSize = new Size(size);
        reloadThumbnails();
    }

    public void setLandscapeSize(Size size) {
        landscapeSize = new Size(size);
        reloadThumbnails();
    }

    /**
     * The thumbnail size for the current orientation.
     */
    public Size pageSize() {
        // Orientation is read on each call, so a rotation shows at the next reload.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return new Size(landscape ? landscapeSize : portraitSize);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
        // Becoming visible rebuilds the whole strip.
        if (!hidden) reloadThumbnails();
    }

    public int numberOfThumbs() {
        return pagedDocControl == null || pagedDocControl.dataSource() == null ? 0 : pagedDocControl.dataSource().numberOfPages();
    }

    public int thumbNumber() {
        return selectedPageNumber;
    }

    public Bitmap thumbImageForThumbNumber(int thumb) {
        if (pagedDocControl == null || pagedDocControl.imageStore() == null) return null;
        return pagedDocControl.imageStore().imageForPageNumber(thumb);
    }

    void setSelectedPageNumber(int page) {
        selectedPageNumber = page;
        if (strip == null) return;
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The selected thumbnail is opaque and the others dim to 0.6; a page outside the strip
            // dims them all.
            strip.getChildAt(i).setAlpha(i == page ? 1f : 0.6f);
        }
        View selected = page >= 0 && page < strip.getChildCount() ? strip.getChildAt(page) : null;
        if (selected != null && selected.getWidth() > 0) {
            // Centres the thumbnail but never scrolls before the start. A 120-wide thumb at left
            // 1000 in a 600-wide scroller scrolls to 1000 - 240 = 760.
            scroller.smoothScrollTo(Math.max(0, selected.getLeft() - (scroller.getWidth() - selected.getWidth()) / 2), 0);
        } else if (selected != null) {
            selected.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    v.post(() -> {
                        if (strip != null && v.getParent() == strip && selectedPageNumber == page) {
                            scroller.smoothScrollTo(Math.max(0, v.getLeft() - (scroller.getWidth() - v.getWidth()) / 2), 0);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the thumbnails again from the image store.
     */
    public void reloadThumbnails() {
        scroller.removeAllViews();
        // Cleared before createContentView, so a subclass view that does not set strip leaves
        // setSelectedPageNumber only recording the page.
        strip = null;
        View content = createContentView();
        if (content != null) {
            scroller.addView(content);
        }
        setSelectedPageNumber(pagedDocControl == null ? -1 : pagedDocControl.pageNumber());
    }

    /**
     * The content of the strip; subclasses may draw the thumbnails themselves.
     */
    protected View createContentView() {
        strip = new LinearLayout(getContext());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        Size size = pageSize();
        int count = numberOfThumbs();
        int selected = pagedDocControl == null ? -1 : pagedDocControl.pageNumber();
        for (int i = 0; i < count; i++) {
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumb.setBackgroundColor(Color.WHITE);
            // With memory limiting on, only pages within 10 of the selected page get pictures: for
            // page 30 that is 20 to 40, and with no selection (-1) it is pages 0 to 9.
            boolean near = !limitMemoryUse || Math.abs(i - selected) <= 10;
            Bitmap image = near ? thumbImageForThumbNumber(i) : null;
            if (image != null) thumb.setImageBitmap(image);
            final int page = i;
            thumb.setOnClickListener(v -> {
                if (pagedDocControl != null) pagedDocControl.setPageNumber(page, true);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(size.width), Math.round(size.height));
            params.setMargins(pageSeparation.left, pageSeparation.top, pageSeparation.right, pageSeparation.bottom);
            strip.addView(thumb, params);
        }
        return strip;
    }

    /**
     * Drops the thumbnail pictures; they are shown again from the image store when reloaded.
     */
    public void releaseMemory() {
        // Only a strip built by createContentView is cleared; backgrounds and click listeners
        // stay.
        if (strip == null) return;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            if (child instanceof ImageView) ((ImageView) child).setImageDrawable(null);
        }
    }
}
