package com.altero.pugpig.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.view.ViewGroup;

/**
 * A screen in the Pugpig model: an Activity that is told when its view loads, appears,
 * disappears and rotates, and that presents other screens through ViewLaunchers.
 */
public interface ViewController {
    /**
     * Told the result of an IntentSender launched with launchIntent.
     */
    interface IntentCompletionHandler {
        void run(int resultCode, Intent data);
    }

    void init();

    void viewDidLoad();

    void viewDidUnload();

    void viewWillAppear();

    void viewDidAppear();

    void viewWillDisappear();

    void viewDidDisappear();

    void willRotateToInterfaceOrientation(int orientation);

    void didRotateFromInterfaceOrientation(int orientation);

    void presentViewController(ViewLauncher viewController);

    void dismissViewController();

    Context getContext();

    void didReceiveMemoryWarning();

    ViewGroup view();

    boolean launchIntent(IntentSender intent, IntentCompletionHandler completion);
}
