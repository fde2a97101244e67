/*
 * Turns app screens into path-style names such as /Storefront or /Settings/General and reports
 * them through the inherited setScreen methods, attaching a Document where one applies. Callers
 * reach it through sharedInstance, which builds the object on first use and then keeps returning
 * it. The detail case builds its name from the activity's class name, the item ID and, for
 * activities implementing Callbacks, a menu option label.
 */
package com.altero.pugpig.net;

import android.app.Activity;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.settings.AccountActivity;
import com.altero.pugpig.products.settings.Callbacks;
import com.altero.pugpig.products.settings.MenuOptions;
import com.altero.pugpig.products.settings.SettingsActivity;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.util.StringUtils;

public class PPMAnalyticsManager extends KGAnalyticsManager {

    @Override
    public Object init() {
        return super.init();
    }

    /**
     * Created lazily on the first call through init(); later calls return the stored instance,
     * cast to this subclass.
     */
    public static com.altero.pugpig.net.PPMAnalyticsManager sharedInstance() {
        if (sharedInstance == null)
        {
            sharedInstance = (com.altero.pugpig.net.PPMAnalyticsManager)new com.altero.pugpig.net.PPMAnalyticsManager().init();
        }
        
        return (com.altero.pugpig.net.PPMAnalyticsManager)sharedInstance;
    }

    public void setScreenFeedPicker() {
        // The null is cast to Document so the call resolves to the overload taking a Document
        // rather than setScreen(String, String), which a bare null would make ambiguous.
        this.setScreen("/Feedpicker", (Document)null);
    }

    public void setScreenStorefront() {
        this.setScreen("/Storefront", (Document)null);
    }
    
    public void setScreenDocumentSynopsis(com.altero.pugpig.net.Document doc) {
        this.setScreen("/Edition/Synopsis", doc);
    }

    public void setScreenDocumentNavigator(com.altero.pugpig.net.Document doc) {
        this.setScreen("/Edition/Navigator", doc);         
    }

    public void setScreenDetail(Activity activity, String itemID) {
        String screen = "";

        // Tests run in order on the local class name, so a name matching more than one substring
        // takes the first branch.
        if (activity.getLocalClassName().contains("AccountActivity")) {
            activity = (AccountActivity)activity;
            screen += "/Account";
        }
        else if (activity.getLocalClassName().contains("SettingsActivity")) {
            activity = (SettingsActivity)activity;
            screen += "/Settings";
        }
        else if (activity.getLocalClassName().contains("DetailActivity")) {
            if (itemID.contains("settings")) {
                screen += "/Settings";
                if (itemID.contains("general")) {
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_settings_general", "General");
                }
                else if (itemID.contains("webcontent")) {
                    // For an ID like settings_webcontent_help, the last underscore-separated
                    // piece, help, selects the localized key pugpig_title_settings_help, with
                    // Unknown as fallback.
                    int splitItemIDLength = itemID.split("_").length;
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_settings_" + itemID.split("_")[splitItemIDLength-1], "Unknown");
                }
            }
            else if (itemID.contains("account")) {
                screen += "/Account";
                if (itemID.contains("existing_subscribers")) {
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_account_thirdparty", "Existing Subscriptions");
                }
                else if (itemID.contains("inapp_purchases")) {
                    screen += "/" + StringUtils.getLocalizedString("pugpig_title_account_appstore", "App Store Purchases");
                }
            }
            else {
                screen += "/Unknown";
            }
        }
        else {
            screen += "/Unknown";
        }
        
        // Activities implementing Callbacks get one more segment from their menu options; for
        // other activities the name ends at the prefix built above.
        if (activity instanceof Callbacks) {
            MenuOptions menuOptions = ((Callbacks)activity).menuOptions();
            screen += "/" + menuOptions.get(itemID);
        }

        setScreen(screen);
    }

   public void setScreenScrapbookNavigator(Scrapbook scrapbook) {
       this.setScreen("/Scrapbook/Navigator", (Document)null);
   }
    
    
    public void setScreen(String prefix, String screen) {
        // Spaces are stripped from both parts, so prefix My Account and screen Sign In give
        // /MyAccount/SignIn; a null argument throws NullPointerException.
        String screenName = String.format("/%s/%s", prefix.replace(" ", ""), screen.replace(" ", ""));
        
        this.setScreen(screenName, (Document)null);
    }
}
