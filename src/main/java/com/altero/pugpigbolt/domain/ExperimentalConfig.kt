/*
 * Decodable config carrying only a version; extra JSON keys are ignored.
 */
package com.altero.pugpigbolt.domain

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonIgnoreUnknownKeys

@Serializable
@JsonIgnoreUnknownKeys
data class ExperimentalConfig(val version: Int)
