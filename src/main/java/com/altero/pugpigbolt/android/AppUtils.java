/*
 * Static helpers that build and raise notifications which reopen LauncherActivity, and answer
 * app-wide questions through App's shared context: dark mode, build type, resource flags and
 * haptic feedback on the foreground activity. getNotificationPendingIntent builds the tap action
 * that a caller then passes to showNotification. showNotification registers the channel on every
 * call before posting. The build-type flag and the application icon id are read on first use and
 * then reused from static fields.
 */
package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.util.StringUtils;

public class AppUtils {

    /**
     * Null means the build type has not been read yet. The field has package visibility, so other
     * classes in this package can read or preset it.
     */
    static Boolean isDebugMode = null;
    private static Integer applicationIcon = null;

    /**
     * Reads the manifest icon resource id once and caches it, so later calls ignore their context
     * argument.
     */
    private static int applicationIcon(Context context) {
        if (applicationIcon == null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                applicationIcon = applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return applicationIcon;
    }

    /**
     * uri and campaign may be null; a null campaign is still stored as an extra, and a null uri
     * leaves the intent without data.
     */
    public static PendingIntent getNotificationPendingIntent(@Nullable Uri uri, @Nullable String campaign, int requestCode) {
        Intent intent = new Intent(App.getContext(), LauncherActivity.class);
        intent.putExtra(LauncherActivity.FROM_NOTIFICATION, true);
        intent.putExtra(LauncherActivity.NOTIFICATION_CAMPAIGN, campaign);
        if (uri != null) {
            intent.setData(uri);
        }
        // If a LauncherActivity is already in the task, the activities above it are cleared before
        // the intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Intents that differ only in extras are one PendingIntent, so the caller's notification id is
        // the request code: each notification keeps its own extras, and FLAG_ONE_SHOT cancels only its own.
        return PendingIntent.getActivity(App.getContext(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Does nothing when context is null. The title is also used in the warning logged when no
     * NotificationManager is available.
     */
    public static void showNotification(Context context, int notificationId, String title, String text, String bigText, PendingIntent pendingIntent) {

        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Stays empty when there is no NotificationManager. The builder is still assembled,
            // but the notify branch below is skipped.
            String channel_id = "";
            if (notificationManager != null) {
                channel_id = context.getString(R.string.notification_channel_id);
                // Creating a channel whose id already exists does not reset the user's settings
                // for it, so calling this on every notification is harmless.
                NotificationChannel notificationChannel = new NotificationChannel(channel_id, StringUtils.getLocalisableString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id);
            // Decodes the launcher icon into a bitmap for the large icon, while the small
            // status-bar icon is a separate drawable.
            Bitmap applicationIcon = BitmapFactory.decodeResource(context.getResources(), applicationIcon(context));
            builder.setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(applicationIcon)
                    .setColor(App.getTheme().getNotification_icon_colour())
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE);

            // The expanded style is used only when there is non-empty long text; otherwise only
            // the one-line text is shown.
            if (bigText != null && !bigText.isEmpty()) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
            }

            // Auto-cancel is set only together with a tap action, so a notification without an
            // intent stays until the user dismisses it.
            if (pendingIntent != null) {
                builder.setAutoCancel(true).setContentIntent(pendingIntent);
            }

            if (notificationManager != null) {
                notificationManager.notify(notificationId, builder.build());
            } else {
                App.getLog().w("Could not raise notification: %s", title);
            }
        }
    }

    /**
     * An explicit user choice wins over the system setting. Any stored mode other than
     * MODE_NIGHT_YES or follow-system returns false.
     */
    public static boolean isAppInDarkmode() {
        int uiMode = App.userDarkmodeSetting();

        if (uiMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) { // No user preference, detect appearance from the OS
            // The night bits are masked out of the configuration. For example, uiMode 0x21 & 0x30
            // gives 0x20, which is UI_MODE_NIGHT_YES, so the result is true.
            return (App.getContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } else {
            return uiMode == AppCompatDelegate.MODE_NIGHT_YES;
        }
    }

    public static boolean isDebugMode() {
        if (isDebugMode == null) {
            // Only the exact string "debug" counts as a debug build. The result is cached for the
            // process lifetime.
            isDebugMode = "debug".equals(App.getContext().getString(R.string.app_build_type));
        }
        return isDebugMode;
    }

    public static boolean allowConfigUpdates() {
        return App.getContext().getResources().getBoolean(R.bool.allow_config_updates);
    }

    public static boolean isAudioEnabled() {
        return App.getContext().getResources().getBoolean(R.bool.enable_audio);
    }

    /**
     * Produces no feedback when no activity is in the foreground or its content view is missing.
     */
    public static void vibrate() {
        Activity activity = App.foregroundActivity();
        if (activity != null) {
            View view = activity.findViewById(android.R.id.content);
            if (view != null) {
                ViewCompat.performHapticFeedback(view, HapticFeedbackConstants.LONG_PRESS);
            }
        }
    }
}
