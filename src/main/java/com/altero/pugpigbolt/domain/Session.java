/*
 * Drives the session from foreground and background reports sent by the registered activity
 * lifecycle callbacks. Going to the background records a timestamp. Coming to the foreground
 * broadcasts ApplicationForegrounded, resets the session after a long absence, and throttles
 * refreshes of the catalog, properties and subscriptions. Callers keep a session id and test it
 * later with isExpired.
 */
package com.altero.pugpigbolt.domain;

import android.app.Application;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppActivityLifeCycleCallbacks;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppComponentCallbacks;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.Date;

/**
 * tracks app foreground/background state and maintains a session which expires after the app has been in the background too long
 * on expiry, the session updates the catalog feed and broadcasts that the session expired
 */
public class Session {
    /**
     * 30 minutes in milliseconds (1,800,000).
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000;
    /**
     * 15 seconds in milliseconds (15,000).
     */
    private static final long STATECHECK_TIMEOUT = 15 * 1000;

    private final LocalBroadcastManager localBroadcastManager;

    private boolean isFirstForeground = true;

    public boolean isAppInForeground = false;

    private long epochAppWentToBackground = new Date().getTime();
    private long epochLastStateCheck = new Date().getTime();

    /**
     * The id is a millisecond timestamp, replaced on each reset.
     */
    private long sessionId = epochAppWentToBackground;

    public Session(Context context, LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;

        Application application = (Application) context.getApplicationContext();
        application.registerComponentCallbacks(new AppComponentCallbacks());
        application.registerActivityLifecycleCallbacks(new AppActivityLifeCycleCallbacks(new IRunnableWith<Boolean>() {
            @Override
            public void run(Boolean isForeground) {
                isAppInForeground = isForeground;
                if (isForeground) {
                    AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.ApplicationForegrounded, null);

                    boolean wasReset = false;
                    long msNow = new Date().getTime();
                    long msBackgroundDuration = (msNow - epochAppWentToBackground);
                    if (msBackgroundDuration > SESSION_TIMEOUT) {
                        wasReset = true;
                        reset();
                    }

                    // For example, after 10 s in the background nothing runs; after 20 s the state
                    // check runs; after 31 min the session resets and the state check runs, but
                    // the catalog update is skipped because reset already did it. The first
                    // foreground runs the state check without a catalog update.
                    if (isFirstForeground || msNow - epochLastStateCheck > STATECHECK_TIMEOUT) {
                        epochLastStateCheck = msNow;

                        if (!isFirstForeground && !wasReset) {
                            App.getCatalogFeed().update();
                        }
                        App.getBoltPropertiesCache().fetchLatest(App.getDownloader());
                        App.getAuth().verifySubscriptions();
                    }

                    isFirstForeground = false;
                }
                else {
                    epochAppWentToBackground = new Date().getTime();
                }
            }
        }));
    }

    private void reset() {
        // A new id makes isExpired return true for every id handed out before.
        sessionId = new Date().getTime();

        App.getCatalogFeed().update();

        AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.SessionExpired, null);
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isExpired(long sessionId) {
        return this.sessionId != sessionId;
    }
}
