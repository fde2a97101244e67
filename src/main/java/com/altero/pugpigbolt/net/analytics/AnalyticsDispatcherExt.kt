/*
 * Events that web pages send as JSON through the script bridge. The object names the event in
 * "action" (or "event"), and may give a "category" (default: the current screen's category), a
 * "label" (the name of the dimension that labels it) and its own "dimensions" object; without
 * one, every other top-level key is a dimension. The story, tab group and filter group of the page
 * are added as for the app's own events.
 */
package com.altero.pugpigbolt.net.analytics

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.Story
import org.json.JSONObject

private val reservedKeys = setOf("action", "event", "category", "label", "dimensions")

fun AnalyticsDispatcher.trackSendJSONAnalyticsEvent(jsonObject: JSONObject, story: Story?, storyMethod: String?, selectedTab: String?) {
    val action = jsonObject.optString("action").ifEmpty { jsonObject.optString("event") }
    if (action.isEmpty()) {
        App.getLog().w("Analytics JSON event without an action: %s", jsonObject.toString())
        return
    }
    val category = jsonObject.optString("category").ifEmpty { screenCategory() }
    val label = jsonObject.optString("label").ifEmpty { null }

    val dimensionsJson = jsonObject.optJSONObject("dimensions") ?: JSONObject().also { rest ->
        jsonObject.keys().forEach { key -> if (key !in reservedKeys) rest.put(key, jsonObject.opt(key)) }
    }
    val attributes = AnalyticsDispatcher.dimensionsFromJSONObject(dimensionsJson)

    sendEvent(action, category, label, eventDimensions(null, null, story, null, attributes, storyMethod, selectedTab))
}
