/*
 * Reads the app's package name and version name from the package manager through
 * Application.context(), returning fixed placeholder text when the lookup throws, and hands
 * activity initialisation on to Application.
 */
package com.altero.pugpig.app;

import android.app.Activity;

public class PPMAppUtils {
    public static String packageName() {
        String pkgname = "Unspecified Package";
        // Any exception here, such as a missing context or package, is swallowed so the
        // placeholder is returned.
        try {
            pkgname = com.altero.pugpig.app.Application.context().getPackageManager().getPackageInfo(com.altero.pugpig.app.Application.context().getPackageName(), 0).packageName;
        } 
        catch (Exception e) {}
    
        return pkgname;
    }

    public static String versionName() {
        String buildname = "Unspecified Version";
        try {
            buildname = com.altero.pugpig.app.Application.context().getPackageManager().getPackageInfo(com.altero.pugpig.app.Application.context().getPackageName(), 0).versionName;
        } 
        catch (Exception e) {}
    
        return buildname;
    }

    public static void initialiseFromActivity(Activity activity) {
        com.altero.pugpig.app.Application.initialiseFromActivity(activity);
    }
}
