package com.altero.pugpig.ui;

/**
 * These are navigation modes for the pages of a document.
 */
public enum PPMPaneModel {
    /**
     * Declaration order sets ordinal(); reordering changes any stored ordinal values.
     */
    Scrolling,
    Horizontal,
    Vertical;
}
