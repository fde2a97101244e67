/*
 * Turns AppCompat activity lifecycle calls into calls on a ViewControllerHelper that the
 * constructor builds and the Activity keeps for its whole life. The empty view hooks are for
 * subclasses to override, and the helper calls them back as the Activity loads, appears,
 * disappears, rotates and runs low on memory. Back presses go through a dispatcher callback
 * registered in onCreate. That callback asks the handler first and otherwise passes the press on
 * to the Activity's normal Back handling.
 */
package com.altero.pugpig.app;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * An AppCompatActivity that is a ViewController: its lifecycle is handed to a ViewControllerHelper,
 * and Back goes first to the OnBackPressedHandler when one is set.
 */
public class AppCompatViewController extends AppCompatActivity implements ViewController {
    /**
     * Consulted first when Back is pressed; true means it dealt with the press.
     */
    public interface OnBackPressedHandler {
        boolean hasHandledBackPress();
    }

    /**
     * Null until setOnBackPressedHandler is called. It is read on every Back press, so it can be
     * swapped or cleared at any time.
     */
    private OnBackPressedHandler onBackPressedHandler;
    private final ViewControllerHelper helper;

    public AppCompatViewController() {
        helper = new ViewControllerHelper(this);
    }

    /**
     * The helper sets a non-zero layoutResourceID as the content view in onCreate, before init and
     * viewDidLoad run. With 0, the subclass supplies the content itself.
     */
    protected AppCompatViewController(int layoutResourceID) {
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

    public void setOnBackPressedHandler(OnBackPressedHandler handler) {
        onBackPressedHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered with this Activity as its lifecycle owner, so the dispatcher
        // drops it when the Activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (onBackPressedHandler != null && onBackPressedHandler.hasHandledBackPress()) {
                    return;
                }
                // Disabling this callback before dispatching again keeps the dispatcher from
                // calling it a second time. The press then reaches the next enabled callback or
                // the default handling. The callback is re-enabled for the next press.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
        // The helper runs after super.onCreate, so the Activity is set up before init and
        // viewDidLoad run.
        helper.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // onPreStart and onPostStart bracket super.onStart, and viewWillAppear comes from
        // onPostStart, after the Activity has started.
        helper.onPreStart();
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
        helper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    protected void onStop() {
        // viewDidDisappear comes from onPostStop, after super.onStop.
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
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees each touch first; because it returns false, super still dispatches every
        // one.
        return helper.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
