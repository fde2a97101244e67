/*
 * Implemented by a provider that measures how far readers scroll through a story.
 */
package com.altero.pugpigbolt.net.analytics;

import android.graphics.Point;
import android.util.Size;

public interface AnalyticsScrollDepthTracking {
    /**
     * @param size        the visible part of the page: its width and height, in px
     * @param scrollRange the scrolled-to range of the page: top (width) and bottom (height) of the
     *                    visible part, in px
     */
    void didScroll(Point size, Size scrollRange);
}
