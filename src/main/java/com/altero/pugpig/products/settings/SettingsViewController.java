/*
 * Builds the settings menu's items. A general item is added when any of text resize, night mode or
 * reset is enabled, followed by one information item per bundled settings page asset found.
 */
package com.altero.pugpig.products.settings;

import com.altero.pugpig.ui.PPMConfig;
import com.altero.pugpig.util.StringUtils;

import java.io.IOException;

/**
 * The settings menu: general settings (when text resize, night mode or reset is enabled) and one
 * page per bundled settings_N.html asset.
 */
public class SettingsViewController extends MenuViewController {
    @Override
    protected MenuOptions buildMenuOptions() {
        MenuOptions options = new MenuOptions();
        PPMConfig config = PPMConfig.sharedConfig();
        if (config.enableTextResize() || config.enableNightMode() || config.enableReset()) {
            options.add("settings_general", StringUtils.getLocalizedString("pugpig_title_settings_general", "General"));
        }
        // Only indices 0 to 19 are checked, and gaps are allowed: with settings_0.html and
        // settings_3.html bundled, the items are settings_webcontent_0 and settings_webcontent_3.
        for (int i = 0; i < 20; i++) {
            if (!assetExists(String.format("settings_%d.html", i))) continue;
            options.add("settings_webcontent_" + i, StringUtils.getLocalizedString("pugpig_title_settings_" + i, "Information"));
        }
        return options;
    }

    /**
     * Opening the asset is the existence test, and any IOException counts as absent.
     */
    private boolean assetExists(String name) {
        try {
            getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected String screenName() {
        return "/" + StringUtils.getLocalizedString("pugpig_title_settings", "Settings");
    }
}
