/*
 * Connects the Marketing Cloud push SDK to the app's deep-link handling and notification display.
 * init reads settings from a Dictionary and builds a MarketingCloudConfig with a notification
 * icon, a launch-intent provider and a channel provider. It then starts the SDK asynchronously.
 * Once the SDK reports a usable status, init registers listeners for registration events, silent
 * pushes and token refreshes. KGFirebaseMessagingService passes Firebase messages to
 * handleOnMessageReceived and new tokens to onTokenRefresh. Every payload path finds its deep link
 * through getDeepLink, so the "deeplink" key wins over "_od".
 */
package com.altero.pugpig.net.pushnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.PPDeepLinkUtils;
import com.altero.pugpig.util.PPLog;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MCLogListener;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.Map;

public class KGExactTargetPushNotificationProvider implements KGPushProvider, KGFirebaseEvents {
    /**
     * Returns the "deeplink" value, or the "_od" value when "deeplink" is missing or empty. The
     * result is null when neither key is present, and data itself must be non-null.
     */
    private String getDeepLink(Map<String, String> data) {
        String deepLink = data.get("deeplink");
        if (TextUtils.isEmpty(deepLink) == true) {
            deepLink = data.get("_od");
        }

        return deepLink;
    }

    /**
     * Called from the registration listener that init registers. If the contact key is empty or is
     * the literal text "null", the device ID is stored and committed as the contact key. A failure
     * in that step is only logged, so the diagnostic logging below still runs.
     */
    private void registrationReceived(MarketingCloudSdk sdk, Registration registration) {
        try {
            String contactKey = registration.contactKey();
            if (TextUtils.isEmpty(contactKey) == true || contactKey.equals("null")) {
                sdk.getRegistrationManager().edit().setContactKey(registration.deviceId()).commit();
            }
        } catch (Exception e) {
            PPLog.Log("Exact Target Push: registrationReceived", e.getMessage() + "  " + e.getCause());
        }

        PPLog.Log("Exact Target Push: Device ID: %s", registration.deviceId());
        PPLog.Log("Exact Target Push: System Token: %s", registration.systemToken());
        PPLog.Log("Exact Target Push: Subscriber key: %s (Contact Key)", registration.contactKey());
        // Each attribute value is looked up again by its key while iterating the key set.
        for (String key : registration.attributes().keySet()) {
            PPLog.Log("Exact Target Push: Attribute %s : [%s]", key, registration.attributes().get(key));
        }
        PPLog.Log("Exact Target Push: Tags: %s", registration.tags());
        PPLog.Log("Exact Target Push: Language: %s", registration.locale());
    }

    /**
     * Always returns true, so KGFirebaseMessagingService never runs its own handling once this
     * provider is installed. With an empty data map, the deep link, title and alert all stay null.
     */
    @Override
    public boolean handleOnMessageReceived(RemoteMessage remoteMessage) {
        String deepLinkString = null;
        String title = null;
        String alert = null;
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            PPLog.Log("Exact Target Push: Message data payload: %s", data);

            // Uses the same key order as getDeepLink: "deeplink" first, then "_od".
            deepLinkString = getDeepLink(data);
            title = data.get("title");
            alert = data.get("alert");
        }

        // The "received" deep link starts the app service straight away, whether or not a
        // notification is shown.
        Uri receivedDeepLinkURI = PPDeepLinkUtils.deepLinkReceivedUri(deepLinkString);
        if (receivedDeepLinkURI != null) {
            PPAppUtils.startAppService(receivedDeepLinkURI);
        }

        // A notification is built only when a title is present, and the alert may be null. For
        // example, a payload with only "alert" and "deeplink" starts the service but shows
        // nothing. ID 101 is the same ID the Firebase service uses.
        if (title != null) {
            Uri clickedDeepLinkURI = PPDeepLinkUtils.deepLinkClickedUri(deepLinkString);
            PPAppUtils.showNotification(101, title, alert, null, clickedDeepLinkURI);
        }

