/*
 * Inserts an underscore between each lowercase-then-uppercase letter pair and lowercases
 * everything, so "fooBar" becomes "foo_bar".
 */
package com.altero.pugpigbolt.util

fun camelCaseToSnakeCase(input: String): String {
    val pattern = Regex("([a-z])([A-Z])")
    val snakeCased = pattern.replace(input) { matchResult ->
        "${matchResult.groupValues[1]}_${matchResult.groupValues[2]}"
    }
    return snakeCased.lowercase()
}
