/*
 * Wraps a Context to report connectivity, data-saver state, orientation, screen size and density,
 * and a phone flag read from a boolean resource. Display metrics, density and the phone flag are
 * each read once per instance and kept. Connectivity and orientation are queried fresh on every
 * call. isAmazonDevice is computed once, when the class loads, from the manufacturer string.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.altero.pugpigbolt.R;

public class Device {
    /**
     * An exact, case-sensitive match on the manufacturer name.
     */
    public static final boolean isAmazonDevice = Build.MANUFACTURER.equals("Amazon");
    @SuppressWarnings("unused")
    public enum ConnectivityState {
        Unknown,
        None,
        Wifi,
        Cellular
    }

    @SuppressWarnings("unused")
    public enum OrientationState {
        Unknown,
        Portrait,
        Landscape
    }

    private final Context context;
    /**
     * Filled by whichever of the width or height getters runs first, and then shared by both.
     */
    private DisplayMetrics cachedDisplayMetrics;
    /**
     * Zero marks "not read yet" for density().
     */
    private float density = 0.0f;
    /**
     * Null marks "not read yet" for isPhone().
     */
    private Boolean cachedIsPhone = null;

    public Device(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unused")
    public ConnectivityState getConnectivityState() {
        @SuppressWarnings("ConstantConditions")
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (activeNetworkInfo == null) {
            return ConnectivityState.None;
        }
        else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectivityState.Wifi;
        }
        else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectivityState.Cellular;
        }
        else {
            return ConnectivityState.Unknown;
        }
    }

    @SuppressWarnings("unused")
    public boolean isConnected() {
        @SuppressWarnings("ConstantConditions")
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        // Requires the active network to be both available and connected. Missing network info
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    public boolean isDataSaverActive() {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only RESTRICT_BACKGROUND_STATUS_ENABLED counts. The whitelisted and disabled statuses
        // both return false.
        return connectivityManager != null && connectivityManager.getRestrictBackgroundStatus() ==
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public OrientationState getOrientationState() {
        int orientation = context.getResources().getConfiguration().orientation;

        // ORIENTATION_UNDEFINED and any other value map to Unknown.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return OrientationState.Portrait;
            case Configuration.ORIENTATION_LANDSCAPE:
                return OrientationState.Landscape;
            default:
                return OrientationState.Unknown;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public int getScreenWidth() {
        if (cachedDisplayMetrics == null) {
            cachedDisplayMetrics = context.getResources().getDisplayMetrics();
        }

        return cachedDisplayMetrics.widthPixels;
    }

    @SuppressWarnings("WeakerAccess")
    public int getScreenHeight() {
        if (cachedDisplayMetrics == null) {
            cachedDisplayMetrics = context.getResources().getDisplayMetrics();
        }

        return cachedDisplayMetrics.heightPixels;
    }

    @SuppressWarnings("unused")
    public int getScreenMajorSize() {
        // Independent of rotation: a 1080x2400 screen gives 2400 here and 1080 from
        // getScreenMinorSize.
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    @SuppressWarnings("unused")
    public int getScreenMinorSize() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public float density() {
        if (density == 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    public final boolean isPhone() {
        if (cachedIsPhone == null) {
            // Read once per instance; later calls return the cached value.
            cachedIsPhone = context.getResources().getBoolean(R.bool.is_phone);
        }
        return cachedIsPhone;
    }
}
