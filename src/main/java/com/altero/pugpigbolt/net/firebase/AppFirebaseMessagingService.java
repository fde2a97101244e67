package com.altero.pugpigbolt.net.firebase;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.net.analytics.Push;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives FCM tokens and messages. A token goes to the configured push provider (the analytics
 * dispatcher's Push). A message is first offered to that provider; when it does not take it, the
 * message is shown as a notification whose tap opens the app at the message's "url" (or "link"),
 * reporting its "campaign".
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /** Asks FCM for the current token and hands it to the push provider. */
    public static void getFCMToken() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    App.getLog().w("FCM token fetch failed: %s", String.valueOf(task.getException()));
                    return;
                }
                deliverToken(task.getResult());
            });
        } catch (Exception e) {
            // Firebase may be unavailable in this build; push then stays off.
            App.getLog().w("FCM token unavailable: %s", e.getLocalizedMessage());
        }
    }

    private static void deliverToken(String token) {
        if (TextUtils.isEmpty(token) || App.getAnalytics() == null) return;
        App.getLog().i("FCM token %s", token);
        Push push = App.getAnalytics().pushDispatcher;
        if (push != null) {
            push.onNewToken(token);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        App.awaitReady();
        deliverToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        App.awaitReady();
        App.getLog().i("FCM message from %s", String.valueOf(message.getFrom()));

        Push push = App.getAnalytics() != null ? App.getAnalytics().pushDispatcher : null;
        if (push != null && push.onMessageReceived(this, message)) {
            return;
        }

        Map<String, String> data = message.getData();
        String title = null;
        String body = null;
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }
        if (TextUtils.isEmpty(title)) title = data.get("title");
        if (TextUtils.isEmpty(body)) body = data.containsKey("message") ? data.get("message") : data.get("alert");
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            // A data-only message with nothing to show
            return;
        }
        if (TextUtils.isEmpty(title)) title = getString(com.altero.pugpigbolt.R.string.app_name);

        String link = data.containsKey("url") ? data.get("url") : data.get("link");
        Uri uri = !TextUtils.isEmpty(link) ? Uri.parse(link) : null;
        String campaign = data.get("campaign");
        int id = message.getMessageId() != null ? message.getMessageId().hashCode() : (int) System.currentTimeMillis();

        AppUtils.showNotification(this, id, title, body, body, AppUtils.getNotificationPendingIntent(uri, campaign, id));
    }
}
