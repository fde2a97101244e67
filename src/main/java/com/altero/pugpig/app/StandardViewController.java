/*
 * Connects a plain Activity's lifecycle to a ViewControllerHelper created in the constructor,
 * which gives the Activity the ViewController hooks. The hooks do nothing here and are there for
 * subclasses to override. Each lifecycle override calls super first and then the helper. onStart
 * and onStop are the exceptions: there the helper is called on both sides of super. Unlike
 * AppCompatViewController, this class installs no Back handling.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A plain Activity that is a ViewController: its lifecycle is handed to a ViewControllerHelper.
 */
public class StandardViewController extends Activity implements ViewController {
    private final ViewControllerHelper helper;

    public StandardViewController() {
        helper = new ViewControllerHelper(this);
    }

    /**
     * A non-zero layoutResourceID becomes the content view in onCreate, before init and
     * viewDidLoad run; 0 leaves the layout to the subclass.
     */
    protected StandardViewController(int layoutResourceID) {
        helper = new ViewControllerHelper(this, layoutResourceID);
    }

    /**
     * Empty hooks; the helper calls each one at the matching lifecycle point.
     */
    public void init() {}
    public void viewDidLoad() {}
    public void viewDidUnload() {}
    public void viewWillAppear() {}
    public void viewDidAppear() {}
    public void viewWillDisappear() {}
    public void viewDidDisappear() {}
    public void willRotateToInterfaceOrientation(int orientation) {}
    public void didRotateFromInterfaceOrientation(int orientation) {}
    public void didReceiveMemoryWarning() {}

    public void presentViewController(ViewLauncher viewController) {
        helper.presentViewController(viewController);
    }

    public void dismissViewController() {
        helper.dismissViewController();
    }

    public Context getContext() {
        return this;
    }

    public ViewGroup view() {
        return helper.view();
    }

    public boolean launchIntent(IntentSender intent, IntentCompletionHandler completion) {
        return helper.launchIntent(intent, completion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. The helper records the orientation, sets the layout, then
        // calls init, viewDidLoad and the onLoad actions of the launcher that started this screen.
        helper.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        helper.onPreStart();
        // viewWillAppear is called from onPostStart, once the Activity has started.
        super.onStart();
        helper.onPostStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        helper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // viewDidAppear comes after super.onResume, and onPause below calls viewWillDisappear
        // after super.onPause.
        helper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    protected void onStop() {
        helper.onPreStop();
        super.onStop();
        helper.onPostStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        helper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        helper.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper ignores request codes it did not register, so results for other requests pass
        // through untouched.
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper always returns false, so every touch falls through to super.
        return helper.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
