// Stand-in for AppsFlyer's Android SDK (af-android-sdk; the served 6.12.2 lacks com.appsflyer.share.deeplink,
// start() and performDeepLinking, so this stand-in replaces it):
// told of each resolved deep link.
package com.appsflyer.share.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
