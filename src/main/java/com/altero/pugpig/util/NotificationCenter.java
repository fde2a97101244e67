package com.altero.pugpig.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide notifications by name. An observer registers a method name (selector); posting a
 * notification calls that method on every matching observer, with the Notification as its argument
 * when the method takes one. Observers registered with a sender only hear notifications posted by
 * that sender. Delivery happens on the main thread: a post from another thread is handed over to
 * it.
 */
public class NotificationCenter {
    private static final class Entry {
        final Object observer;
        final String selector;
        final String name;
        final Object sender;

        Entry(Object observer, String selector, String name, Object sender) {
            this.observer = observer;
            this.selector = selector;
            this.name = name;
            this.sender = sender;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    public static void addObserver(Object observer, String selector, String name, Object sender) {
        if (observer == null || selector == null) return;
        synchronized (entries) {
            for (Entry e : entries) {
                if (e.observer == observer && e.selector.equals(selector) && equal(e.name, name) && e.sender == sender) {
                    return;
                }
            }
            entries.add(new Entry(observer, selector, name, sender));
        }
    }

    /**
     * Removes the observer's registrations for name (all names when null) and sender (all senders
     * when null).
     */
    public static void removeObserver(Object observer, String name, Object sender) {
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry e = entries.get(i);
                if (e.observer == observer && (name == null || name.equals(e.name)) && (sender == null || sender == e.sender)) {
                    entries.remove(i);
                }
            }
        }
    }

    public static void removeObserver(Object observer) {
        removeObserver(observer, null, null);
    }

    public static void postNotification(String name, Object sender) {
        postNotification(name, sender, null);
    }

    public static void postNotification(final String name, final Object sender, final Object userInfo) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> postNotification(name, sender, userInfo));
            return;
        }
        List<Entry> targets = new ArrayList<>();
        synchronized (entries) {
            for (Entry e : entries) {
                if ((e.name == null || e.name.equals(name)) && (e.sender == null || e.sender == sender)) {
                    targets.add(e);
                }
            }
        }
        Notification notification = new Notification(name, sender, userInfo);
        for (Entry e : targets) {
            Selectors.perform(e.observer, e.selector, notification);
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
