/*
 * Implemented by a provider that supplies the action view of a toolbar icon it owns (for example a
 * notification bell with a badge).
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.view.View;

import com.altero.pugpigbolt.domain.BoltConfig;

public interface ThirdPartyMenuItemActionViewProvider {
    /**
     * @param color the icon colour as the theme gives it
     * @return the action view for icons of this type, or null when the provider has none
     */
    View menuItemActionView(Context context, BoltConfig.CustomTab.ToolbarIcon.Type type, String color);
}
