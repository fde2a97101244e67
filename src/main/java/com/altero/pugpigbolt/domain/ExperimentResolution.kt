/*
 * Resolved version, with the selection change defaulting to Keep and the missing-bucket flag to
 * false.
 */
package com.altero.pugpigbolt.domain

internal data class ExperimentResolution(
    val version: Int,
    val change: SelectionChange = SelectionChange.Keep,
    val selectedBucketMissing: Boolean = false
)
