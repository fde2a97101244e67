package com.altero.pugpigbolt.ui.views;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Turns ViewPager2 page changes into swipe and visibility events. A swipe is reported only for a
 * page change that the user dragged to; programmatic moves (setCurrentItem) change visibility but
 * report no swipe. Moving to a higher index is a swipe left, to a lower index a swipe right.
 */
public abstract class ViewPager2SwipeCallback extends ViewPager2.OnPageChangeCallback {
    private int currentIndex = -1;
    private boolean isUserDragging = false;

    public abstract void onPageSwipeLeft(int previousIndex, int currentIndex);

    public abstract void onPageSwipeRight(int previousIndex, int currentIndex);

    public abstract void onPageVisibilityChange(int pageIndex, boolean visible);

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            isUserDragging = true;
        } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
            isUserDragging = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        final int previousIndex = currentIndex;
        if (previousIndex == position) {
            return;
        }
        currentIndex = position;

        if (previousIndex >= 0) {
            onPageVisibilityChange(previousIndex, false);
        }
        onPageVisibilityChange(position, true);

        if (previousIndex >= 0 && isUserDragging) {
            if (position > previousIndex) {
                onPageSwipeLeft(previousIndex, position);
            } else {
                onPageSwipeRight(previousIndex, position);
            }
        }
    }
}
