package com.altero.pugpigbolt.domain

/** Who may see an item, from its attributes: everyone, entitled readers only, or readers without a subscription. */
enum class Visibility {
    NONE,
    PRIVATE,
    MARKETING
}
