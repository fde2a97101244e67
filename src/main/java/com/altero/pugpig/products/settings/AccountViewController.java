/*
 * Builds the account menu's items for MenuViewController, which lists them and opens each item's
 * detail screen by its ID. The order is one item per publisher account, then a store purchases
 * item only when stores exist, then a user-details item only when the config lists user details.
 */
package com.altero.pugpig.products.settings;

import com.altero.pugpig.net.auth.PPMPugpigAuthorisation;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.StringUtils;

import java.util.List;

/**
 * The account menu: sign-in for each publisher account, the store purchases when a store is set
 * up, and the user-details form when the config asks for one.
 */
public class AccountViewController extends MenuViewController {
    @Override
    protected MenuOptions buildMenuOptions() {
        MenuOptions options = new MenuOptions();
        PPPurchasesManager purchases = PPPurchasesManager.sharedInstance();
        List<PPMPugpigAuthorisation> accounts = purchases.pugpigAuths;
        // Each account's ID ends in its position in pugpigAuths, so the second account gets
        // "account_existing_subscribers:1". An account without a provider name gets the localized
        // fallback title.
        for (int i = 0; i < accounts.size(); i++) {
            String name = accounts.get(i).providerName;
            options.add("account_existing_subscribers:" + i, name != null && !name.isEmpty() ? name
                    : StringUtils.getLocalizedString("pugpig_title_account_thirdparty", "Existing Subscriptions"));
        }
        if (!purchases.stores().isEmpty()) {
            options.add("account_inapp_purchases", StringUtils.getLocalizedString("pugpig_title_account_appstore", "App Store Purchases"));
        }
        if (!PPConfig.sharedConfig().userDetails().isEmpty()) {
            options.add("account_capture_user_details", StringUtils.getLocalizedString("pugpig_title_account_userdetails", "Your Details"));
        }
        return options;
    }

    @Override
    protected String screenName() {
        return "/" + StringUtils.getLocalizedString("pugpig_title_account", "Account");
    }
}
