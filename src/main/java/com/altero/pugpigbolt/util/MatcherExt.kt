package com.altero.pugpigbolt.util

import java.util.regex.Matcher

/**
 * [Matcher.find] that reports failure instead of throwing: a pathological input can overflow the
 * regex engine's stack, and a reset matcher may throw on a bad region.
 */
fun Matcher.findSafely(): Boolean =
    try {
        find()
    } catch (e: StackOverflowError) {
        false
    } catch (e: RuntimeException) {
        false
    }

/**
 * [Matcher.group] that gives null instead of throwing when there is no match yet or the group
 * does not exist.
 */
fun Matcher.groupSafely(group: Int): String? =
    try {
        group(group)
    } catch (e: IllegalStateException) {
        null
    } catch (e: IndexOutOfBoundsException) {
        null
    }
