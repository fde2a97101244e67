package com.altero.pugpigbolt.ui.views;

import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragment;

/**
 * What a ContentView needs from its host: the page fragment and the reader around it, the app bar,
 * and the signal that the content has been shown.
 */
public interface ContentViewDelegate {
    ContentFragment contentFragment();

    ContentGroupFragment contentGroupFragment();

    void showAppbar(boolean show);

    void onContentReady();
}
