// Stand-in for AppsFlyer's Android SDK (af-android-sdk; the served 6.12.2 lacks com.appsflyer.share.deeplink,
// start() and performDeepLinking, so this stand-in replaces it):
// a resolved deep link, its deep_link_value and the other parameters of the link.
package com.appsflyer.share.deeplink;

import java.util.Collections;
import java.util.Map;

public class DeepLink {
    private final Map<String, String> parameters;

    public DeepLink(Map<String, String> parameters) {
        this.parameters = Collections.unmodifiableMap(parameters);
    }

    /** Where the link leads inside the app, or null when the link does not say. */
    public String getDeepLinkValue() {
        return parameters.get("deep_link_value");
    }
}
