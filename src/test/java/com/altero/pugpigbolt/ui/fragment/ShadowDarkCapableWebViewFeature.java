package com.altero.pugpigbolt.ui.fragment;

import androidx.webkit.WebViewFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device whose WebView can force pages dark: Robolectric's WebView has no provider for
 * androidx.webkit to ask, so without this no feature is supported and the dark mode setting hides.
 */
@Implements(WebViewFeature.class)
public class ShadowDarkCapableWebViewFeature {
    @Implementation
    public static boolean isFeatureSupported(String feature) {
        return feature.equals(WebViewFeature.FORCE_DARK) || feature.equals(WebViewFeature.FORCE_DARK_STRATEGY);
    }
}
