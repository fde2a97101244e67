/*
 * Callbacks through which a ScrollView reports each scroll movement, the start and end of a drag
 * (with whether deceleration follows) and the start and end of deceleration.
 */
package com.altero.pugpig.ui;

/**
 * Told about the scrolling of a ScrollView.
 */
public interface ScrollViewDelegate {
    void scrollViewDidScroll(ScrollView scrollView);

    void scrollViewWillBeginDecelerating(ScrollView scrollView);

    void scrollViewWillBeginDragging(ScrollView scrollView);

    void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate);

    void scrollViewDidEndDecelerating(ScrollView scrollView);
}
