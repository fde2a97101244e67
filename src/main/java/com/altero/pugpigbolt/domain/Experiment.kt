/*
 * Decodable experiment holding configs keyed by string, ignoring unknown JSON keys.
 */
package com.altero.pugpigbolt.domain

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonIgnoreUnknownKeys

@Serializable
@JsonIgnoreUnknownKeys
data class Experiment(val configs: Map<String, ExperimentalConfig>)
