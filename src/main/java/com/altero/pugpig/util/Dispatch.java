/*
 * Runs named methods on the main thread after a delay and keeps every scheduled Request in a
 * shared pending list, so later calls can find and cancel them. Scheduling adds to the list and
 * posts to a main-looper Handler that is created on first use. Cancelling removes matching entries
 * from both the list and the handler. A Request takes itself off the list just before it performs.
 * performOnMainThread runs the runnable at once on the main thread and posts it otherwise.
 */
package com.altero.pugpig.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delayed calls by method name on the main thread, with cancellation by target, selector and
 * argument.
 */
public class Dispatch {
    private static final class Request implements Runnable {
        final Object target;
        final String selector;
        final Object argument;

        Request(Object target, String selector, Object argument) {
            this.target = target;
            this.selector = selector;
            this.argument = argument;
        }

        @Override
        public void run() {
            // The request is removed before the call, so the list holds only calls that have not
            // run yet, and a cancel after this point finds nothing.
            synchronized (pending) {
                pending.remove(this);
            }
            Selectors.perform(target, selector, argument);
        }
    }

    private static final List<Request> pending = new ArrayList<>();
    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Calls selector on target with argument after delay seconds.
     */
    public static void performSelectorAfterDelay(Object target, String selector, Object argument, double delay) {
        Request request = new Request(target, selector, argument);
        synchronized (pending) {
            pending.add(request);
        }
        // Seconds become milliseconds and negative delays clamp to zero: a delay of 1.5 posts
        // after 1500 ms, and -2 posts after 0 ms.
        handler().postDelayed(request, (long) Math.max(0, delay * 1000.0));
    }

    /**
     * Cancels the pending calls of selector on target whose argument equals argument (null matches
     * a null argument).
     */
    public static void cancelPreviousPerformRequestsWithSelector(Object target, String selector, Object argument) {
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                Request r = pending.get(i);
                // The target is matched by identity, while selector and argument are matched with
                // equals.
                if (r.target == target && r.selector.equals(selector)
                        && (r.argument == null ? argument == null : r.argument.equals(argument))) {
                    pending.remove(i);
                    handler().removeCallbacks(r);
                }
            }
        }
    }

    public static void performOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else handler().post(runnable);
    }
}
