package com.altero.pugpigaudio.util

import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import com.altero.pugpigbolt.domain.BoltBundle
import java.util.concurrent.TimeUnit

object TimeUtils {
    /**
     * Get the readable time for the given time.
     *
     * @param durationMillis in milliseconds.
     * @return String, in (hh:)mm:ss format depending on if there are any hours.
     */
    fun getReadableTime(durationMillis: Long): String {
        // This public form accepts milliseconds only.
        return getReadableTime(durationMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * Get the readable time for the given time.
     *
     * @param duration in milliseconds or seconds based on the given time unit
     * @param unit     duration's unit
     * @return String, in (hh:)mm:ss format depending on if there are any hours.
     */
    private fun getReadableTime(duration: Long, unit: TimeUnit): String {
        var dur = duration
        // Negative durations give an empty string, while zero gives "00:00".
        if (dur < 0) {
            return ""
        }

        // Make sure the duration is in milliseconds.
        if (TimeUnit.SECONDS == unit) {
            // Any unit other than SECONDS is treated as milliseconds.
            dur *= 1000
        }
        val seconds = (dur / 1000) % 60
        val minutes = (dur / (1000 * 60) % 60)
        val hours = (dur / (1000 * 60 * 60) % 24)
        // Hours appear only when non-zero. For example, 3,725,000 ms gives "01:02:05" and 65,000
        // ms gives "01:05".
        return if (hours != 0L) {
            // %02d uses the locale's digits, so some locales produce non-ASCII numerals.
            String.format(BoltBundle.activeBundle.preferredLocale, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(BoltBundle.activeBundle.preferredLocale, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Get the readable long time for the given time.
     *
     * @param duration in milliseconds or seconds based on the given time unit
     * @param unit     duration's unit
     * @return A localised string representing a human-friendly duration.
     */
    fun getReadableLongTime(duration: Long, unit: TimeUnit): String {
        // WIDE spells unit names in full, while NARROW uses the shortest forms the locale offers.
        return getReadableTime(duration, unit, MeasureFormat.FormatWidth.WIDE)
    }

    /**
     * Get the readable abbreviated time for the given time.
     *
     * @param duration in milliseconds or seconds based on the given time unit
     * @param unit     duration's unit
     * @return A localised string representing a human-friendly duration.
     */
    fun getReadableAbbreviatedTime(duration: Long, unit: TimeUnit): String {
        return getReadableTime(duration, unit, MeasureFormat.FormatWidth.NARROW)
    }

    /**
     * Get the readable time for the given time.
     *
     * @param duration in milliseconds or seconds based on the given time unit
     * @param unit     duration's unit
     * @param width    multiple width options for MeasureFormat
     * @return A localised string representing a human-friendly duration.
     */
    fun getReadableTime(duration: Long, unit: TimeUnit, width: MeasureFormat.FormatWidth): String {
        var dur = duration
        // Unlike the (hh:)mm:ss form, zero here also gives an empty string.
        if (dur <= 0L) {
            return ""
        }

        // Make sure the duration is in milliseconds.
        if (TimeUnit.SECONDS == unit) {
            dur *= 1000
        }
        val seconds = (dur / 1000) % 60
        val minutes = (dur / (1000 * 60) % 60)
        val hours = (dur / (1000 * 60 * 60) % 24)
        val days = (dur / (1000 * 60 * 60 * 24) % 7)

        // Only the largest non-zero unit and the units below it down to minutes are shown, and
        // seconds appear only when under a minute. Lower units are included even when zero. For
        // example, 3,725,000 ms gives hours 1 and minutes 2 with the seconds dropped, and
        // 3,600,000 ms gives hours 1 and minutes 0.
        return when {
            days > 0L -> {
                MeasureFormat.getInstance(BoltBundle.activeBundle.preferredLocale, width).formatMeasures(
                        Measure(days, MeasureUnit.DAY),
                        Measure(hours, MeasureUnit.HOUR),
                        Measure(minutes, MeasureUnit.MINUTE))
            }
            hours > 0L -> {
                MeasureFormat.getInstance(BoltBundle.activeBundle.preferredLocale, width).formatMeasures(
                        Measure(hours, MeasureUnit.HOUR),
                        Measure(minutes, MeasureUnit.MINUTE))
            }
            minutes > 0L -> {
                MeasureFormat.getInstance(BoltBundle.activeBundle.preferredLocale, width).formatMeasures(
                        Measure(minutes, MeasureUnit.MINUTE))
            }
            else -> {
                MeasureFormat.getInstance(BoltBundle.activeBundle.preferredLocale, width).formatMeasures(
                        Measure(seconds, MeasureUnit.SECOND))
            }
        }
    }

    /**
     * Checks if the given duration is set to unknown (Long.MIN_VALUE + 1)
     *
     * @return `true` if the time duration is unset, `false` otherwise.
     */
    @JvmStatic
    fun isUnset(durationMillis: Long): Boolean = durationMillis == Long.MIN_VALUE + 1

}
