package com.altero.pugpig.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.altero.pugpig.app.Application;

import java.util.ArrayList;

/**
 * The newer configuration API over the same Config.plist.
 */
public class PPConfig extends PPMConfig {
    private static PPConfig sharedConfig;

    public static PPConfig sharedConfig() {
        if (sharedConfig == null) {
            sharedConfig = (PPConfig) new PPConfig().init();
        }
        return sharedConfig;
    }

    /**
     * True for a debuggable build or when the config's "Development Mode" is on.
     */
    public static boolean isDevelopmentMode() {
        Context context = Application.context();
        boolean debuggable = context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable || sharedConfig().booleanForKey("Development Mode");
    }

    /**
     * The fields of the user-details form, each "behaviour:name:label".
     */
    @SuppressWarnings("unchecked")
    public ArrayList<String> userDetails() {
        ArrayList<String> specs = new ArrayList<>();
        for (Object spec : arrayForKey("User Details")) {
            if (spec instanceof String) specs.add((String) spec);
        }
        return specs;
    }
}
