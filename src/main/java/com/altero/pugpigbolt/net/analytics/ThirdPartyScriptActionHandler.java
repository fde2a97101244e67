/*
 * Implemented by a provider that web pages can ask to do something through the script bridge. The
 * result goes back to the page as JSON through the callback.
 */
package com.altero.pugpigbolt.net.analytics;

import org.json.JSONObject;

public interface ThirdPartyScriptActionHandler {

    /**
     * Receives the JSON text of an action's result; it may be called later and on any thread.
     */
    interface ScriptActionResult {
        void onResult(String json);
    }

    /**
     * @return true when the provider took the action
     */
    boolean runScriptAction(JSONObject payload, ScriptActionResult result);
}
