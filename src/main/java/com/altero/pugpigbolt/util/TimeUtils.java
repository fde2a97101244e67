package com.altero.pugpigbolt.util;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads configured periods (auto-archive periods, meter reset periods) and compares them with
 * elapsed time.
 */
public class TimeUtils {

    private TimeUtils() {}

    private static final Pattern ISO = Pattern.compile(
            "([-+]?)P(?:([-+]?\\d+)Y)?(?:([-+]?\\d+)M)?(?:([-+]?\\d+)W)?(?:([-+]?\\d+)D)?"
                    + "(?:T(?:([-+]?\\d+)H)?(?:([-+]?\\d+)M)?(?:([-+]?\\d+)S)?)?",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern WORDS = Pattern.compile("([-+]?\\d+)\\s*([a-z]+)");

    /**
     * Parses an ISO-8601 period such as "P30D", "P1M", "P1W" or "PT12H", or a plain amount such
     * as "30 days", "1 month" or "2 weeks, 3 days". Returns null for null, empty or unreadable
     * text.
     */
    public static TemporalAmount temporalAmountFromString(String text) {
        if (text == null) return null;
        String s = text.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return null;

        Matcher iso = ISO.matcher(s);
        if (iso.matches()) {
            // "P" and "PT" alone carry no amount.
            boolean any = false;
            for (int g = 2; g <= 8; g++) any |= iso.group(g) != null;
            if (!any) return null;
            int sign = "-".equals(iso.group(1)) ? -1 : 1;
            long weeks = num(iso.group(4));
            return new DateComponents(sign * num(iso.group(2)), sign * num(iso.group(3)),
                    sign * (weeks * 7 + num(iso.group(5))), sign * num(iso.group(6)),
                    sign * num(iso.group(7)), sign * num(iso.group(8)));
        }

        long y = 0, mo = 0, d = 0, h = 0, mi = 0, sec = 0;
        Matcher words = WORDS.matcher(s);
        int end = 0;
        boolean any = false;
        while (words.find()) {
            if (!s.substring(end, words.start()).replaceAll("[\\s,]|and", "").isEmpty()) return null;
            end = words.end();
            any = true;
            long n = Long.parseLong(words.group(1));
            String unit = words.group(2);
            if (unit.matches("y|yr|yrs|year|years")) y += n;
            else if (unit.matches("mo|mon|month|months")) mo += n;
            else if (unit.matches("w|wk|wks|week|weeks")) d += 7 * n;
            else if (unit.matches("d|day|days")) d += n;
            else if (unit.matches("h|hr|hrs|hour|hours")) h += n;
            else if (unit.matches("m|min|mins|minute|minutes")) mi += n;
            else if (unit.matches("s|sec|secs|second|seconds")) sec += n;
            else return null;
        }
        if (!any || !s.substring(end).trim().isEmpty()) return null;
        return new DateComponents(y, mo, d, h, mi, sec);
    }

    private static long num(String group) {
        return group == null ? 0 : Long.parseLong(group.startsWith("+") ? group.substring(1) : group);
    }

    /** True when adding the amount moves time forward, so zero and negative amounts give false. */
    public static boolean isPositive(TemporalAmount amount) {
        if (amount == null) return false;
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        try {
            return now.plus(amount).isAfter(now);
        } catch (DateTimeException | ArithmeticException e) {
            return false;
        }
    }

    /**
     * True when at least {@code amount} has passed since {@code since}, counted in the local
     * calendar (so "P1M" from 31 January ends on the last day of February).
     */
    public static boolean hasElapsedAmountSinceInstant(TemporalAmount amount, Instant since) {
        if (amount == null || since == null) return false;
        ZonedDateTime end = since.atZone(ZoneId.systemDefault()).plus(amount);
        return !ZonedDateTime.now(ZoneId.systemDefault()).isBefore(end);
    }
}
