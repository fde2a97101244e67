/*
 * Holds only a Pair, with no fragment reference, and passes it on with the JSONObject received at
 * run time to a static ContentGroupFragment method.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.util.Pair;

import com.altero.pugpigbolt.util.IRunnableWith;

import org.json.JSONObject;

public final class ContentGroupFragmentCallback27 implements IRunnableWith {
    public final Pair pair;

    public ContentGroupFragmentCallback27(Pair pair) {
        this.pair = pair;
    }

    @Override
    public final void run(Object jSONObject) {
        // A non-JSONObject argument fails the cast.
        ContentGroupFragment._lambda$onMenuItemSaveClicked$19(pair, (JSONObject) jSONObject);
    }
}