        return true;
    }

    /**
     * When getInstance returns null, the token is neither passed to the SDK nor kept for later.
     */
    @Override
    public void onTokenRefresh(String token) {
        MarketingCloudSdk sdk = MarketingCloudSdk.getInstance();
        if (sdk != null) {
            PPLog.Log("Exact Target Push: Token set: %s", token);
            sdk.getPushMessageManager().setPushToken(token);
        }
    }

    @Override
    public Object init(Dictionary dict) {

        Context context = Application.context();
        try {

            // getIdentifier returns 0 when no drawable named "notificationicon" exists, and that 0
            // is passed on to the customization options unchanged.
            int notificationIconRes = context.getResources().getIdentifier("notificationicon", "drawable", context.getPackageName());

            // Development mode logs at DEBUG level, and any other mode logs errors only. The
            // listener below forwards every SDK log line to PPLog.
            MarketingCloudSdk.setLogLevel(PPConfig.isDevelopmentMode() == true ? android.util.Log.DEBUG : android.util.Log.ERROR);
            MarketingCloudSdk.setLogListener(new MCLogListener() {
                @Override
                public void out(int level, final String tag, final String message, final Throwable cause) {
                    PPLog.Log("Exact Target Push: LOG: %s %s %s %s", level, tag, message, cause != null ? cause.getLocalizedMessage() : "");
                }
            });

            // "GCM Sender ID" is checked first, and "FCM Sender ID" is read only when it is
            // absent. A non-String value throws a ClassCastException, which the outer catch logs,
            // and the SDK is then never initialized.
            String fcmUseSenderId = (String) dict.objectForKey("GCM Sender ID");
            if (fcmUseSenderId == null) {
                fcmUseSenderId = (String) dict.objectForKey("FCM Sender ID");
            }
            NotificationCustomizationOptions notificationCustomizationOptions =
                    NotificationCustomizationOptions.create(notificationIconRes,
                            new NotificationManager.NotificationLaunchIntentProvider() {
                                @Override
                                public PendingIntent getNotificationPendingIntent(Context context,
                                                                                  NotificationMessage message) {
                                    // A tapped notification opens the "clicked" form of the
                                    // payload's deep link. When the payload is null or yields no
                                    // URI, the method returns null.
                                    Map<String, String> mapData = message.payload();
                                    if (mapData != null) {
                                        Uri clickedDeepLinkURI = PPDeepLinkUtils.deepLinkClickedUri(getDeepLink(mapData));
                                        if (clickedDeepLinkURI != null) {
                                            return PPAppUtils.deepLinkPendingIntent(clickedDeepLinkURI.toString());
                                        }
                                    }
                                    return null;
                                }
                            },
                            new NotificationManager.NotificationChannelIdProvider() {
                                @Override
                                public String getNotificationChannelId(Context context, NotificationMessage message) {
                                    // Every message gets the same app-wide channel ID, and the
                                    // message content is ignored.
                                    return PPAppUtils.getNotificationChannelId(context);
                                }
                            }

                    );

            // Settings are read under fixed Dictionary keys, and PI analytics is always disabled
            // whatever the configuration says.
            MarketingCloudConfig.Builder configBuilder = MarketingCloudConfig
                    .builder()
                    .setApplicationId((String)dict.objectForKey("Application ID"))
                    .setAccessToken((String)dict.objectForKey("Access Token"))
                    .setMarketingCloudServerUrl((String)dict.objectForKey("App Endpoint"))
                    .setAnalyticsEnabled(dict.boolForKey("Enable Analytics"))
                    .setPiAnalyticsEnabled(false)
                    .setNotificationCustomizationOptions(notificationCustomizationOptions);

            // The sender ID is set only when one of the two sender keys was present.
            if (fcmUseSenderId != null) {
                configBuilder.setSenderId(fcmUseSenderId);
            }

            MarketingCloudConfig config = configBuilder.build(context);

            //initialize
            MarketingCloudSdk.init(context.getApplicationContext(), config, new MarketingCloudSdk.InitializationListener() {
                // Runs after init has already returned. The listeners below are registered only
                // when the status is usable. An unusable status leaves this provider with no
                // registration, silent-push or token listener.
                @Override
                public void complete(InitializationStatus status) {
                    PPLog.Log("Exact Target Push: Init %s", status.status());
                    final MarketingCloudSdk sdk = MarketingCloudSdk.getInstance();
                    if (status.isUsable() == true) {
                        //make sure the sdk is usable before registering for events
                        if (status.status() == InitializationStatus.Status.COMPLETED_WITH_DEGRADED_FUNCTIONALITY) {
                            // In degraded mode, a locations error shows the Play services error
                            // notification, and a messaging-permission error is only logged. In
                            // both cases registration continues.
                            if (status.locationsError()) {
                                final GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
                                googleApi.showErrorNotification(context, status.playServicesStatus());
                                PPLog.Log("Exact Target Push: status.locationsError : %s", status.toString());
                            } else if (status.messagingPermissionError()) {
                                PPLog.Log("Exact Target Push: status.messagingPermissionError: %s", status.toString());
                            }
                        }

                        // The instance is captured once here and shared by the registration
                        // listener.
                        if (sdk != null) {
                            sdk.getRegistrationManager().registerForRegistrationEvents(new RegistrationManager.RegistrationEventListener() {
                                @Override
                                public void onRegistrationReceived(Registration registration) {
                                    registrationReceived(sdk, registration);
                                }
                            });

                            sdk.getPushMessageManager().registerSilentPushListener(new PushMessageManager.SilentPushListener() {
                                @Override
                                public void silentPushReceived(Map<String, String> payload) {

                                    // A silent push only starts the app service for its deep link
                                    // and never shows a notification.
                                    String deepLinkString = getDeepLink(payload);
                                    Uri receivedDeepLinkURI = PPDeepLinkUtils.deepLinkReceivedUri(deepLinkString);
                                    if (receivedDeepLinkURI != null) {
                                        PPAppUtils.startAppService(receivedDeepLinkURI);
                                    }

                                    PPLog.Log("Exact Target Push: received a push!");
                                }
                            });

                            // This listener only logs the token. The token reaches the SDK through
                            // onTokenRefresh instead.
                            sdk.getPushMessageManager().registerTokenRefreshListener(new PushMessageManager.PushTokenRefreshListener() {
                                @Override
                                public void onTokenRefreshed(String token) {
                                    PPLog.Log("Exact Target Push: Token refresh: %s", token);
                                }
                            });
                            PPLog.Log("Exact Target Push: Subscriber key: %s (Contact Key)", sdk.getRegistrationManager().getContactKey());

                            PPLog.Log("Exact Target Push: Token: %s", sdk.getPushMessageManager().getPushToken());

                        }
                        else {
                            PPLog.Log("Exact Target Push: No SDK");
                        }
                    }
                    else {
                        Helper.Log("KGExactTargetPushNotificationProvider will not receive push notifications");
                        PPLog.Log("Exact Target Push: FAIL: %s", status.toString());
                    }
                }
            });
        }
        catch (Exception ex) {
            // Any exception during setup is logged and swallowed, so the app carries on without
            // this push provider.
            PPLog.Log("KGExactTargetPushNotificationProvider Application OnCreate failed: %s", ex.getMessage());
        }

        // Returns this whether or not the SDK started.
        return this;
    }
}
