/*
 * Builds analytics screen paths such as "/Edition/Synopsis" or "/Settings/General" and hands them
 * to the screen-tracking methods inherited from KGAnalyticsManager. One instance is shared,
 * created lazily by sharedInstance(). Most methods pass a fixed path, while setScreenDetail
 * composes one from the activity's type, the item ID and, when the activity supplies Callbacks,
 * its menu label.
 */
package com.altero.pugpig.net;

import android.app.Activity;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.settings.AccountViewController;
import com.altero.pugpig.products.settings.Callbacks;
import com.altero.pugpig.products.settings.DetailActivity;
import com.altero.pugpig.products.settings.MenuOptions;
import com.altero.pugpig.products.settings.SettingsViewController;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.util.StringUtils;

import java.util.Locale;

/**
 * Screen tracking helpers built on top of KGAnalyticsManager.
 */

public class PPAnalyticsManager extends KGAnalyticsManager {

    public static PPAnalyticsManager sharedInstance() {
        if(sharedInstance == null) {
            // The instance is created and initialised only on the first call and stored in the
            // inherited sharedInstance field; the cast relies on init() returning the same object.
            sharedInstance = (PPAnalyticsManager) new PPAnalyticsManager().init();
        }

        return (PPAnalyticsManager)sharedInstance;
    }

    @Override
    public Object init() {
        return super.init();
    }

    public void setScreenFeedPicker() {
        setScreen("/Feedpicker", (Document) null);
    }

    public void setScreenStorefront() {
        setScreen("/Storefront", (Document) null);
    }

    public void setScreenDocumentSynopsis(Document doc) {
        setScreen("/Edition/Synopsis", doc);
    }

    public void setScreenDocumentNavigator(Document doc) {
        setScreen("/Edition/Navigator", doc);
    }

    /**
     * Builds the path in up to three parts: a section from the activity type, a sub-section from
     * keywords in itemID, then the menu label. Example: a DetailActivity with itemID
     * "settings_general" gives "/Settings/General", plus "/" and the menu label if the activity
     * implements Callbacks.
     */
    public void setScreenDetail(Activity activity, String itemID) {
        String screen = "";

        if (activity instanceof DetailActivity) {

            if (itemID.contains("settings")) {

                screen += "/" + StringUtils.getLocalizedString("pugpig_title_settings", "Settings");

                if (itemID.contains("general"))
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_settings_general", "General");
                else if(itemID.contains("webcontent") || itemID.contains("custom")) {

                    // The last underscore-separated segment names the page; "settings_custom_Help"
                    // has 3 segments, so "Help" is lowercased and looked up as
                    // "pugpig_title_settings_help", with "Unknown" as the fallback text.
                    int splitItemIDLength = itemID.split("_").length;
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_settings_" + itemID.split("_")[splitItemIDLength - 1].toLowerCase(Locale.getDefault()), "Unknown");
                }

            } else if (itemID.contains("account")) {

                screen += "/" + StringUtils.getLocalizedString("pugpig_title_account", "Account");

                if (itemID.contains("existing_subscribers"))
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_account_thirdparty", "Existing Subscriptions");
                else if (itemID.contains("inapp_purchases"))
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_account_appstore", "App Store Purchases");
            } else
                screen += "/Unknown";
        } else if (activity instanceof AccountViewController)
            screen += "/" + StringUtils.getLocalizedString("pugpig_title_account", "Account");
        else if (activity instanceof SettingsViewController)
            screen += "/" + StringUtils.getLocalizedString("pugpig_title_settings", "Settings");
        else
            screen += "/Unknown";

        Callbacks cbInst;

        if (activity instanceof Callbacks) {
            cbInst = (Callbacks)activity;
        } else
            cbInst = null;

        // Activities that do not implement Callbacks get no third segment at all.
        if (cbInst != null) {
            // Any exception while fetching the menu options or the label is caught and recorded as
            // "/Unknown", so tracking never throws here.
            try {
                MenuOptions options = cbInst.menuOptions();
                screen += "/" + options.get(itemID);

            } catch (Exception e) {
                screen += "/Unknown";
            }
        }

        setScreen(screen);
    }

    public void setScreenScrapbookNavigator(Scrapbook scrapbook) {
        setScreen("/Scrapbook/Navigator", (Document) null);
    }

    /**
     * Removes spaces from both parts before joining them, so "Back Issues" and "Page One" become
     * "/BackIssues/PageOne".
     */
    public void setScreen(String title, String section) {
        setScreen(String.format(Locale.getDefault(), "/%s/%s", title.replace(" ", ""), section.replace(" ", "")), (Document) null);
    }
}
