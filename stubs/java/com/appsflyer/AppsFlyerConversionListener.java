// Stand-in for AppsFlyer's Android SDK (af-android-sdk; the served 6.12.2 lacks com.appsflyer.share.deeplink,
// start() and performDeepLinking, so this stand-in replaces it): the install-attribution listener that
// AppsFlyerLib.init takes. Nothing here attributes installs, so it is never called.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
