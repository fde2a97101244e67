/*
 * Holds a set of attribute strings and derives a hidden flag and a visibility level from it.
 * Instances come from a JSON array, whose strings are kept as given, or from a semicolon-separated
 * string.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.util.JSONUtils
import org.json.JSONArray

data class Attributes(val attributes:Set<String>) {

    fun isHidden(): Boolean {
        return attributes.contains("hidden")
    }

    fun getVisibility(): Visibility =
            when {
                // Checked before marketing, so a set holding both yields PRIVATE; matching is
                // case-sensitive.
                attributes.contains("private") -> Visibility.PRIVATE
                attributes.contains("marketing") -> Visibility.MARKETING
                else -> Visibility.NONE
            }

    companion object {
        @JvmStatic
        fun fromJSONArray(jsonArray: JSONArray): Attributes {
            return Attributes(JSONUtils.toStringArray(jsonArray).toSet())
        }

        @JvmStatic
        fun fromString(term: String): Attributes {
            // Blank segments are dropped and the rest trimmed and lowercased, so "Private; ;hidden
            // " gives {private, hidden}; duplicates collapse.
            return Attributes(term.split(";").filterNot { it.isBlank() }.map { it.trim().lowercase() }.toSet())
        }
    }
}
