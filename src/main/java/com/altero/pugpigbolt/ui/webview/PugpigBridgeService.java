package com.altero.pugpigbolt.ui.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;

import com.altero.pugpigbolt.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The JavaScript bridge installed as `pugpigBridgeService` in the app's web views. The host
 * supplies the audio, provider, tooltip and toast actions; this class gives the page the key
 * store (App.INSTANCE.kvStore, for example the "/my/<type>" following lists) and the
 * authorisation and notification status, and pushes changes to the page by calling
 * `window.pugpigBridgeServiceUpdate(name, value)` when the page defines it.
 */
public abstract class PugpigBridgeService {

    @JavascriptInterface
    public abstract void openAudioPlayer();

    @JavascriptInterface
    public abstract void playAudio(String payload);

    @JavascriptInterface
    public abstract boolean providerAction(String actionRequest);

    @JavascriptInterface
    public abstract void showToolTip(String toolTipDataJson);

    @JavascriptInterface
    public abstract void fireToast(String toastDataJson);

    /** The stored value, or null when the key is not set. */
    @JavascriptInterface
    public String getValue(String key) {
        return TextUtils.isEmpty(key) ? null : App.INSTANCE.kvStore.get(key);
    }

    /** Stores the value (null removes the key); every web view is told through KeyStoreWritten. */
    @JavascriptInterface
    public void setValue(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            App.INSTANCE.kvStore.set(key, value);
        }
    }

    @JavascriptInterface
    public String authorisationStatus() {
        return statusValue("authorisationStatus").toString();
    }

    @JavascriptInterface
    public String issueAuthorisationStatus() {
        return statusValue("issueAuthorisationStatus").toString();
    }

    @JavascriptInterface
    public boolean notificationStatus() {
        return remoteNotificationStatus();
    }

    /**
     * A request is `{"provider": name, "payload": {...}, "callback": function name}`. It runs as a
     * script action of the analytics provider of that name, whose result is passed to the page's
     * callback function. Returns whether a provider took it.
     */
    protected boolean providerAction(WebView webView, String actionRequest) {
        try {
            JSONObject request = new JSONObject(actionRequest);
            JSONObject payload = request.optJSONObject("payload");
            return App.getAnalytics().runScriptAction(request.optString("provider"),
                    payload != null ? payload : new JSONObject(), webView, request.optString("callback"));
        } catch (JSONException e) {
            App.getLog().w("Malformed provider action: %s", actionRequest);
            return false;
        }
    }

    public static boolean remoteNotificationStatus() {
        return NotificationManagerCompat.from(App.getContext()).areNotificationsEnabled();
    }

    /**
     * A script that hands the page the current value of the named status: authorisationStatus,
     * issueAuthorisationStatus or remoteNotificationStatus.
     */
    public static String getUpdateScriptFor(String name) {
        return updateScript(name, statusValue(name));
    }

    /** Tells the page that a key store entry changed, with its new value. */
    public static void postKeystoreUpdate(WebView webView, String key) {
        if (webView == null || TextUtils.isEmpty(key)) {
            return;
        }
        JSONObject value = new JSONObject();
        try {
            value.put("key", key);
            value.put("value", App.INSTANCE.kvStore.get(key));
        } catch (JSONException ignored) {}
        webView.evaluateJavascript(updateScript("keyStore", value), null);
    }

    private static Object statusValue(String name) {
        JSONObject status = new JSONObject();
        try {
            switch (name) {
                case "authorisationStatus":
                    status.put("authorised", App.getAuth().isAuthorised());
                    status.put("thirdParty", App.getAuth().isAuthorisedByThirdParty());
                    JSONObject userInfo = new JSONObject();
                    for (Map.Entry<String, ?> entry : App.getAuth().userInfo().entrySet()) {
                        userInfo.put(entry.getKey(), entry.getValue());
                    }
                    status.put("userInfo", userInfo);
                    break;
                case "issueAuthorisationStatus":
                    status.put("subscriberStatus", App.getAuth().subscriberStatus().name());
                    break;
                case "remoteNotificationStatus":
                    return remoteNotificationStatus();
                default:
                    break;
            }
        } catch (JSONException ignored) {}
        return status;
    }

    private static String updateScript(String name, Object value) {
        return "window.pugpigBridgeServiceUpdate && window.pugpigBridgeServiceUpdate("
                + JSONObject.quote(name) + ", " + value + ");";
    }
}
