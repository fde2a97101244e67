package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.util.IRunnableWith;

/**
 * In-process app events, sent and received through a LocalBroadcastManager. Each event is an
 * {@link Action}; its extras travel in a Bundle. A receiver made by {@link #register} hands the
 * extras (an empty Bundle when there are none) to its callback on the main thread until it is
 * {@link #unregister()}ed.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_PREFIX = "com.altero.pugpigbolt.android.AppBroadcastReceiver.";

    public enum Action {
        /** App.init has finished and the data model is ready. */
        AppIsReady,
        /** The consent provider's status or choices changed. */
        ConsentUpdated,
        /** Sign-in, subscription or user info changed; extra "type" is an Authorisation.ChangeType. */
        AuthorisationUpdated,
        /** The user's text size changed. */
        TextSizeChanged,
        /** The selected timeline set changed. */
        TimelineSetChanged,
        /** The saved stories list changed. */
        SavedTimelineUpdated,
        /** A web page wrote to the persistent key-value store; extras "Key" and "Value". */
        KeyStoreWritten,
        /** An edition's download progress changed; extras from EditionLibrary.DownloadProgress.toBundle. */
        EditionUpdate,
        /** The app came to the foreground. */
        ApplicationForegrounded,
        /** The session expired after a long time in the background. */
        SessionExpired,
        /** A story was marked as read. */
        StoryMarkedRead;

        public String intentAction() {
            return ACTION_PREFIX + name();
        }
    }

    private final Action action;
    private final IRunnableWith<Bundle> callback;
    private LocalBroadcastManager manager;

    private AppBroadcastReceiver(Action action, IRunnableWith<Bundle> callback) {
        this.action = action;
        this.callback = callback;
    }

    public Action getAction() {
        return action;
    }

    /** Starts delivering {@code action} to {@code callback}; keep the result to unregister it. */
    public static AppBroadcastReceiver register(Context context, Action action, IRunnableWith<Bundle> callback) {
        AppBroadcastReceiver receiver = new AppBroadcastReceiver(action, callback);
        receiver.manager = LocalBroadcastManager.getInstance(context);
        receiver.manager.registerReceiver(receiver, new IntentFilter(action.intentAction()));
        return receiver;
    }

    /** Stops delivery; later calls do nothing. */
    public void unregister() {
        LocalBroadcastManager m = manager;
        if (m != null) {
            m.unregisterReceiver(this);
            manager = null;
        }
    }

    /** Sends {@code action} with {@code extras} (may be null) to every registered receiver. */
    public static void sendBroadcast(LocalBroadcastManager manager, Action action, @Nullable Bundle extras) {
        Intent intent = new Intent(action.intentAction());
        if (extras != null) {
            intent.putExtras(extras);
        }
        manager.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (manager == null || intent == null || !action.intentAction().equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        callback.run(extras != null ? extras : new Bundle());
    }
}
