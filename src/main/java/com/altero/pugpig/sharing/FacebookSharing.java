/*
 * Opens Facebook's web share page with the URI-encoded page link as its u parameter. A page
 * without a shareable link yields no Intent, so nothing is started.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.ui.PagedDocControlEx;

/**
 * Shares the page's link through Facebook's web share dialog.
 */
public class FacebookSharing extends SharingService {
    public FacebookSharing(PagedDocControlEx pagedDocControl) {
        super(pagedDocControl);
    }

    @Override
    public String name() {
        return "Facebook";
    }

    @Override
    protected Intent intent(String title, String link) {
        if (link == null) return null;
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + encode(link)));
    }
}
