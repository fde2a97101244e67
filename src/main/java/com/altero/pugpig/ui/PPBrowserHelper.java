/*
 * Routes a URL to a handler. Mail and phone links go to the system chooser. Other links open
 * either in the app's own browser screen or through Application.openURL, depending on the static
 * linksOpenInExternalBrowser switch and whether the browser screen supports the scheme. The
 * authorised URL from the app delegate is used for web opening, while the mail and phone intents
 * use the URL as given.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.RunnableWith;

import java.net.URL;

public class PPBrowserHelper {
    /**
     * Defaults to true, so links leave the app unless a caller clears this process-wide flag.
     */
    public static boolean linksOpenInExternalBrowser = true;

    public static boolean openURL(URL url) {
        boolean didOpenURL = true;

        Context appContext = Application.topViewController().getContext();
        String urlString = url.toExternalForm();
        Uri uri = Uri.parse(urlString);

        final URL authURL = ((AppDelegate)Application.delegate()).authorisedURLfromURL(url);

        if (uri.getScheme().equals("mailto")) {
            // mailto, start mail interaction
            MailTo mt = MailTo.parse(urlString);
            Intent sendTo = new Intent(Intent.ACTION_SEND);
            // Only the recipient comes from the mailto link; subject and body are set empty.
            sendTo.putExtra(Intent.EXTRA_EMAIL,new String[]{mt.getTo()});
            sendTo.putExtra(Intent.EXTRA_TEXT, "");
            sendTo.putExtra(Intent.EXTRA_SUBJECT, "");
            sendTo.setType("message/rfc822");
            appContext.startActivity(Intent.createChooser(sendTo, "Send a Message:"));
        } else if (uri.getScheme().equals("tel")) {
            // telephone, open dial screen
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(urlString));
            appContext.startActivity(Intent.createChooser(callIntent, "Call number:"));
        } else if (!linksOpenInExternalBrowser && BrowserViewController.isSupportedScheme(url.getProtocol())) {
            ViewLauncher launcher = ViewLauncher.launcherForClass(BrowserViewController.class);
            // authURL is final so this callback can load it when the launcher runs it.
            launcher.onLoad(new RunnableWith<BrowserViewController>() {
                @Override
                public void run(BrowserViewController vc) {
                    vc.loadURL(authURL);
                }
            });
            Application.topViewController().presentViewController(launcher);
            didOpenURL = true;
        } else if (linksOpenInExternalBrowser || !BrowserViewController.isSupportedScheme(url.getProtocol())) {
            // This is the only branch that can return false; every other path leaves didOpenURL
            // true.
            didOpenURL = Application.openURL(authURL);
        }

        return didOpenURL;
    }
}
