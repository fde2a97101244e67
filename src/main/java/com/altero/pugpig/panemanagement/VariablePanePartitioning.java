package com.altero.pugpig.panemanagement;

/**
 * As many panes per page as its renderer records, side by side.
 */
public class VariablePanePartitioning extends AbstractPanePartitioning {
    @Override
    public boolean isVertical() {
        return false;
    }
}
