package com.altero.pugpig.ui;

import android.view.View;

/**
 * Customises the rows of a TableOfContentsControl. Each row is a RelativeLayout holding its title
 * Label with tag 5.
 */
public interface TableOfContentsDelegate {
    /**
     * A row view was created; add controls to it here.
     */
    void contentsDidAddControlsForItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, View view);

    /**
     * The row of pageNumber is about to be shown with its current content.
     */
    void contentsWillRenderItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, int pageNumber, View view);

    /**
     * The height of the row, in pixels, for the given row width.
     */
    float contentsHeightForItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, int pageNumber, float width);
}
