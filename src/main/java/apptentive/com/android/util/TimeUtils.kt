/*
 * Helpers for the current time in fractional seconds, the default zone's UTC offset, unit
 * conversion and decimal formatting.
 */
package apptentive.com.android.util

import java.util.TimeZone

fun getTimeSeconds() = toSeconds(System.currentTimeMillis())

fun getUtcOffset(): Int {
    val zone = TimeZone.getDefault()
    // The offset is in seconds and includes daylight saving now in effect, e.g. 3600000 ms gives
    // 3600.
    return zone.getOffset(System.currentTimeMillis()) / 1000
}

// Checks whether the given time in seconds has already passed
fun isInThePast(time: Double): Boolean {
    return getTimeSeconds() > time
}

fun Double.format(digits: Int = 3): String {
    return java.lang.String.format("%.${digits}f", this)
}

fun toMilliseconds(time: Double) = (time * 1000.0).toLong()

fun toSeconds(time: Long) = time * 0.001
