/*
 * Builds RtaIds from a parsed map: user and verify ids come from the "id" entries of nested "u"
 * and "v" maps, the timestamp from "u"'s "ts".
 */
package com.lanrezo.rta3.client

import com.lanrezo.rta3.Rta3
import com.lanrezo.rta3.RtaIds

/**
 * Numbers are truncated to Long; null, missing or non-numeric values become 0, so an absent id
 * yields the string "0".
 */
private fun Any?.toLong(): Long {
    return when (this) {
        is Double -> this.toLong()
        is Float -> this.toLong()
        is Long -> this.toLong()
        is Int -> this.toLong()
        else -> 0
    }
}

internal fun Map<String, Any?>?.toEntity(url: String): RtaIds? {
    if (null == this) {
        return null;
    }
    try {
        return RtaIds(
            url = url,
            userId = ((this["u"] as? Map<*, *>)?.get("id").toLong()).toString(),
            verifyId = ((this["v"] as? Map<*, *>)?.get("id").toLong()).toString(),
            timeStamp = (this["u"] as? Map<*, *>)?.get("ts").toLong()
        )
    } catch (e: Exception) {
        Rta3.logging("Failed to parse IDs $e")
        return null;
    }
}
