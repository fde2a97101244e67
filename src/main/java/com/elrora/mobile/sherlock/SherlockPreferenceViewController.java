/*
 * Turns a preference activity with an action bar into a ViewController by forwarding lifecycle
 * callbacks, view lookup, intent launching and touch dispatch to a helper object that is found and
 * built by reflection. The helper class is looked up by name and cached in helperClass, and a
 * constructor builds helperObject with this activity as its argument, so every later forward goes
 * to that one instance. Each activity callback runs the superclass first, except onStart and
 * onStop, which call the helper both before and after the superclass. Every reflective failure is
 * caught and logged, so a missing helper leaves the activity running with null or false results.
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

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.app.ViewLauncher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Both constructors are protected, so only subclasses or this package can create an instance.
 */
public class SherlockPreferenceViewController extends SherlockPreferenceActivity implements ViewController {

    /**
     * Built once in the constructor and stays null if the helper class or its constructor cannot
     * be found; invoking a method on a null target throws, and each caller catches and logs that.
     */
    private Object helperObject = null;
    /**
     * Null until the first successful lookup, so a failed lookup is tried again on the next call.
     */
    private Class helperClass = null;

    protected SherlockPreferenceViewController() {
        super();
        try {
            // Requires a helper constructor taking exactly one Activity; setAccessible lets a
            // non-public constructor be used.
            Constructor<?> c = getHelperClass().getDeclaredConstructor(Activity.class);
            c.setAccessible(true);

            helperObject = c.newInstance(this);
        } catch ( Exception ex ) {
            Log.e(SherlockPreferenceViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Same as the no-argument constructor, but passes the layout resource ID to the helper's
     * (Activity, int) constructor.
     */
    protected SherlockPreferenceViewController(int layoutResourceID) {
        try {
            Constructor<?> c = getHelperClass().getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);

            helperObject = c.newInstance(this, layoutResourceID);
        } catch ( Exception ex ) {
            Log.e(SherlockPreferenceViewController.class.getName(), String.valueOf(ex.getMessage()));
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
            // The parameter type array must match the helper's declared signature exactly, or
            // getDeclaredMethod throws and the call is only logged.
            Method m = getHelperClass().getDeclaredMethod("presentViewController", new Class[]{ViewLauncher.class});
            m.setAccessible(true);

            m.invoke(helperObject, viewController);
        } catch ( Exception ex ) {
            Log.e(SherlockPreferenceViewController.class.getName(), String.valueOf(ex.getMessage()));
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
     * Returns the helper's view, or null when the helper or its method cannot be reached, so
     * callers must handle null.
     */
    public ViewGroup view() {
        ViewGroup result = null;

        try {
            Method m = getHelperClass().getDeclaredMethod("view");
            m.setAccessible(true);

            result = (ViewGroup) m.invoke(helperObject);
        } catch ( Exception ex ) {
            Log.e(SherlockPreferenceViewController.class.getName(), String.valueOf(ex.getMessage()));
        }

        return result;
    }

    /**
     * The superclass finishes creating the activity before the helper's onCreate sees the same
     * saved state bundle, which is null on a fresh start.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Method m = getHelperClass().getDeclaredMethod("onCreate", new Class[]{Bundle.class});
            m.setAccessible(true);

            m.invoke(helperObject, savedInstanceState);
        } catch ( Exception ex ) {
            Log.e(SherlockPreferenceViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    /**
     * The helper runs on both sides of the superclass start, so it can act before and after the
     * activity's own start work.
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
     * Mirrors onStart: the helper gets one call before and one after the superclass stop.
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
            Log.e(SherlockPreferenceViewController.class.getName(), String.valueOf(ex.getMessage()));
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        invokeHelperMethod("onLowMemory");
    }

    /**
     * The helper sees each result after the superclass has handled it; the three parameter types
     * must match the helper's method.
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
     * Returns false if the helper is missing or throws; a null return from the helper also ends as
     * false, because unboxing it into result throws into the catch.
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
     * The helper gets the first look at each touch. When it returns true the event counts as
     * consumed and the activity dispatch is skipped; when it returns false the activity dispatch
     * decides. Example: helper false and super true gives true; helper true gives true without
     * calling super.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        Boolean resultEvent = null;

        try {
            Method m = getHelperClass().getDeclaredMethod("dispatchTouchEvent", new Class[]{MotionEvent.class});
            m.setAccessible(true);

            resultEvent = (Boolean) m.invoke(helperObject, new Object[]{event});

            // A null return from the helper makes this unboxing throw, and the catch then treats
            // it like a missing helper.
            if ( ! resultEvent ) {
                result = super.dispatchTouchEvent(event);
            }
        } catch (Exception e) {
            Log.e(SherlockStandardViewController.class.getName(), String.valueOf(e.getMessage()));
            // A failing helper, or a missing one, hands the event to the normal activity dispatch;
            // a failure inside that dispatch is not sent again.
            result = resultEvent == null && super.dispatchTouchEvent(event);
        }

        return result;
    }

    /**
     * Shared path for helper methods without parameters; any failure is only logged, so the
     * calling lifecycle step carries on.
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
     * Loads the helper class by name on first use. While the class cannot be found this returns
     * null, and each caller's reflective step then throws into its own catch.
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
