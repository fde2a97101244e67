package com.altero.pugpig.net.auth;

import com.altero.pugpig.ui.AlertView;
import com.altero.pugpig.util.StringUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells the user why an authorisation failed. Each error is shown at most once, so the code that
 * raises an error and the code that receives it may both ask for it to be shown.
 */
public class AuthHelper {
    private static final Set<AuthError> handled = Collections.newSetFromMap(new WeakHashMap<>());

    public static void displayAuthError(AuthError error) {
        displayAuthError(error, null);
    }

    /**
     * Shows message, or the localised text for the error's code, over the top screen. Cancelled
     * requests and errors already shown or marked handled are not shown.
     */
    public static void displayAuthError(AuthError error, String message) {
        if (error == null || error.code() == AuthError.CANCELLED) return;
        synchronized (handled) {
            if (!handled.add(error)) return;
        }
        String text = message != null && !message.isEmpty() ? message : messageForError(error);
        String title = StringUtils.getLocalizedString("pugpig_title_authorisation_failed", "Authorisation Failed");
        new AlertView(title, text, null, StringUtils.getLocalizedString("pugpig_button_ok", "OK"), null).show();
    }

    /**
     * The error must not be shown to the user.
     */
    public static void markHandled(AuthError error) {
        if (error == null) return;
        synchronized (handled) {
            handled.add(error);
        }
    }

    public static String messageForError(AuthError error) {
        switch (error.code()) {
            case AuthError.NETWORK:
                return StringUtils.getLocalizedString("pugpig_autherror_networkfailure", "We were unable to connect to the network.");
            case AuthError.EXPIRED:
                return StringUtils.getLocalizedString("pugpig_autherror_subscriptionexpired", "Your subscription has expired.");
            case AuthError.NOT_PURCHASABLE:
                return StringUtils.getLocalizedString("pugpig_autherror_notpurchasable", "This item cannot be purchased.");
            case AuthError.UNKNOWN_PRODUCT:
                return StringUtils.getLocalizedString("pugpig_autherror_unknownproduct", "This item is not available in the store.");
            case AuthError.SIGN_IN:
                return StringUtils.getLocalizedString("pugpig_autherror_signin", "There is problem with your credentials.");
            case AuthError.NO_INTERNET:
                return StringUtils.getLocalizedString("pugpig_error_no_internet_connection", "No internet connection available. Please connect to a Wi-Fi or mobile data network.");
            default:
                return StringUtils.getLocalizedString("pugpig_autherror_unknown", "There was a problem with the authorisation service.");
        }
    }
}
