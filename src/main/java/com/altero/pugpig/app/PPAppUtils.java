package com.altero.pugpig.app;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.Selectors;

/**
 * App-level helpers of the Pugpig products: start-up, local notifications for pushes, and deep links
 * handed to the application delegate.
 */
public class PPAppUtils {
    public static final String NOTIFICATION_CHANNEL_ID = "pugpig_notifications";

    public static void initialiseFromActivity(Activity activity) {
        Application.initialiseFromActivity(activity);
    }

    /**
     * Shows a notification with the app icon. Tapping it opens deepLink, or the app when deepLink is
     * null. bigText, when given, is shown expanded.
     */
    public static void showNotification(int id, String title, String body, String bigText, Uri deepLink) {
        Context context = Application.context();
        if (context == null) return;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationChannelId(context))
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        if (bigText != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        }
        PendingIntent contentIntent = deepLink != null ? deepLinkPendingIntent(deepLink.toString()) : launchPendingIntent(context);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            PPLog.Log("PPAppUtils: notification %d not shown: %s", id, e.getMessage());
        }
    }

    /**
     * Hands a deep link received in the background (for example a push asking for a download) to
     * the application delegate's handleDeepLink, on the main thread.
     */
    public static void startAppService(final Uri deepLink) {
        final Object delegate = Application.delegate();
        if (deepLink == null || delegate == null) return;
        Dispatch.performOnMainThread(() -> Selectors.perform(delegate, "handleDeepLink", deepLink));
    }

    /**
     * Opens deepLink in this app.
     */
    public static PendingIntent deepLinkPendingIntent(String deepLink) {
        Context context = Application.context();
        if (context == null || deepLink == null) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, deepLink.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent launchPendingIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return null;
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The channel for Pugpig notifications, created on first use (Android 8 and later).
     */
    public static String getNotificationChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return NOTIFICATION_CHANNEL_ID;
    }
}
