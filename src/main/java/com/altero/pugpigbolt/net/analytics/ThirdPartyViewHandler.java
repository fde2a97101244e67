/*
 * Implemented by a provider that can build a view of its own for a page (for example a comments or
 * recommendations widget), asked for by name with a JSON payload.
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public interface ThirdPartyViewHandler {
    /**
     * @return the provider's view for the payload, or null when it has none
     */
    ViewGroup requestProviderView(Context context, JSONObject payload);

    /**
     * Shows or hides the title part of a view this provider built.
     */
    void hideProviderViewTitle(View view, boolean shouldHide);
}
