/*
 * Defines the analytics contract and the string vocabulary used with it: an interface for turning
 * tracking on or off, sending events, recording user info and reporting screens, plus holders of
 * category, event-name and dimension-key constants. Event data travels as a String-to-String map,
 * which AnalyticsParamsMap builds while leaving out null values. Dimension and UserDimension read
 * values back out of such maps. Dimension compares keys only up to a '#', so suffixed keys still
 * match their base name, while UserDimension looks keys up whole. Static helpers cut known scheme
 * prefixes off tags and dimension names to give their short forms.
 */
package com.altero.pugpigbolt.net.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface Analytics {

    /**
     * Switches tracking on or off for the implementation; what a disabled implementation does with
     * later calls is up to it.
     */
    void setEnabled(boolean enabled);

    /**
     * The category values are defined in Categories and the action names in EventName. The
     * dimensions map can be built with AnalyticsParamsMap.of, which never stores a null value, and
     * its values can be read back with Dimension.stringValue or Dimension.doubleValue.
     */
    void sendEvent(String action, String category, String label, Map<String, String> dimensions);

    /**
     * User dimensions are read back by UserDimension, whose lookups match keys exactly;
     * optInsByOIOCID carries a list of strings for each key.
     */
    void setUserInfo(Map<String, String> dimensions, Map<String, List<String>> optInsByOIOCID);

    /**
     * Reports a named screen together with its own dimensions, in the same map form that sendEvent
     * takes.
     */
    void setScreen(String name, Map<String, String> dimensions);

    /**
     * Prefix that shortCustomTagNameFor strips; interface fields are implicitly public, static and
     * final, so it can be reached as Analytics.CustomTagScheme.
     */
    String CustomTagScheme = "http://schema.pugpig.com/custom_tags/";
    String CustomAttributeScheme = "http://schema.pugpig.com/attribute/";

    /**
     * Returns the part after CustomTagScheme when the tag starts with it, so the scheme followed
     * by "sport" gives "sport", and returns any other tag unchanged. A null tag throws
     * NullPointerException from startsWith.
     */
    static String shortCustomTagNameFor(String tag) {
        return tag.startsWith(CustomTagScheme) ? tag.substring(CustomTagScheme.length()) : tag;
    }

    /**
     * An enum with no constants, which cannot be instantiated, so it serves only as a namespace
     * for the String constants below. EventName, Dimension, UserDimension and SubsModalDesign use
     * the same form.
     */
    enum Categories {
        ;

        public static final String BoltApp = "App";

        public static final String BoltInternal = "Internal";

        public static final String BoltPush = "PushNotification";
    }

    /**
     * A HashMap of event parameters whose of factories drop pairs that have a null value, so
     * callers can pass optional values without checking them first.
     */
    final class AnalyticsParamsMap extends HashMap<String, String> {

        /**
         * Each shorter overload pads the unused pairs with nulls and delegates to the six-pair
         * version, which skips every pair whose value is null, so the padding adds no entries. For
         * example, of("a", "1") gives {a=1}.
         */
        static AnalyticsParamsMap of(String key1, String value1) {
            return of(key1, value1, null, null, null, null, null, null, null, null, null, null);
        }

        static AnalyticsParamsMap of(String key1, String value1, String key2, String value2) {
            return of(key1, value1, key2, value2, null, null, null, null, null, null, null, null);
        }

        static AnalyticsParamsMap of(String key1, String value1, String key2, String value2, String key3, String value3) {
            return of(key1, value1, key2, value2, key3, value3, null, null, null, null, null, null);
        }

        static AnalyticsParamsMap of(String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4) {
            return of(key1, value1, key2, value2, key3, value3, key4, value4, null, null, null, null);
        }

        static AnalyticsParamsMap of(String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5) {
            return of(key1, value1, key2, value2, key3, value3, key4, value4, key5, value5, null, null);
        }

        /**
         * Pairs go in from first to last, so if a key is repeated the later non-null value
         * overwrites the earlier one. A pair with a non-null value and a null key is stored under
         * the null key, which HashMap permits.
         */
        static AnalyticsParamsMap of(String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5, String key6, String value6) {
            AnalyticsParamsMap map = new AnalyticsParamsMap();
            // Only the value is checked: of("a", "1", "b", null) gives {a=1}, and an empty-string
            // value is still stored.
            if (value1 != null) map.put(key1, value1);
            if (value2 != null) map.put(key2, value2);
            if (value3 != null) map.put(key3, value3);
            if (value4 != null) map.put(key4, value4);
            if (value5 != null) map.put(key5, value5);
            if (value6 != null) map.put(key6, value6);
            return map;
        }
    }

    /**
     * Names for the action argument of sendEvent; each constant's value is spelled the same as its
     * field name.
     */
    enum EventName {
        ;

        public final static String BoltSpreadModeToggle     = "BoltSpreadModeToggle";

        public final static String BoltDownloadCompleted    = "BoltDownloadCompleted";

        public final static String BoltAudioStartedPlaying  = "BoltAudioStartedPlaying";
        public final static String BoltAudioDownloadTapped  = "BoltAudioDownloadTapped";

        public final static String BoltDarkModeToggle       = "BoltDarkModeToggle";

        public final static String BoltStorefrontFilterTapped = "BoltStorefrontFilterTapped";


        public final static String BoltSettingsSelected     = "BoltSettingsSelected";
        public final static String BoltDeleteAllEditions    = "BoltDeleteAllEditions";
        public final static String BoltVoucherRedemptionSuccess = "BoltVoucherRedemptionSuccess";
        public final static String BoltVoucherRedemptionFail = "BoltVoucherRedemptionFail";
        public final static String BoltScroll               = "BoltScroll";
        public final static String BoltTrackingToggled      = "BoltTrackingToggled";


        public final static String BoltTextResize           = "BoltTextResize";
        public final static String BoltLoginSelected        = "BoltLoginSelected";
        public final static String BoltLoginDismissed          = "BoltLoginDismissed";
        public final static String BoltLoginFailed          = "BoltLoginFailed";

        public final static String BoltSinglePurchaseSelected        = "BoltSinglePurchaseSelected";

        public final static String BoltSubscriptionChosen           = "BoltSubscriptionChosen";

        public final static String BoltSubscriptionDismissed           = "BoltSubscriptionDismissed";
        public final static String BoltSinglePurchase = "BoltSinglePurchase";
        public final static String BoltSubscriptionPurchase = "BoltSubscriptionPurchase";

        public final static String BoltOnboardingSkipped          = "BoltOnboardingSkipped";
        public final static String BoltOnboardingActionTapped     = "BoltOnboardingActionTapped";
        public final static String BoltOnboardingCompleted        = "BoltOnboardingCompleted";
        public final static String BoltSave                       = "BoltSave";
        public final static String BoltUnsave                     = "BoltUnsave";

        public final static String BoltExternalLinkOpened = "BoltExternalLinkOpened";
        public final static String BoltBotSignals         = "BoltBotSignals";

        public final static String BoltDownloadStarted    = "BoltDownloadStarted";
        public final static String BoltDownloadFailed     = "BoltDownloadFailed";

        public final static String BoltRenewStarted       = "BoltRenewStarted";
        public final static String BoltRenewCompleted     = "BoltRenewCompleted";
        public final static String BoltRenewFailed        = "BoltRenewFailed";

        public final static String BoltLogin              = "BoltLogin";
        public final static String BoltLogout             = "BoltLogout";
        public final static String BoltEditionAutoArchived= "BoltEditionAutoArchived";
        public final static String BoltEditionDeleted     = "BoltEditionDeleted";
        public final static String BoltEditionDownloadCancelled = "BoltEditionDownloadCancelled";

        public final static String BoltPDFThumbnailTapped        = "BoltPDFThumbnailTapped";

        public final static String BoltScrubberOpen              = "BoltScrubberOpen";
        public final static String BoltScrubberClose             = "BoltScrubberClose";
        public final static String BoltScrubberItemSelected      = "BoltScrubberItemSelected";
        public final static String BoltScrubberSectionSelected   = "BoltScrubberSectionSelected";

        public final static String BoltShare             = "BoltShare";
        public final static String BoltShareOpened       = "BoltShareOpened";

        public final static String BoltSubscriptionLinked         = "BoltSubscriptionLinked";

        public final static String BoltSubscriptionLinkDismissed  = "BoltSubscriptionLinkDismissed";
        public final static String BoltSubscriptionLinkTapped     = "BoltSubscriptionLinkTapped";
        public final static String BoltSubscriptionLinkDisplayed  = "BoltSubscriptionLinkDisplayed";
        public final static String BoltSubscriptionClicked  = "BoltSubscriptionClicked";
        public final static String BoltPaywallDisplayed  = "BoltPaywallDisplayed";
        public final static String BoltPaywallDismissed  = "BoltPaywallDismissed";
        public final static String BoltPaywallActionTapped  = "BoltPaywallActionTapped";

        public final static String BoltMeterDisplayShown  = "BoltMeterDisplayShown";
        public final static String BoltMeterDisplayTapped = "BoltMeterDisplayTapped";

        public final static String BoltDiagnosticCacheEmpty = "BoltDiagnosticCacheEmpty";


        public final static String BoltLaunchedWithURL  = "BoltLaunchedWithURL";

        public final static String BoltSwipeForward      = "BoltSwipeForward";
        public final static String BoltSwipeBackward     = "BoltSwipeBackward";
        public final static String BoltSplashScreenDisplayed = "BoltSplashScreenDisplayed";

        public final static String BoltVideoPlay                      = "BoltVideoPlay";
        public final static String BoltVideoPause                     = "BoltVideoPause";
        public final static String BoltVideoBuffer                    = "BoltVideoBuffer";
        public final static String BoltVideoComplete                  = "BoltVideoComplete";

        public final static String BoltAudioPlay                         = "BoltAudioPlay";
        public final static String BoltAudioPause                        = "BoltAudioPause";
        public final static String BoltAudioTrackComplete                 = "BoltAudioTrackComplete";
        public final static String BoltAudioSkipForward                  = "BoltAudioSkipForward";
        public final static String BoltAudioSkipBack                     = "BoltAudioSkipBack";
        public final static String BoltAudioSeekForward15                 = "BoltAudioSeekForward15";
        public final static String BoltAudioSeekBack15                    = "BoltAudioSeekBack15";
        public final static String BoltAudioSpeedChanged                 = "BoltAudioSpeedChanged";

        public final static    String BoltAudioDismiss                 = "BoltAudioDismiss";

        public final static    String BoltAudioAddToQueue                 = "BoltAudioAddToQueue";
        public final static    String BoltAudioClear                      = "BoltAudioClear";
        public final static    String BoltAudioGoToQueue                  = "BoltAudioGoToQueue";
        public final static    String BoltAudioPlayNext                   = "BoltAudioPlayNext";

        public final static    String BoltAudioOfflineToggle                   = "BoltAudioOfflineToggle";


        public final static String BoltLiveAudioPlay                      = "BoltLiveAudioPlay";

        public final static String BoltLiveAudioStop                     = "BoltLiveAudioStop";

        public final static String BoltLiveAudioDismiss                  = "BoltLiveAudioDismiss";

        public final static String BoltHotspotTapped                  = "BoltHotspotTapped";

        public final static    String BoltAppUpdated               = "BoltAppUpdated";
        public final static    String BoltAppFirstOpen             = "BoltAppFirstOpen";

        public final static String BoltNotificationOpen                  = "BoltNotificationOpen";

        public final static String BoltNotificationStatusChange           = "BoltNotificationStatusChange";

        //Consent Tracking
        public final static String BoltConsentUpdated         = "BoltConsentUpdated";

        public final static String BoltTabTapped         = "BoltTabTapped";
        public final static String BoltToolbarIconTapped = "BoltToolbarIconTapped";

        //Tooltips
        public final static String BoltTooltipDisplayed            = "BoltTooltipDisplayed";
        public final static String BoltTooltipDismissed            = "BoltTooltipDismissed";

        public final static String BoltToastDisplayed            = "BoltToastDisplayed";
        public final static String BoltToastDismissed            = "BoltToastDismissed";
        public final static String BoltToastInteracted            = "BoltToastInteracted";

        public final static String BoltTimelineSetChosen         = "BoltTimelineSetChosen";
        public final static String BoltTimelinePickerTapped      = "BoltTimelinePickerTapped";
        public final static String BoltTimelinePullToRefresh     = "BoltTimelinePullToRefresh";

    }

    /**
     * Keys for event and screen dimension maps. Lookups through equals, stringValue and
     * doubleValue ignore anything from a '#' onward, so several keys that differ only in that
     * suffix all match one name.
     */
    enum Dimension {
        ;

        /* Fixed Dimensions */


        public static final String pugpigID                 = "pugpigID";

        public static final String pugpigBoltVersion        = "pugpigBoltVersion";
        public static final String pugpigConfigurationVersion = "pugpigConfigurationVersion";
        public static final String pugpigModalVersion       = "pugpigModalVersion";
        public static final String pugpigTimelineVersion    = "pugpigTimelineVersion";
        public static final String pugpigAppVersion         = "pugpigAppVersion";

        public static final String pugpigAppearance         = "pugpigAppearance";
        public static final String pugpigTriggerMethod     = "pugpigTriggerMethod";
        public static final String pugpigPageType           = "pugpigPageType";
        public static final String pugpigPageNumber         = "pugpigPageNumber";
        public static final String pugpigPageName           = "pugpigPageName";
        public static final String pugpigScreenName         = "pugpigScreenName";
        public static final String pugpigSection       = "pugpigSection";
        public static final String pugpigAuthor       = "pugpigAuthor";
        public static final String pugpigURL  = "pugpigURL";
        public static final String pugpigOrientation        = "pugpigOrientation";
        public static final String pugpigFilterGroup        = "pugpigFilterGroup";
        public static final String pugpigTabGroup  = "pugpigTabGroup";
        public static final String pugpigConnectivity       = "pugpigConnectivity";

        //Bot
        public static final String pugpigBotAnalyzed        = "pugpigBotAnalyzed";
        public static final String pugpigBotCategory        = "pugpigBotCategory";
        public static final String pugpigBotName            = "pugpigBotName";
        public static final String pugpigBotVerified        = "pugpigBotVerified";
        public static final String pugpigBotSignalsRaw      = "pugpigBotSignalsRaw";

        //Hotspots
        public static final String pugpigHotspotURL         = "pugpigHotspotURL";

        //Timeline
        public static final String pugpigCollectionType                = "pugpigCollectionType";
        public static final String pugpigCollectionSet                = "pugpigCollectionSet";
        public static final String pugpigHasSingleIssuePurchases       = "pugpigHasSingleIssuePurchases";


        public static final String pugpigDestinationURL     = "pugpigDestinationURL";

        //Push notifications
        public static final String pugpigNotificationsAllowedStatus     = "pugpigNotificationsAllowedStatus";

        public static final String internalTransactionId    = "internalTransactionId";
        public static final String internalStoreProvider    = "internalStoreProvider";
        public static final String internalPriceAmount      = "internalPriceAmount";
        public static final String internalPriceCurrency    = "internalPriceCurrency";

        public static final String pugpigToggleState        = "pugpigToggleState";

        public static final String pugpigPlayTriggerSource  = "pugpigPlayTriggerSource";
        public static final String pugpigAudioSource        = "pugpigAudioSource";
        public static final String pugpigLiveAudioChannel   = "pugpigLiveAudioChannel";
        public static final String pugpigAudioType          = "pugpigAudioType";
        public static final String pugpigAudioSpeed         = "pugpigAudioSpeed";
        public static final String pugpigAudioElapsedSeconds= "pugpigAudioElapsedSeconds";
        public static final String pugpigAudioTotalSeconds  = "pugpigAudioTotalSeconds";
        public static final String pugpigVideoElapsedSeconds= "pugpigVideoElapsedSeconds";
        public static final String pugpigVideoTotalSeconds  = "pugpigVideoTotalSeconds";

        public static final String pugpigQueuedTracks = "pugpigQueuedTracks";
        public static final String pugpigTrackName = "pugpigTrackName";

        //Error and validation
        public static final String pugpigError = "pugpigError";

        //Download
        public static final String pugpigDownloadSize = "pugpigDownloadSize";

        public static final String pugpigDownloadAssetsCount = "pugpigDownloadAssetsCount";

        public static final String pugpigDownloadAssetsDownloaded = "pugpigDownloadAssetsDownloaded";

        public static final String pugpigDownloadAssetsNotModified = "pugpigDownloadAssetsNotModified";

        //Edition and page details

        public static final String pugpigEditionName        = "pugpigEditionName";
        public static final String pugpigEditionID          = "pugpigEditionID";
        public static final String pugpigEditionCost        = "pugpigEditionCost";
        public static final String pugpigStoryCost          = "pugpigStoryCost";

        public static final String pugpigSubscriptionID     = "pugpigSubscriptionID";

        public static final String pugpigProductSKU        = "pugpigProductSKU";

        public static final String pugpigExperimentName     = "pugpigExperimentName";
        public static final String pugpigExperimentVariantName = "pugpigExperimentVariantName";

        //SubscriptionLinkPage
        public static final String pugpigSubscriptionLinkSource = "pugpigSubscriptionLinkSource";
        public static final String pugpigSubscriberStatus   = "pugpigSubscriberStatus";


        public static final String pugpigDismissMethod      = "pugpigDismissMethod";

        /**
         * Scheme prefix that shortDimensionFor strips from custom dimension names.
         */
        public static final String customAnalyticsDimensionPrefix = "http://schema.pugpig.com/custom_analytics/";

        /**
         * Cuts the name at its first '#': "section#2" gives "section", "a#b#c" gives "a", and a
         * name without '#' comes back unchanged. A null name throws NullPointerException.
         */
        public static String stringDimensionFor(String dimensionName) {
            int hash = dimensionName.indexOf("#");
            if (hash != -1) {
                return dimensionName.substring(0, hash);
            } else {
                return dimensionName;
            }
        }

        /**
         * The '#' suffix is removed first and the prefix second, so customAnalyticsDimensionPrefix
         * followed by "score#1" gives "score". Names without the prefix keep their full text,
         * minus any suffix.
         */
        public static String shortDimensionFor(String name) {
            String stringName = stringDimensionFor(name);
            if (stringName.startsWith(customAnalyticsDimensionPrefix) ) {
                return stringName.substring(customAnalyticsDimensionPrefix.length());
            }
            return stringName;
        }

        /**
         * True when the two names agree once both lose their '#' suffix, so "page#1" equals
         * "page#2" and "page"; comparison is case-sensitive.
         */
        public static boolean equals(String dimensionName1, String dimensionName2) {
            return Dimension.stringDimensionFor(dimensionName1).equals(Dimension.stringDimensionFor(dimensionName2));
        }

        /**
         * Walks every key of the map and returns the first value that both belongs to a key
         * matching name (by equals above) and parses as a double. With several suffixed keys,
         * which one wins follows the map's iteration order.
         */
        public static Double doubleValue(String name, Map<String, String> analytics) {

            Iterator<String> iterator = analytics.keySet().iterator();
            while (iterator.hasNext()) {
                String dimension = iterator.next();
                if (Dimension.equals(dimension, name)) {
                    String stringValue = analytics.get(dimension);
                    try {
                        // Double.valueOf trims surrounding whitespace and takes forms such as
                        // "12.5", "1e3" or "NaN"; "abc" throws NumberFormatException and the loop
                        // goes on to the next key.
                        return Double.valueOf(stringValue);
                    } catch (NumberFormatException ex) {
                        // not a number: try the next matching dimension
                    }
                }
            }

            // Reached when no key matches the name or no matching value parses.
            return null;
        }

        /**
         * Returns the value of the first key whose name matches by equals, after which the loop
         * stops. Which of several suffixed keys is picked depends on the map's iteration order.
         * The result is null when nothing matches or when the matching entry itself holds null.
         */
        public static String stringValue(String name, Map<String, String> analytics) {
            String stringValue = null;
            Iterator<String> iterator = analytics.keySet().iterator();
            while (iterator.hasNext()) {
                String dimension = iterator.next();
                if (Dimension.equals(dimension, name)) {
                    stringValue = analytics.get(dimension);
                    break;
                }
            }

            return stringValue;
        }

    }


    /**
     * Keys for user-info maps, each a full scheme string. Unlike Dimension, its lookups use the
     * stored key as given and never cut at '#'.
     */
    enum UserDimension {
        ;

        /* Fixed Dimensions */


        public static final String ID   = "http://schema.pugpig.com/user/id";

        public static final String name                      = "http://schema.pugpig.com/user/name";

        @Deprecated
        public static final String firstName = "http://schema.pugpig.com/user/first_name";

        @Deprecated
        public static final String lastName = "http://schema.pugpig.com/user/last_name";

        public static final String email                     = "http://schema.pugpig.com/user/email";

        /**
         * ID, name and email all begin with this prefix, so shortDimensionFor gives "id", "name"
         * and "email" for them.
         */
        public static final String customPrefix = "http://schema.pugpig.com/user/";


        /**
         * The first name is used whole and only the second loses a '#' suffix, so equals("a",
         * "a#2") is true while equals("a#2", "a") is false.
         */
        public static boolean equals(String dimensionName1, String dimensionName2) {
            return UserDimension.stringDimensionFor(dimensionName1).equals(Dimension.stringDimensionFor(dimensionName2));
        }

        /**
         * User dimension names are used whole, with no suffix handling.
         */
        public static String stringDimensionFor(String dimensionName) {
            return dimensionName;
        }

        /**
         * Strips customPrefix when present; for example ID gives "id", and names without the
         * prefix are returned unchanged.
         */
        public static String shortDimensionFor(String name) {
            String stringName = stringDimensionFor(name);
            if (stringName.startsWith(customPrefix) ) {
                return stringName.substring(customPrefix.length());
            }
            return stringName;
        }

        /**
         * An exact map lookup: a key stored with a '#' suffix will not be found, and a missing key
         * gives null.
         */
        public static String stringValue(String name, Map<String, String> analytics) {
            return analytics.get(name);
        }

        /**
         * Reads the ID entry exactly, giving null when the map has none.
         */
        public static String userID(Map<String, String> analytics) {
            return UserDimension.stringValue(ID, analytics);
        }
    }

    /**
     * Unlike the other nested enums, this one has real constants: Paid, Free and Sample.
     */
    enum Cost {
        Paid,
        Free,
        Sample
    }

    /**
     * String values for the two modal designs, newDesign and legacyDesign.
     */
    enum SubsModalDesign {
        ;

        public static final String newDesign = "new_design";
        public static final String legacyDesign = "legacy_design";
    }
}
