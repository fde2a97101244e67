/*
 * Checks that TimeUtils.temporalAmountFromString accepts ISO period text and plain English text,
 * and that both describe the same amounts. Its toString output must parse back to an equal value,
 * and empty or unreadable text must give null. hasElapsedAmountSinceInstant and isPositive are
 * checked with instants taken from Instant.now.
 */
package com.altero.pugpigbolt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;

/** Auto-archive and meter-reset periods: stored as text, read back equal, compared with elapsed time. */
public class TimeUtilsTest {
    @Test
    public void storedPeriodReadsBackEqualToTheConfiguredOption() {
        TemporalAmount option = TimeUtils.temporalAmountFromString("P30D");
        // A stored period is its toString text, so that text must parse back to an equal value.
        assertEquals(option, TimeUtils.temporalAmountFromString(option.toString()));
        assertEquals(option, TimeUtils.temporalAmountFromString("30 days"));
        // Plain-words parsing ignores letter case.
        assertEquals(TimeUtils.temporalAmountFromString("1 month and 2 days"), TimeUtils.temporalAmountFromString("1 Month And 2 Days"));
        // Weeks and days compare equal when the totals agree: P2W equals P14D.
        assertEquals(TimeUtils.temporalAmountFromString("P2W"), TimeUtils.temporalAmountFromString("P14D"));
        assertNull(TimeUtils.temporalAmountFromString(""));
        assertNull(TimeUtils.temporalAmountFromString("soon"));
    }

    @Test
    public void periodElapsesOnlyAfterItsLength() {
        TemporalAmount thirtyDays = TimeUtils.temporalAmountFromString("P30D");
        // 31 days ago is past a 30-day period and 29 days ago is not; the exact 30-day boundary is
        // not checked.
        assertTrue(TimeUtils.hasElapsedAmountSinceInstant(thirtyDays, Instant.now().minus(31, ChronoUnit.DAYS)));
        assertFalse(TimeUtils.hasElapsedAmountSinceInstant(thirtyDays, Instant.now().minus(29, ChronoUnit.DAYS)));
        assertTrue(TimeUtils.isPositive(TimeUtils.temporalAmountFromString("PT12H")));
        assertFalse(TimeUtils.isPositive(DateComponents.ZERO));
    }
}
