/*
 * Drives an anonymous ViewPager2SwipeCallback directly with the page callbacks a ViewPager2 would
 * send, records each of its three hooks as a string, and compares the whole sequence at the end. A
 * selection counts as a swipe only when a drag began since the last idle. Every real page change
 * hides the old page and then shows the new one, and reselecting the current page emits nothing.
 */
package com.altero.pugpigbolt.ui.views;

import static org.junit.Assert.assertEquals;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Page changes become swipes only when dragged; every change moves visibility. */
public class ViewPager2SwipeCallbackTest {
    /**
     * Shared by all three hooks in call order, so the final list also checks the order within each
     * change: hide, show, then swipe.
     */
    private final List<String> events = new ArrayList<>();
    private final ViewPager2SwipeCallback callback = new ViewPager2SwipeCallback() {
        @Override public void onPageSwipeLeft(int previousIndex, int currentIndex) { events.add("left " + previousIndex + ">" + currentIndex); }
        @Override public void onPageSwipeRight(int previousIndex, int currentIndex) { events.add("right " + previousIndex + ">" + currentIndex); }
        @Override public void onPageVisibilityChange(int pageIndex, boolean visible) { events.add((visible ? "show " : "hide ") + pageIndex); }
    };

    @Test
    public void draggedChangesAreSwipesAndProgrammaticOnesAreNot() {
        callback.onPageSelected(2);                       // initial page, set by code
        callback.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_DRAGGING);
        callback.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_SETTLING);
        // Moving from 2 to 3 after a drag is reported as "left 2>3", since the index goes up.
        callback.onPageSelected(3);                       // user swiped to the next page
        callback.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        callback.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_DRAGGING);
        // A dragged move back from 3 to 2 is reported as "right 3>2".
        callback.onPageSelected(2);                       // user swiped back
        callback.onPageScrollStateChanged(ViewPager2.SCROLL_STATE_IDLE);
        callback.onPageSelected(2);                       // no change
        // No drag has happened since the last idle, so the jump to page 0 gives only "hide 2" and
        // "show 0".
        callback.onPageSelected(0);                       // setCurrentItem

        assertEquals(List.of(
                "show 2",
                "hide 2", "show 3", "left 2>3",
                "hide 3", "show 2", "right 3>2",
                "hide 2", "show 0"), events);
    }
}
