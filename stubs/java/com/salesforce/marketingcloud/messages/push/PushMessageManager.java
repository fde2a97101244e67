/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud.messages.push;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushMessageManager {
    public interface SilentPushListener {
        void silentPushReceived(Map<String, String> payload);
    }

    public interface PushTokenRefreshListener {
        void onTokenRefreshed(String token);
    }

    private String pushToken;
    private boolean pushEnabled;
    private final List<SilentPushListener> silentPushListeners = new ArrayList<>();
    private final List<PushTokenRefreshListener> tokenListeners = new ArrayList<>();

    public void setPushToken(String token) {
        pushToken = token;
        for (PushTokenRefreshListener listener : new ArrayList<>(tokenListeners)) listener.onTokenRefreshed(token);
    }

    public String getPushToken() {
        return pushToken;
    }

    public void enablePush() {
        pushEnabled = true;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void registerSilentPushListener(SilentPushListener listener) {
        silentPushListeners.add(listener);
    }

    public void registerTokenRefreshListener(PushTokenRefreshListener listener) {
        tokenListeners.add(listener);
    }
}
