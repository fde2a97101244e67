/*
 * Opens Twitter's tweet web intent with the encoded title as its text and the encoded link as its
 * url.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.ui.PagedDocControlEx;

/**
 * Shares the page's title and link through Twitter's web intent.
 */
public class TwitterSharing extends SharingService {
    public TwitterSharing(PagedDocControlEx pagedDocControl) {
        super(pagedDocControl);
    }

    @Override
    public String name() {
        return "Twitter";
    }

    @Override
    protected Intent intent(String title, String link) {
        // Gives up only when both are missing. A null title becomes empty text through encode, and
        // the url parameter is left out when there is no link.
        if (link == null && title == null) return null;
        String url = "https://twitter.com/intent/tweet?text=" + encode(title) + (link == null ? "" : "&url=" + encode(link));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
