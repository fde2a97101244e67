package com.lanrezo.rta3.domain

import kotlinx.serialization.Serializable

/**
 * A tap on the page, in dp from the top left of the content, with the link it hit if any.
 */
@Serializable
data class ClickData(
    val x: Int,
    val y: Int,
    val target: String? = null
)
