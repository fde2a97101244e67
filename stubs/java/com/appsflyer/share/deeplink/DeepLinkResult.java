// Stand-in for AppsFlyer's Android SDK (af-android-sdk; the served 6.12.2 lacks com.appsflyer.share.deeplink,
// start() and performDeepLinking, so this stand-in replaces it):
// the outcome of resolving a link.
package com.appsflyer.share.deeplink;

public class DeepLinkResult {
    public enum Status {
        FOUND,
        NOT_FOUND,
        ERROR
    }

    private final Status status;
    private final DeepLink deepLink;

    public DeepLinkResult(Status status, DeepLink deepLink) {
        this.status = status;
        this.deepLink = deepLink;
    }

    public Status getStatus() {
        return status;
    }

    /** The link when the status is FOUND, else null. */
    public DeepLink getDeepLink() {
        return deepLink;
    }
}
