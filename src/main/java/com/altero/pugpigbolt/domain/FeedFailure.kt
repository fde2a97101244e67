/*
 * Describes why loading feeds failed and turns that reason into user-facing text. It picks a
 * localised string for each failure kind, and for some kinds it checks connectivity or the
 * subscription message.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.util.StringUtils

data class FeedFailure(
	val type: Type,
	val responseCode: Int? = null,
	val responseMessage: String? = null,
) : FeedResult() {
	override fun toString(): String = "Failure($type)"

	enum class Type {
		RESPONSE_FAILED,
		RESPONSE_UNSUCCESSFUL,
		NO_FEEDS,
		NO_AUTHORISED_FEEDS
	}

	/**
	 * This is computed on each read, so the connectivity and subscription text reflect the state
	 * at that moment. An empty subscription message falls back to the generic string.
	 */
	val message: String
		get() = when (type) {
			Type.RESPONSE_FAILED -> StringUtils.getLocalisableString(
				if (App.getDevice().isConnected) R.string.timeline_loading_error_readytimeout else R.string.not_online_message
			)
			Type.NO_FEEDS -> StringUtils.getLocalisableString(
				R.string.timeline_loading_error_notimelines
			)
			Type.NO_AUTHORISED_FEEDS -> App.getAuth().subscriptionMessage()?.takeUnless { it.isEmpty() } ?: StringUtils.getLocalisableString(
				R.string.timeline_loading_error_noauthorisedtimelines
			)
			Type.RESPONSE_UNSUCCESSFUL -> StringUtils.getLocalisableString(
				R.string.catalog_feed_loading_error_response,
				responseCode,
				responseMessage ?: ""
			)
		}
}
