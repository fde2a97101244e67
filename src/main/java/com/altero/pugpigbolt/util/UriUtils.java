package com.altero.pugpigbolt.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.altero.pugpigbolt.App;

import java.util.List;

/**
 * Opens links outside the app: in a Custom Tab, in the user's browser, or in whichever app
 * handles them, without ever handing a link back to this app unless asked to.
 */
public class UriUtils {

    private UriUtils() {}

    /** The query parameter that forces a link of the app's own domain to open outside it. */
    public static final String FORCE_EXTERNAL_PARAMETER = "force_external";

    /** Opens the link in a Custom Tab, without the force_external marker. */
    public static void launchCustomTabActivityUri(Activity activity, Uri uri) {
        Uri target = withoutForceExternal(uri);
        try {
            new CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(activity, target);
        } catch (ActivityNotFoundException e) {
            Intent browser = resolveBestBrowserIntent(target);
            try {
                activity.startActivity(browser);
            } catch (ActivityNotFoundException e2) {
                App.getLog().w("No activity can open %s", target);
            }
        }
    }

    /**
     * A VIEW intent for the link, aimed at the default browser when there is one (so that a link
     * of the app's own domain is not routed back into the app).
     */
    public static Intent resolveBestBrowserIntent(Uri uri) {
        Intent intent = viewIntent(uri);
        Context context = App.getContext();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            Intent probe = viewIntent(Uri.parse("https://"));
            ResolveInfo defaultBrowser = pm.resolveActivity(probe, PackageManager.MATCH_DEFAULT_ONLY);
            String browserPackage = packageOf(defaultBrowser);
            // "android" is the system chooser: there is no default browser to aim at.
            if (browserPackage != null && !"android".equals(browserPackage) && !browserPackage.equals(context.getPackageName())) {
                intent.setPackage(browserPackage);
            } else {
                for (ResolveInfo info : pm.queryIntentActivities(probe, 0)) {
                    String pkg = packageOf(info);
                    if (pkg != null && !pkg.equals(context.getPackageName())) {
                        intent.setPackage(pkg);
                        break;
                    }
                }
            }
        }
        return intent;
    }

    /**
     * The intent that opens the link outside the app, or null when only this app would open it
     * and {@code allowSelf} is false. A forced-external web link goes to the browser.
     */
    public static Intent getLaunchUriIntent(Uri uri, boolean forceBrowser, boolean allowSelf) {
        if (uri == null) return null;
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        boolean web = scheme.equals("http") || scheme.equals("https");
        if (forceBrowser && web) {
            return resolveBestBrowserIntent(withoutForceExternal(uri));
        }

        Intent intent = viewIntent(uri);
        Context context = App.getContext();
        if (allowSelf || context == null) return intent;

        String self = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
        boolean selfHandles = false;
        String other = null;
        for (ResolveInfo info : handlers) {
            String pkg = packageOf(info);
            if (self.equals(pkg)) selfHandles = true;
            else if (other == null) other = pkg;
        }
        if (!selfHandles) return intent;
        if (other != null) {
            intent.setPackage(other);
            return intent;
        }
        // Only this app handles it: a web link can still go to the browser.
        if (web) {
            Intent browser = resolveBestBrowserIntent(uri);
            if (browser.getPackage() != null) return browser;
        }
        return null;
    }

    /**
     * Opens the link outside the app. Returns false when nothing can open it (or, with
     * {@code allowSelf} false, only this app could).
     */
    public static boolean launchUri(Activity activity, Uri uri, boolean allowSelf) {
        Intent intent = getLaunchUriIntent(uri, false, allowSelf);
        if (intent == null || activity == null) return false;
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            App.getLog().w("No activity can open %s", uri);
            return false;
        }
    }

    private static Intent viewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    private static String packageOf(ResolveInfo info) {
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    private static Uri withoutForceExternal(Uri uri) {
        if (uri == null || uri.isOpaque() || uri.getQueryParameter(FORCE_EXTERNAL_PARAMETER) == null) return uri;
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (name.equals(FORCE_EXTERNAL_PARAMETER)) continue;
            for (String value : uri.getQueryParameters(name)) builder.appendQueryParameter(name, value);
        }
        return builder.build();
    }
}
