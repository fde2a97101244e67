package com.altero.pugpig.net.pushnotification;

import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.PPDeepLinkUtils;
import com.altero.pugpig.util.PPLog;

import java.util.Map;

public class KGFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        PPLog.Log("KGFirebaseMessagingService: From: %s",  remoteMessage.getFrom());

        String title = null;
        String body = null;
        String deepLinkString = null;
        //Give the provider a chance to handle the payload
        KGPushProvider pushProvider = ((AppDelegate)Application.delegate()).pushProvider;
        // The configured push provider sees the message first. When it returns true, nothing below
        // runs.
        if (pushProvider instanceof KGFirebaseEvents) {
            KGFirebaseEvents firebaseEvents = (KGFirebaseEvents)pushProvider;
            if (firebaseEvents.handleOnMessageReceived(remoteMessage) == true) {
                return;
            }
        }

        // The data payload uses the key "deepLink", not "deeplink" as read by the Exact Target
        // provider.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            PPLog.Log("KGFirebaseMessagingService: Message data payload: %s", data);

            title = data.get("title");
            body = data.get("body");
            deepLinkString = data.get("deepLink");
        }

        // When getNotification() is non-null, its values replace the data-payload title and body, even if they
        // are null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        // Both title and body are needed to show a notification. The deep-link service start below
        // runs either way.
        if (title != null && body != null) {
            Uri clickedDeepLinkURI = PPDeepLinkUtils.deepLinkClickedUri(deepLinkString);
            PPAppUtils.showNotification(101, title, body, null, clickedDeepLinkURI);
        }

        Uri receivedDeepLinkURI = PPDeepLinkUtils.deepLinkReceivedUri(deepLinkString);
        if (receivedDeepLinkURI != null) {
            PPAppUtils.startAppService(receivedDeepLinkURI);
        }
    }

    /**
     * Called when a new token for the default Firebase project is generated.
     *
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(final String token) {
        PPLog.Log("KGFirebaseMessagingService: Refreshed token: %s", token);

        KGPushProvider pushProvider = ((AppDelegate)Application.delegate()).pushProvider;
        // Only providers implementing KGFirebaseEvents are told about the new token.
        if (pushProvider instanceof KGFirebaseEvents) {
            KGFirebaseEvents firebaseEvents = (KGFirebaseEvents)pushProvider;
            firebaseEvents.onTokenRefresh(token);
        }
    }
}
