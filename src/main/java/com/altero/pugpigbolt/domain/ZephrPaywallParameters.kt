/*
 * Reads the paywall endpoint URL and SDK feature slug from JSON. A missing key or a malformed URL
 * is rethrown as IllegalArgumentException.
 */
package com.altero.pugpigbolt.domain

import java.net.URL
import org.json.JSONObject

class ZephrPaywallParameters(parameters: JSONObject) : BoltConfig.Paywall.PaywallParameters(parameters) {
    @Suppress("UNUSED")
    val endpoint: URL
    val sdkFeatureSlug: String

    init {
        try {
            this.endpoint = URL(parameters.getString("endpoint"))
            this.sdkFeatureSlug = parameters.getString("sdkFeatureSlug")
        } catch (e: Exception) {
            throw IllegalArgumentException(e)
        }
    }
}
