/*
 * Keeps static, process-wide state: the application context, the activity on top and a delegate
 * object. initialiseFromActivity seeds the context and the top activity, then registers a single
 * set of lifecycle callbacks. From then on the callbacks keep the top activity current and count
 * the Activities that are started. That count decides when the app has gone to the background and
 * come back. A weakly held set of live Activities decides when the last one has finished, and both
 * events are posted through NotificationCenter. Accessors that need the context return null or 0
 * until it is set.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.altero.pugpig.util.NotificationCenter;

import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide state of the Pugpig layer: the application context, the activity on top, and the
 * application delegate. It is filled in by the first Activity that calls initialiseFromActivity
 * (the ViewController base classes do), and posts WillEnterForegroundNotification when the app
 * returns to the foreground and WillTerminateNotification when its last Activity finishes.
 */
public class Application {
    public static final String WillEnterForegroundNotification = "UIApplicationWillEnterForegroundNotification";
    public static final String WillTerminateNotification = "UIApplicationWillTerminateNotification";

    private static Context context;
    private static Activity topActivity;
    private static Object delegate;
    /**
     * Ensures the lifecycle callbacks are registered once per process, however many Activities
     * call initialiseFromActivity.
     */
    private static boolean callbacksRegistered;
    /**
     * Counts Activities between onActivityStarted and onActivityStopped; zero means no screen of
     * the app is visible.
     */
    private static int startedActivities;
    /**
     * Set only when the started count falls to zero, so the foreground notification marks a return
     * and is not posted on the first start.
     */
    private static boolean wentToBackground;
    /**
     * Backed by a WeakHashMap, so the set holds Activities without keeping them from being garbage
     * collected.
     */
    private static final Set<Activity> liveActivities = Collections.newSetFromMap(new WeakHashMap<>());

    public static Context context() {
        return context;
    }

    public static AssetManager assets() {
        return context == null ? null : context.getAssets();
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences preferences() {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The application delegate (com.altero.pugpig.products.AppDelegate or a subclass), as set by
     * setDelegate; null until one is set.
     */
    public static Object delegate() {
        return delegate;
    }

    public static void setDelegate(Object newDelegate) {
        delegate = newDelegate;
    }

    public static Activity topActivity() {
        return topActivity;
    }

    /**
     * The activity on top when it is a ViewController, else null.
     */
    public static ViewController topViewController() {
        return topActivity instanceof ViewController ? (ViewController) topActivity : null;
    }

    /**
     * Opens url with whatever app handles it. False when none does.
     */
    public static boolean openURL(URL url) {
        if (url == null || context == null) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toExternalForm()));
        // Starting from an Activity keeps the viewer in the current task. The application context
        // can only start an Activity with FLAG_ACTIVITY_NEW_TASK, which is why the flag is added.
        Context starter = topActivity != null ? topActivity : context;
        if (!(starter instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            starter.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The current Configuration orientation (1 portrait, 2 landscape).
     */
    public static int orientation() {
        // 0 when no context has been set, which matches neither orientation value.
        return context == null ? 0 : context.getResources().getConfiguration().orientation;
    }

    public static int deviceWidth() {
        return metrics() == null ? 0 : metrics().widthPixels;
    }

    public static int deviceHeight() {
        return metrics() == null ? 0 : metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return context == null ? null : context.getResources().getDisplayMetrics();
    }

    public static void initialiseFromActivity(Activity activity) {
        if (activity == null) return;
        // The application context is stored rather than the Activity, so this static field does
        // not pin a screen in memory.
        context = activity.getApplicationContext();
        liveActivities.add(activity);
        // Only the first caller becomes top here; after that, the lifecycle callbacks keep
        // topActivity current.
        if (topActivity == null) {
            topActivity = activity;
        }
        // Skipped while the Activity has no Application, so a later Activity can still do the
        // registration.
        if (!callbacksRegistered && activity.getApplication() != null) {
            callbacksRegistered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new Lifecycle());
        }
    }

    /**
     * Lets views draw in a layout editor, where no Activity has started the app.
     */
    public static void initialiseInEditModeForView(View view) {
        if (context == null && view != null) {
            // Falls back to the view's own context when it has no application context.
            context = view.getContext().getApplicationContext() != null ? view.getContext().getApplicationContext() : view.getContext();
        }
    }

    private static final class Lifecycle implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            liveActivities.add(activity);
            // A newly created Activity becomes top at once, before it resumes.
            topActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            liveActivities.add(activity);
            // The post-increment compares the count before this start. With the count at 0 and
            // wentToBackground true, the count becomes 1 and the notification is posted once. A
            // second Activity starting then finds 1 and posts nothing.
            if (startedActivities++ == 0 && wentToBackground) {
                wentToBackground = false;
                NotificationCenter.postNotification(WillEnterForegroundNotification, null);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The positive check keeps the count from going negative when a stop arrives for an
            // Activity whose start was not counted. Going from 1 to 0 marks the app as
            // backgrounded.
            if (startedActivities > 0 && --startedActivities == 0) {
                wentToBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            liveActivities.remove(activity);
            // Cleared only if the destroyed Activity is still top, so a newer top Activity is
            // kept.
            if (topActivity == activity) {
                topActivity = null;
            }
            // isFinishing separates a real finish from destruction for a configuration change, so
            // rotating the last screen does not post the terminate notification.
            if (liveActivities.isEmpty() && activity.isFinishing()) {
                NotificationCenter.postNotification(WillTerminateNotification, null);
            }
        }
    }
}
