package com.elrora.mobile;

import android.content.SharedPreferences;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpig.net.auth.StoreSubscriptionAuthorization;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.RunnableWith;
import com.elrora.mobile.DocumentView.DocumentViewController;
import com.elrora.mobile.settings.LoginDialogPreference;

import java.net.URL;

/**
 * The application delegate of the Elrora app: it reads editions in DocumentViewController, sells
 * subscriptions through the Google Play store and signs subscribers in with their Elrora account
 * (the first publisher account of the config).
 */
public class AppDelegate extends com.altero.pugpig.products.AppDelegate {
    public PugpigAuthorisation pugpigAuth;

    public AppDelegate() {
        PPPurchasesManager purchases = PPPurchasesManager.sharedManager();
        pugpigAuth = purchases.pugpigAuths.isEmpty() ? null : purchases.pugpigAuths.get(0);
    }

    public PugpigAuthorisation getPugpigAuth() {
        return pugpigAuth;
    }

    private StoreSubscriptionAuthorization store() {
        return PPPurchasesManager.sharedManager().stores().isEmpty() ? null : PPPurchasesManager.sharedManager().stores().get(0);
    }

    /**
     * The store price of a subscription, or null.
     */
    public String getGooglePrice(String sku) {
        StoreSubscriptionAuthorization store = store();
        return store == null ? null : store.price(sku);
    }

    public void subscribeGoogle(String sku) {
        StoreSubscriptionAuthorization store = store();
        if (store != null) store.subscribe(sku);
    }

    public boolean isElroraSubscriber() {
        return pugpigAuth != null && pugpigAuth.hasPurchasedSubscription();
    }

    /**
     * The e-mail address the subscriber signed in with, or "".
     */
    public String getCurrentElroraUser() {
        SharedPreferences preferences = Application.preferences();
        return preferences == null ? "" : preferences.getString(LoginDialogPreference.usernamePrefKey, "");
    }

    /**
     * Signs the subscriber out and forgets the stored credentials.
     */
    public void elroraSignOut() {
        if (pugpigAuth != null) {
            pugpigAuth.logout();
        }
        SharedPreferences preferences = Application.preferences();
        if (preferences != null) {
            preferences.edit().remove(LoginDialogPreference.usernamePrefKey).remove(LoginDialogPreference.passwordPrefKey).apply();
        }
        KGAnalyticsManager.sharedInstance().trackLogout();
        NotificationCenter.postNotification("KGAuthChangeNotification", this);
    }

    /**
     * Opens the edition in DocumentViewController (at its first page; the reader has no way to open
     * a page by URL).
     */
    @Override
    public void openDocument(final Document document, URL url) {
        if (document == null || Application.topViewController() == null) return;
        DocumentManager.sharedManager().setCurrentlyReadingDocument(document);
        KGAnalyticsManager.sharedInstance().trackDocumentOpen(document);
        ViewLauncher launcher = ViewLauncher.launcherForClass(DocumentViewController.class);
        launcher.onLoad(new RunnableWith<DocumentViewController>() {
            @Override
            public void run(DocumentViewController viewController) {
                viewController.openDocument(document);
            }
        });
        Application.topViewController().presentViewController(launcher);
    }
}
