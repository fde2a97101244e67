package com.altero.pugpigbolt.ui.views;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;

/**
 * A view that shows one page of the reader (a web article or a PDF page or spread). The hosting
 * ContentFragment passes it its content and forwards its lifecycle; the view reports back through
 * its ContentViewDelegate.
 */
public interface ContentView {
    void setDelegate(ContentViewDelegate delegate);

    void setContentUrl(String url, boolean isRefresh);

    void setSpreadContentUrls(String lUrl, String rUrl);

    void setStory(Story story);

    void setSpreadStories(Story lStory, Story rStory);

    void onAuthChanged();

    void persistScrollState();

    void restoreScrollState();

    void onPause();

    void onResume();

    void onVisibilityChanged(boolean visible);

    void setPaywallType(BoltConfig.Paywall.PaywallType paywallType);

    void onAppBarOffsetChanged(int offset);

    void onDestroy();
}
