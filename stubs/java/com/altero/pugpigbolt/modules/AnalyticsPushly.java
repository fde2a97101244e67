/*
 * Stand-in for a push provider module (no push service can be had here): the module that a config's
 * AnalyticsPushly entry loads and its push_provider names, so that it becomes the dispatcher's push
 * provider. Its analytics calls go to the app's log. It asks Android for the notification
 * permission from the activity it is handed (and records that the first request was made), knows
 * the device by the FCM token the messaging service hands it (none before one arrives), and leaves
 * every message to the app's own notification.
 */
package com.altero.pugpigbolt.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.net.analytics.Push;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class AnalyticsPushly extends AnalyticsProvider implements Push {
    private static final int PERMISSION_REQUEST = 0x5057;
    private volatile String token;

    public AnalyticsPushly(BoltConfig.PushlyConfig config, boolean isAggregate) {
        super(config, isAggregate);
        App.getLog().i("Push: set up for key %s", config.key);
    }

    @Override
    public void sendEvent(String action, String category, String label, Map<String, String> dimensions) {
        App.getLog().i("Push: event %s %s %s", action, category, dimensions);
    }

    @Override
    public void setScreen(String name, Map<String, String> dimensions) {
        App.getLog().i("Push: screen %s %s", name, dimensions);
    }

    @Override
    public void setEnabled(boolean enabled) {
        App.getLog().i("Push: tracking %s", enabled ? "on" : "off");
    }

    @Override
    public void setUserInfo(Map<String, String> dimensions, Map<String, List<String>> optInsByOIOCID) {
        App.getLog().i("Push: user %s %s", dimensions, optInsByOIOCID);
    }

    @Override
    public void requestPermission(Activity activity) {
        App.getLog().i("Push: asking for the notification permission");
        // Once asked, /c/pushpermissions asks again only while Android shows a rationale.
        App.getSharedPreferences().edit().putBoolean("first_notification_permission_request", false).apply();
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST);
    }

    @Override
    public String getPushIdentifier() {
        return token;
    }

    @Override
    public void onNewToken(String token) {
        this.token = token;
    }

    @Override
    public boolean onMessageReceived(Context context, RemoteMessage message) {
        return false;
    }
}
