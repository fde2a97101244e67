package com.altero.pugpig.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.net.auth.PPMPugpigAuthorisation;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.net.pushnotification.KGPushProvider;
import com.altero.pugpig.products.settings.AccountViewController;
import com.altero.pugpig.products.settings.SettingsViewController;
import com.altero.pugpig.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The application delegate of the Pugpig products (see Application.setDelegate): it opens the
 * app's screens, documents and deep links, and holds the push provider. Apps subclass it to open
 * documents in their own reader.
 */
public class AppDelegate {
    /** The class of the audio player screen (in com.altero.pugpig.sounds, built with the audio player). */
    public static final String AUDIO_PLAYER_CLASS = "com.altero.pugpig.sounds.AudioPlayerViewController";

    public KGPushProvider pushProvider;

    protected Context context() {
        return Application.context();
    }

    private void start(Intent intent) {
        Context context = context();
        if (context == null) return;
        if (Application.topActivity() != null) {
            Application.topActivity().startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void start(Class<?> activityClass) {
        Context context = context();
        if (context != null) start(new Intent(context, activityClass));
    }

    /**
     * Back to the app's start screen (its launcher activity).
     */
    public void showSplashScreen() {
        Context context = context();
        if (context == null) return;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            start(intent);
        }
    }

    public void showAccount() {
        start(AccountViewController.class);
    }

    public void showSettings() {
        start(SettingsViewController.class);
    }

    public void showSubscribe() {
        PPPurchasesManager.sharedManager().buySubscription();
    }

    /**
     * Opens the document at url (or its first page). The products layer has no reader of its own:
     * apps override this; here the document only becomes the one being read.
     */
    public void openDocument(Document document, URL url) {
        if (document == null) return;
        DocumentManager.sharedManager().setCurrentlyReadingDocument(document);
        KGAnalyticsManager.sharedInstance().trackDocumentOpen(document);
        Log.log("AppDelegate: no reader to open %s", document.uuid());
    }

    public void openAudioPlayer() {
        Context context = context();
        if (context == null) return;
        start(new Intent().setClassName(context, AUDIO_PLAYER_CLASS));
    }

    /**
     * A deep link (see DeepLinkHelper): "download" links start the download at once; the others
     * are opened by DeepLinkHelper.
     */
    public void handleDeepLink(Uri uri) {
        if (uri == null) return;
        if ("download".equalsIgnoreCase(uri.getHost())) {
            Document document = DocumentManager.sharedManager().documentWithUuid(uri.getQueryParameter("editionID"));
            if (document != null) document.authoriseAndDownload();
            return;
        }
        Context context = context();
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, DeepLinkHelper.class);
        start(intent);
    }

    /**
     * url with the token of the signed-in publisher account added, for links to the catalogue's
     * own site; other links unchanged.
     */
    public URL authorisedURLfromURL(URL url) {
        URL catalogue = DocumentManager.sharedManager().catalogueURL();
        if (url == null || catalogue == null || !url.getHost().equalsIgnoreCase(catalogue.getHost())) return url;
        for (PPMPugpigAuthorisation account : PPPurchasesManager.sharedManager().pugpigAuths) {
            String token = account.activeToken();
            if (token != null && !token.isEmpty()) {
                String spec = url.toExternalForm();
                String ref = url.getRef();
                if (ref != null) spec = spec.substring(0, spec.length() - ref.length() - 1);
                spec += (url.getQuery() == null ? "?" : "&") + "token=" + Uri.encode(token);
                if (ref != null) spec += "#" + ref;
                try {
                    return new URL(spec);
                } catch (MalformedURLException e) {
                    return url;
                }
            }
        }
        return url;
    }

    /**
     * Starts again from the catalogue (the settings' "Reset Feed"): rendered pages are forgotten,
     * the catalogue is fetched again and the start screen is shown. Called by name.
     */
    public void reset() {
        DocumentManager manager = DocumentManager.sharedManager();
        manager.setCurrentlyReadingDocument(null);
        manager.clearRenderState();
        if (manager.catalogueURL() != null) {
            manager.refreshDocuments(manager.catalogueURL());
        }
        showSplashScreen();
    }
}
