/*
 * Turns an action-bar activity into a ViewController by handing lifecycle callbacks, view lookup,
 * intent launching and touch handling to a helper object obtained by reflection. The helper class
 * is found by name and cached, and the constructor creates one helper instance bound to this
 * activity, which every forwarding method then targets. Each activity callback calls the
 * superclass first, except onStart and onStop, which notify the helper both before and after it.
 * Reflective failures are caught and logged rather than thrown, so without the helper the activity
 * still runs and the forwarded calls return null or false.
 */
package com.elrora.mobile.sherlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.app.ViewLauncher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Both constructors are protected, so only subclasses or this package can create an instance.
 */
public class SherlockStandardViewController extends SherlockActivity implements ViewController {

    /**
     * Set once by a constructor; remains null when the helper cannot be built, and every later
     * invoke on it then throws and is logged.
     */
    private Object helperObject = null;
    /**
     * Null until the first successful lookup, so a failed lookup is tried again on each call.
     */
    private Class helperClass = null;

    protected SherlockStandardViewController() {
        super();
        try {
            // Requires a helper constructor taking exactly one Activity; setAccessible allows a
            // non-public one.
            Constructor<?> c = getHelperClass().getDeclaredConstructor(Activity.class);
            c.setAccessible(true);

            helperObject = c.newInstance(this);
        } catch ( Exception ex ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Variant that also hands the layout resource ID to the helper's (Activity, int) constructor.
     */
    protected SherlockStandardViewController(int layoutResourceID) {
        try {
            Constructor<?> c = getHelperClass().getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);

            helperObject = c.newInstance(this, layoutResourceID);
        } catch ( Exception ex ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    //
    // Implementation of ViewController interface
    //
    public void init() {}
    /**
     * These controller hooks do nothing here; a subclass may override the ones it needs.
     */
    public void viewDidLoad() {}
    public void viewDidUnload() {}
    public void viewWillAppear() {}
    public void viewDidAppear() {}
    public void viewWillDisappear() {}
    public void viewDidDisappear() {}
    public void willRotateToInterfaceOrientation(int orientation) {}
    public void didRotateFromInterfaceOrientation(int orientation) {}

    public void presentViewController(ViewLauncher viewController) {
        try {
            // The parameter type array has to match the helper's declaration exactly, or lookup
            // throws and the call is only logged.
            Method m = getHelperClass().getDeclaredMethod("presentViewController", new Class[]{ViewLauncher.class});
            m.setAccessible(true);

            m.invoke(helperObject, viewController);
        } catch ( Exception ex ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    public void dismissViewController() {
        invokeHelperMethod("dismissViewController");
    }

    /**
     * The activity itself serves as the context.
     */
    public Context getContext() {
        return this;
    }

    public void didReceiveMemoryWarning() {
    }

    /**
     * Returns null whenever the helper or its view method cannot be reached, so callers must
     * handle null.
     */
    public ViewGroup view() {
        ViewGroup result = null;

        try {
            Method m = getHelperClass().getDeclaredMethod("view");
            m.setAccessible(true);

            result = (ViewGroup) m.invoke(helperObject);
        } catch ( Exception ex ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(ex.getMessage()));
        }

        return result;
    }

    /**
     * The helper's onCreate runs after the superclass has created the activity and receives the
     * same bundle, which is null on a fresh start.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Method m = getHelperClass().getDeclaredMethod("onCreate", new Class[]{Bundle.class});
            m.setAccessible(true);

            m.invoke(helperObject, savedInstanceState);
        } catch ( Exception ex ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(ex.getMessage()));
        }

    }

    /**
     * The helper is called before and after the superclass start, so it can act on either side of
     * it.
     */
    protected void onStart() {
        invokeHelperMethod("onPreStart");
        super.onStart();
        invokeHelperMethod("onPostStart");
    }

    protected void onRestart() {
        super.onRestart();
        invokeHelperMethod("onRestart");
    }

    protected void onResume() {
        super.onResume();
        invokeHelperMethod("onResume");
    }

    protected void onPause() {
        super.onPause();
        invokeHelperMethod("onPause");
    }

    /**
     * Mirrors onStart, with helper calls before and after the superclass stop.
     */
    protected void onStop() {
        invokeHelperMethod("onPreStop");
        super.onStop();
        invokeHelperMethod("onPostStop");
    }

    protected void onDestroy() {
        super.onDestroy();
        invokeHelperMethod("onDestroy");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            Method m = getHelperClass().getDeclaredMethod("onConfigurationChanged", new Class[]{Configuration.class});
            m.setAccessible(true);

            m.invoke(helperObject, newConfig);
        } catch ( Exception ex ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        invokeHelperMethod("onLowMemory");
    }

    /**
     * The helper is told of each result after the superclass has handled it; the three parameter
     * types must match its method.
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Method m = getHelperClass().getDeclaredMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class});
            m.setAccessible(true);

            m.invoke(helperObject, requestCode, resultCode, data);
        } catch ( Exception e ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(e.getMessage()));
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * False when the helper is missing or throws; a null from the helper also gives false, since
     * unboxing it into result throws into the catch.
     */
    public boolean launchIntent(IntentSender intent, ViewController.IntentCompletionHandler completion) {
        boolean result = false;
        try {
            Method m = getHelperClass().getDeclaredMethod("launchIntent", new Class[]{IntentSender.class, ViewController.IntentCompletionHandler.class});
            m.setAccessible(true);

            result = (Boolean) m.invoke(helperObject, intent, completion);
        } catch ( Exception e ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(e.getMessage()));
        }

        return result;
    }

    /**
     * The helper sees each touch first: true means it consumed the event and the activity dispatch
     * is skipped, false passes the event to the activity dispatch. Example: helper false with
     * super true gives true; helper true gives true without calling super.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        Boolean resultEvent = null;
        
        try {
            Method m = getHelperClass().getDeclaredMethod("dispatchTouchEvent", new Class[]{MotionEvent.class});
            m.setAccessible(true);

            resultEvent = (Boolean) m.invoke(helperObject, new Object[]{event});

            // If the helper returned null, unboxing throws here and the catch handles it as a
            // helper failure.
            if ( ! resultEvent ) {
                result = super.dispatchTouchEvent(event);
            }
        } catch (Exception e) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(e.getMessage()));
            // A failing helper hands the event to the normal activity dispatch; a failure inside
            // that dispatch is not sent again.
            result = resultEvent == null && super.dispatchTouchEvent(event);
        }

        return result;
    }

    /**
     * Shared path for helper methods without parameters; failures are only logged so the lifecycle
     * callback continues.
     */
    private void invokeHelperMethod(String methodName) {
        try {
            Method m = getHelperClass().getDeclaredMethod(methodName);
            m.setAccessible(true);

            m.invoke(helperObject);
        } catch ( Exception ex ) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Looks the helper class up by name on first use and caches it; returns null while it cannot
     * be found, which makes each caller's reflective step throw into its own catch.
     */
    private Class getHelperClass() {
        if ( helperClass == null ) {
            try {
                helperClass = Class.forName("com.altero.pugpig.app.ViewControllerHelper");
            } catch (ClassNotFoundException e) {
                Log.e(SherlockStandardViewController.class.getName(), "Couldn't access to class ViewControllerHelper via reflection");
            }
        }

        return helperClass;
    }
}
