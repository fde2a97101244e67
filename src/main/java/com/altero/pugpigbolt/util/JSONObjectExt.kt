package com.altero.pugpigbolt.util

import org.json.JSONObject

/**
 * The object's members as text, in key order; null members are left out, and a null object gives
 * an empty map.
 */
fun JSONObject?.toStringStringMap(): Map<String, String> {
    val result = LinkedHashMap<String, String>()
    this ?: return result
    keys().forEach { key ->
        if (!isNull(key)) {
            result[key] = opt(key).toString()
        }
    }
    return result
}
