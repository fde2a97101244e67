package com.altero.pugpig.net;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;

/**
 * Document actions of the newer Pugpig API.
 */
public class PPDocumentUtils {
    /**
     * Who asked for an action: the user, or the app on its own.
     */
    public enum RequestedBy {
        User,
        Automatic
    }

    /**
     * Buys (authorises) the edition and downloads it. A downloaded preview keeps its state while
     * it is bought. Purchases the user asked for are reported to analytics.
     */
    public static void purchase(final Document document, RequestedBy requestedBy) {
        if (document == null) return;
        if (requestedBy == RequestedBy.User) {
            KGAnalyticsManager.sharedInstance().trackBuyAction(document);
        }
        if (document.state() == Document.STATE_DOWNLOADED) {
            final int state = document.state;
            document.authoriseWithClass(null, success -> document.state = state);
        } else {
            document.authoriseAndDownload();
        }
    }
}
