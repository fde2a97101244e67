package com.altero.pugpigbolt.ui.tabs;

/**
 * Implemented by a tab's primary destination that handles a tap on its already selected bottom
 * navigation item itself (for example by scrolling to the top or reloading), instead of the
 * default of popping one destination off the tab's back stack.
 */
public interface BottomNavDelegate {
    void onReselected();
}
