package com.altero.pugpigbolt.domain

/**
 * Only Assign carries data; Keep and Clear are singletons.
 */
sealed interface SelectionChange {
    object Keep : SelectionChange // don't change
    object Clear : SelectionChange // clear local experiments
    data class Assign(val experiment: String, val bucket: String) :
        SelectionChange // a local experiment assignment
}
