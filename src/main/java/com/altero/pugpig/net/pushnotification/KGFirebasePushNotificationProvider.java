/*
 * Starts Firebase messaging for the app and maps tapped notifications to deep links. init makes
 * sure the default FirebaseApp exists, logs the current token once it arrives asynchronously, and
 * subscribes the device to the "contentpushes" and "Android" topics. processNotification turns a
 * notification's extras into a deep-link Uri.
 */
package com.altero.pugpig.net.pushnotification;

import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;

public class KGFirebasePushNotificationProvider implements KGPushProvider, KGPushNotificationProcess {
    static void logToken(String token) {
        PPLog.Log("KGFirebasePushNotificationProvider: Token: %s", token);
    }

    /**
     * Initialises the default Firebase app if it has not been set up yet.
     */
    private void startFirebase() {
        // getInstance throws IllegalStateException when the default app has not been initialised
        // yet, and that exception is what triggers initialisation.
        try {
            FirebaseApp.getInstance();
        }
        catch(IllegalStateException ex) {
            FirebaseApp.initializeApp(Application.context());
        }
    }

    @Override
    public Object init(Dictionary dict) {
        PPLog.Log("KGFirebasePushNotificationProvider: Starting up");

        startFirebase();

        // The token arrives later through the success listener, after init has returned.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(KGFirebasePushNotificationProvider::logToken);
        FirebaseMessaging.getInstance().subscribeToTopic("contentpushes");

        //subscribe to the Android device class topic
        FirebaseMessaging.getInstance().subscribeToTopic("Android");

        return this;
    }

    @Override
    public Uri processNotification(Bundle extras) {
        if (extras != null) {
            // This reads the camel-case key "deepLink", which is not the "deeplink" key used by
            // the Marketing Cloud provider. The method returns null when the extras are null or
            // the key is absent.
            String deepLinkString = extras.getString("deepLink");
            if (deepLinkString != null) {
                return Uri.parse(deepLinkString);
            }
        }

        return null;
    }
}
