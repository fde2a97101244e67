package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drives a ViewController Activity: maps the Activity lifecycle onto the ViewController callbacks,
 * presents and dismisses screens, and runs IntentSenders for a result. StandardViewController and
 * AppCompatViewController call it directly; the ActionBarSherlock screens reach it by reflection,
 * so its constructors and methods keep these names and parameter types.
 */
public class ViewControllerHelper {
    private static int nextRequestCode;

    private final Activity activity;
    private final int layoutResourceID;
    private final SparseArray<ViewController.IntentCompletionHandler> pendingIntents = new SparseArray<>();
    private int orientation;

    public ViewControllerHelper(Activity activity) {
        this(activity, 0);
    }

    public ViewControllerHelper(Activity activity, int layoutResourceID) {
        this.activity = activity;
        this.layoutResourceID = layoutResourceID;
    }

    private ViewController viewController() {
        return activity instanceof ViewController ? (ViewController) activity : null;
    }

    public void presentViewController(ViewLauncher launcher) {
        if (launcher != null) {
            activity.startActivity(launcher.intent(activity));
        }
    }

    public void dismissViewController() {
        activity.finish();
    }

    /**
     * The root of the Activity's content.
     */
    public ViewGroup view() {
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) content;
            if (group.getChildCount() == 1 && group.getChildAt(0) instanceof ViewGroup) {
                return (ViewGroup) group.getChildAt(0);
            }
            return group;
        }
        return null;
    }

    /**
     * Sets the layout given at construction, then calls init and viewDidLoad, then the onLoad
     * actions of the ViewLauncher that started this screen.
     */
    public void onCreate(Bundle savedInstanceState) {
        Application.initialiseFromActivity(activity);
        orientation = activity.getResources().getConfiguration().orientation;
        if (layoutResourceID != 0) {
            activity.setContentView(layoutResourceID);
        }
        ViewController vc = viewController();
        if (vc != null) {
            vc.init();
            vc.viewDidLoad();
            ViewLauncher launcher = ViewLauncher.launcherForIntent(activity.getIntent());
            if (launcher != null) {
                launcher.didLoad(vc);
            }
        }
    }

    public void onPreStart() {
    }

    public void onPostStart() {
        ViewController vc = viewController();
        if (vc != null) vc.viewWillAppear();
    }

    public void onRestart() {
    }

    public void onResume() {
        ViewController vc = viewController();
        if (vc != null) vc.viewDidAppear();
    }

    public void onPause() {
        ViewController vc = viewController();
        if (vc != null) vc.viewWillDisappear();
    }

    public void onPreStop() {
    }

    public void onPostStop() {
        ViewController vc = viewController();
        if (vc != null) vc.viewDidDisappear();
    }

    public void onDestroy() {
        ViewController vc = viewController();
        if (vc != null) vc.viewDidUnload();
        pendingIntents.clear();
    }

    /**
     * An orientation change is reported as willRotate with the new orientation, then didRotate
     * with the old one.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ViewController vc = viewController();
        if (vc != null && newConfig.orientation != orientation) {
            int previous = orientation;
            orientation = newConfig.orientation;
            vc.willRotateToInterfaceOrientation(orientation);
            vc.didRotateFromInterfaceOrientation(previous);
        }
    }

    public void onLowMemory() {
        ViewController vc = viewController();
        if (vc != null) vc.didReceiveMemoryWarning();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ViewController.IntentCompletionHandler handler = pendingIntents.get(requestCode);
        if (handler != null) {
            pendingIntents.remove(requestCode);
            handler.run(resultCode, data);
        }
    }

    /**
     * Starts intent for a result that completion receives. False when it could not be started.
     */
    public Boolean launchIntent(IntentSender intent, ViewController.IntentCompletionHandler completion) {
        int requestCode = 0x5100 | (nextRequestCode++ & 0xFF);
        try {
            if (completion != null) {
                pendingIntents.put(requestCode, completion);
            }
            activity.startIntentSenderForResult(intent, requestCode, null, 0, 0, 0);
            return true;
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            pendingIntents.remove(requestCode);
            return false;
        }
    }

    /**
     * The helper consumes no touches: false lets the Activity dispatch them as usual.
     */
    public Boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
