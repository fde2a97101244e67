package com.altero.pugpig.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Turns the deep link carried by a push message into the Uri the app acts on. Links name an action
 * by their host (login, subscribe, settings, download, content, as DeepLinkHelper reads them).
 */
public class PPDeepLinkUtils {
    /** The action that may run without the user, when the push arrives. */
    public static final String BACKGROUND_ACTION = "download";

    /**
     * The Uri opened when the user taps the notification; null without a link.
     */
    public static Uri deepLinkClickedUri(String deepLink) {
        if (TextUtils.isEmpty(deepLink)) return null;
        Uri uri = Uri.parse(deepLink.trim());
        return uri.getScheme() == null ? null : uri;
    }

    /**
     * The Uri acted on as soon as the push arrives: only links asking for a background download;
     * null for every other link.
     */
    public static Uri deepLinkReceivedUri(String deepLink) {
        Uri uri = deepLinkClickedUri(deepLink);
        return uri != null && BACKGROUND_ACTION.equalsIgnoreCase(uri.getHost()) ? uri : null;
    }
}
