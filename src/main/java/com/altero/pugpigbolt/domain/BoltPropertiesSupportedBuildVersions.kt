package com.altero.pugpigbolt.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonIgnoreUnknownKeys

/**
 * Represents supported build versions
 */
@Serializable
@JsonIgnoreUnknownKeys
data class BoltPropertiesSupportedBuildVersions(
    @SerialName("min_build_version_googleplay")
    val googleplay: String? = null,
    @SerialName("min_build_version_amazon")
    val amazon: String? = null,
    @SerialName("min_build_version_rawapk")
    val rawapk: String? = null
)
