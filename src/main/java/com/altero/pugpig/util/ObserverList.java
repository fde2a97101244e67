package com.altero.pugpig.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of one Observable. didChangeValueForKey calls each observer of that key path
 * through its observeValueForKeyPath(keyPath, object, change, context) method, on the main thread.
 * The change argument is null: observers read the new value from the object.
 */
public class ObserverList {
    /** Observing option: the observer is also told the new value (accepted, not used). */
    public static final int OPTION_NEW = 1;
    /** Observing option: the observer is told at once, when it is added. */
    public static final int OPTION_INITIAL = 4;

    private static final class Registration {
        final Object observer;
        final String keyPath;
        final Object context;

        Registration(Object observer, String keyPath, Object context) {
            this.observer = observer;
            this.keyPath = keyPath;
            this.context = context;
        }
    }

    private final Object owner;
    private final List<Registration> registrations = new ArrayList<>();

    public ObserverList(Object owner) {
        this.owner = owner;
    }

    public void addObserver(Object observer, String keyPath, int options, Object context) {
        if (observer == null || keyPath == null) return;
        synchronized (registrations) {
            registrations.add(new Registration(observer, keyPath, context));
        }
        if ((options & OPTION_INITIAL) != 0) {
            notify(observer, keyPath, context);
        }
    }

    public void removeObserver(Object observer, String keyPath) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.observer == observer && (keyPath == null || keyPath.equals(r.keyPath))) {
                    registrations.remove(i);
                }
            }
        }
    }

    public boolean hasObservers(String keyPath) {
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.keyPath.equals(keyPath)) return true;
            }
        }
        return false;
    }

    public void didChangeValueForKey(final String keyPath) {
        final List<Registration> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.keyPath.equals(keyPath)) targets.add(r);
            }
        }
        if (targets.isEmpty()) return;
        Dispatch.performOnMainThread(() -> {
            for (Registration r : targets) {
                notify(r.observer, r.keyPath, r.context);
            }
        });
    }

    private void notify(Object observer, String keyPath, Object context) {
        Selectors.perform(observer, "observeValueForKeyPath", keyPath, owner, null, context);
    }
}
