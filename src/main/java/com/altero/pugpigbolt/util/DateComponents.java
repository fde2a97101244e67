package com.altero.pugpigbolt.util;

import java.time.DateTimeException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAmount;
import java.time.temporal.TemporalUnit;
import java.time.temporal.UnsupportedTemporalTypeException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A calendar amount made of years, months, days, hours, minutes and seconds, such as "1 month" or
 * "P1DT12H". Unlike {@link java.time.Period} it can hold a time part, and unlike
 * {@link java.time.Duration} it keeps months and years as calendar units. Its {@link #toString()}
 * is the ISO-8601 form that {@link TimeUtils#temporalAmountFromString} reads back to an equal
 * value, so it can be stored in settings.
 */
public final class DateComponents implements TemporalAmount {

    public static final DateComponents ZERO = new DateComponents(0, 0, 0, 0, 0, 0);

    private static final List<TemporalUnit> UNITS = Collections.unmodifiableList(Arrays.asList(
            ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS));

    public final long years;
    public final long months;
    public final long days;
    public final long hours;
    public final long minutes;
    public final long seconds;

    public DateComponents(long years, long months, long days, long hours, long minutes, long seconds) {
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public boolean isZero() {
        return years == 0 && months == 0 && days == 0 && hours == 0 && minutes == 0 && seconds == 0;
    }

    @Override
    public long get(TemporalUnit unit) {
        if (unit == ChronoUnit.YEARS) return years;
        if (unit == ChronoUnit.MONTHS) return months;
        if (unit == ChronoUnit.DAYS) return days;
        if (unit == ChronoUnit.HOURS) return hours;
        if (unit == ChronoUnit.MINUTES) return minutes;
        if (unit == ChronoUnit.SECONDS) return seconds;
        throw new UnsupportedTemporalTypeException("Unsupported unit: " + unit);
    }

    @Override
    public List<TemporalUnit> getUnits() {
        return UNITS;
    }

    @Override
    public Temporal addTo(Temporal temporal) {
        return apply(temporal, 1);
    }

    @Override
    public Temporal subtractFrom(Temporal temporal) {
        return apply(temporal, -1);
    }

    // Largest units first, as calendar arithmetic expects (Jan 31 + 1 month + 1 day = Mar 1).
    private Temporal apply(Temporal temporal, int sign) {
        for (TemporalUnit unit : UNITS) {
            long amount = get(unit);
            if (amount != 0) {
                try {
                    temporal = temporal.plus(sign * amount, unit);
                } catch (UnsupportedTemporalTypeException e) {
                    throw new DateTimeException("Cannot add " + this + " to " + temporal, e);
                }
            }
        }
        return temporal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateComponents)) return false;
        DateComponents that = (DateComponents) o;
        return years == that.years && months == that.months && days == that.days
                && hours == that.hours && minutes == that.minutes && seconds == that.seconds;
    }

    @Override
    public int hashCode() {
        return Objects.hash(years, months, days, hours, minutes, seconds);
    }

    /** ISO-8601, for example "P1M", "P7D", "PT12H" or "P0D" for zero. */
    @Override
    public String toString() {
        if (isZero()) return "P0D";
        StringBuilder sb = new StringBuilder("P");
        if (years != 0) sb.append(years).append('Y');
        if (months != 0) sb.append(months).append('M');
        if (days != 0) sb.append(days).append('D');
        if (hours != 0 || minutes != 0 || seconds != 0) {
            sb.append('T');
            if (hours != 0) sb.append(hours).append('H');
            if (minutes != 0) sb.append(minutes).append('M');
            if (seconds != 0) sb.append(seconds).append('S');
        }
        return sb.toString();
    }
}
