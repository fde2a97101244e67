/*
 * Reports reachability by checking that the system's active network has internet capability. The
 * first addObserver registers one default-network callback. Each available or lost event hops to
 * the main thread and checks reachability again. Only when the result differs from the last known
 * value does each observer get its stored method name invoked through Selectors.perform.
 */
package com.altero.pugpig.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Selectors;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Whether the network can be reached, and observers told (by method name, on the main thread) when
 * that changes.
 */
public class NetworkReachability {
    /**
     * Keyed by observer, so adding the same observer again replaces its method name. The observer
     * is held until removeObserver is called.
     */
    private static final Map<Object, String> observers = new LinkedHashMap<>();
    private static ConnectivityManager.NetworkCallback callback;
    /**
     * Boxed so that null means not yet known. It is seeded when monitoring starts, then compared
     * and updated on the main thread.
     */
    private static Boolean lastReachable;

    public static void addObserver(Object observer, String selector) {
        synchronized (observers) {
            observers.put(observer, selector);
        }
        startMonitoring();
    }

    public static void removeObserver(Object observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public static boolean isNetworkReachable() {
        ConnectivityManager manager = manager();
        if (manager == null) return false;
        Network network = manager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private static ConnectivityManager manager() {
        Context context = Application.context();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static synchronized void startMonitoring() {
        ConnectivityManager manager = manager();
        // Without a context, monitoring does not start, and a later addObserver tries again.
        if (callback != null || manager == null) return;
        lastReachable = isNetworkReachable();
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                changed();
            }

            @Override
            public void onLost(Network network) {
                changed();
            }
        };
        try {
            // If registration throws, the callback is cleared so a later addObserver can retry.
            manager.registerDefaultNetworkCallback(callback);
        } catch (RuntimeException e) {
            callback = null;
        }
    }

    private static void changed() {
        Dispatch.performOnMainThread(() -> {
            boolean reachable = isNetworkReachable();
            // Repeated events that do not change the result send no notification, for example
            // onAvailable for a second network while already reachable.
            if (lastReachable != null && lastReachable == reachable) return;
            lastReachable = reachable;
            Map<Object, String> targets;
            synchronized (observers) {
                // Observers are called on a copy, so they can add or remove observers while being
                // notified.
                targets = new LinkedHashMap<>(observers);
            }
            for (Map.Entry<Object, String> e : targets.entrySet()) {
                Selectors.perform(e.getKey(), e.getValue());
            }
        });
    }
}
