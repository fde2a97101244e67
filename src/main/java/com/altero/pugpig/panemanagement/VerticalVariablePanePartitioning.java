package com.altero.pugpig.panemanagement;

/**
 * As many panes per page as its renderer records, one above the other.
 */
public class VerticalVariablePanePartitioning extends AbstractPanePartitioning {
    @Override
    public boolean isVertical() {
        return true;
    }
}
