/*
 * Stores and reads long values in the application's shared preferences; writes gather on one
 * editor and reach storage only when synchronize commits them.
 */
package com.altero.pugpig.util;

import android.content.SharedPreferences;

import com.altero.pugpig.app.Application;

public class PPCUserDefaults {

    private SharedPreferences settings = Application.preferences();
    /**
     * Made on first use and reused, so every staged value is saved together by one commit.
     */
    private SharedPreferences.Editor settingsEditor = null;

    public void setLong(long value, String key) {
        if (settingsEditor == null) {
            settingsEditor = settings.edit();
        }
        settingsEditor.putLong(key, value);
    };

    public long longForKey(String key) {
        return settings.getLong(key, 0);
    }

    public void synchronize() {
        if (settingsEditor == null) {
            settingsEditor = settings.edit();
        }
        settingsEditor.commit();
    }

}
