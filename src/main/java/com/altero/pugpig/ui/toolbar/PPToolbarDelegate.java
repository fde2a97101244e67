package com.altero.pugpig.ui.toolbar;

/**
 * Told when an icon of a PPToolbar is tapped ("back" for the navigation icon).
 */
public interface PPToolbarDelegate {
    /**
     * True when the delegate has handled the tap.
     */
    boolean handleIconClick(String identifier);
}
