package com.altero.pugpig.panemanagement;

/**
 * One pane per page, whatever its size.
 */
public class SinglePanePartitioning extends AbstractPanePartitioning {
    @Override
    protected boolean allowsMultiplePanes() {
        return false;
    }

    @Override
    public boolean isVertical() {
        return false;
    }
}
