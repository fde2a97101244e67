package com.altero.pugpigbolt.net

/**
 * How long a download may wait for the network before the caller is given the cached copy (or an
 * error) instead. [distantFuture] means no limit.
 */
class Timeout(seconds: Long) {
    val millis: Long = if (seconds >= Long.MAX_VALUE / 1000) Long.MAX_VALUE else seconds * 1000

    override fun equals(other: Any?) = other is Timeout && other.millis == millis

    override fun hashCode() = millis.hashCode()

    override fun toString() = if (this == distantFuture) "Timeout(none)" else "Timeout(${millis}ms)"

    companion object {
        @JvmField
        val distantFuture = Timeout(Long.MAX_VALUE)
    }
}
