/*
 * Builds a copy of a dimensions map that carries the current version values. The one-argument
 * addedTo gathers those values from App at call time and passes them to the five-argument form,
 * which copies the input and then sets or clears each version entry. The caller's map is never
 * changed, and KEYS names every key this class may set or remove.
 */
package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.App;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Analytics.Dimension values for Bolt, Configuration, Timeline, and App versions. */
public final class VersionDimensions {
    /**
     * A private constructor, so the class is used only through its static members.
     */
    private VersionDimensions() {}

    /** Returns a copy of the specified dimensions map with version dimensions set. */
    static Map<String, String> addedTo(final Map<String, String> dimensions) {
        // Reads the config version, the timeline or storefront version and the app version from
        // App on each call, so the result reflects the state at that moment; the library version
        // is a fixed literal.
        return addedTo(
                dimensions,
                "5.6.0",
                App.getConfig().version,
                App.getMemoizedBoltTimelineOrStorefrontVersionIfKnown(),
                App.getVersionName()
        );
    }

    static Map<String, String> addedTo(
            final Map<String, String> dimensions,
            final String boltVersion,
            final int configVersion,
            final String timelineVersion,
            final String appVersion
    ) {
        // Copying first leaves the caller's map untouched; a null map would throw
        // NullPointerException here.
        final Map<String, String> updated = new HashMap<>(dimensions);

        updated.put(Analytics.Dimension.pugpigBoltVersion, boltVersion);

        // The integer config version is stored as its decimal text, so 42 becomes "42".
        updated.put(Analytics.Dimension.pugpigConfigurationVersion, Integer.toString(configVersion));

        // A null or empty timeline version removes any entry already in the input, so an old value
        // cannot pass through into the result.
        if (timelineVersion != null && !timelineVersion.isEmpty()) {
            updated.put(Analytics.Dimension.pugpigTimelineVersion, timelineVersion);
        } else {
            updated.remove(Analytics.Dimension.pugpigTimelineVersion);
        }

        // Put without a null check, so a null app version is stored as a null value, which HashMap
        // allows.
        updated.put(Analytics.Dimension.pugpigAppVersion, appVersion);

        return updated;
    }

    /** Analytics.Dimension keys added by this class. */
    public static final Set<String> KEYS =
            Set.of(
                    Analytics.Dimension.pugpigBoltVersion,
                    Analytics.Dimension.pugpigConfigurationVersion,
                    Analytics.Dimension.pugpigTimelineVersion,
                    Analytics.Dimension.pugpigAppVersion
            );
}
