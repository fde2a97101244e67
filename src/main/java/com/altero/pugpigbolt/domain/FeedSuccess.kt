/*
 * A successful feed load, carrying the feed list and optional JSON metadata.
 */
package com.altero.pugpigbolt.domain

import org.json.JSONObject

data class FeedSuccess(val feeds: List<FeedReference>, val metadata: JSONObject = JSONObject()) : FeedResult() {
	override fun toString(): String = "Success(${feeds.count()} feeds)"
}
