/*
 * Checks TimestampUtil against fixed local times: parsing, day, week, month and year bounds, day
 * and month differences, date lists, range checks and rest-of-month figures. Inputs and expected
 * values are both built with Timestamp.valueOf in the JVM's default zone, so the comparisons do
 * not depend on which zone that is.
 */
package com.cq1080.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TimestampUtilTest {

    private static Timestamp at(String time) {
        return Timestamp.valueOf(time);
    }

    @Test
    void fromStringParsesOrGivesNull() {
        assertEquals(at("2026-12-16 10:30:00"), TimestampUtil.fromString("yyyy-MM-dd HH:mm:ss", "2026-12-16 10:30:00"));
        // Text that does not fit the pattern gives null rather than an exception.
        assertNull(TimestampUtil.fromString("yyyy-MM-dd", "not a date"));
    }

    @Test
    void boundsOfDayWeekMonthAndYear() {
        Timestamp wednesday = at("2026-12-16 10:30:00");
        assertEquals(at("2026-12-16 00:00:00"), TimestampUtil.getTodayStart(wednesday));
        // Period ends are the last millisecond, .999, so a range check against the end covers the
        // whole final second.
        assertEquals(at("2026-12-16 23:59:59.999"), TimestampUtil.getTodayEnd(wednesday));

        // Wednesday, Saturday and Sunday all map to Monday 14th through Sunday 20th, so these
        // bounds treat Monday as the first day of the week, unlike getWeeks below.
        for (String day : new String[]{"2026-12-16 10:30:00", "2026-12-19 10:30:00", "2026-12-20 10:30:00"}) {
            assertEquals(at("2026-12-14 00:00:00"), TimestampUtil.getWeekStart(at(day)), day);
            assertEquals(at("2026-12-20 23:59:59.999"), TimestampUtil.getWeekEnd(at(day)), day);
        }

        assertEquals(at("2026-12-01 00:00:00"), TimestampUtil.getMonthStart(wednesday));
        assertEquals(at("2026-12-31 23:59:59.999"), TimestampUtil.getMonthLast(wednesday));
        assertEquals(at("2026-01-01 00:00:00"), TimestampUtil.getYearStart(wednesday));
        assertEquals(at("2026-12-31 23:59:59.999"), TimestampUtil.getYearLast(wednesday));
    }

    @Test
    void differencesRoundUpDaysAndIgnoreOrderOfMonths() {
        // The times are 25 hours apart and the answer is 2, so a part day counts as a whole day.
        assertEquals(2, TimestampUtil.getDifferenceDay(at("2026-12-16 10:30:00"), at("2026-12-17 11:30:00")));
        // Month numbers alone are compared: November 2025 to February 2026 is 3 although the span
        // is barely two months. Swapping the arguments gives the same 3, so the result has no
        // sign.
        assertEquals(3, TimestampUtil.getDifferenceMonth(at("2025-11-30 00:00:00"), at("2026-02-01 00:00:00")));
        assertEquals(3, TimestampUtil.getDifferenceMonth(at("2026-02-01 00:00:00"), at("2025-11-30 00:00:00")));
    }

    @Test
    void dateLists() {
        // Sunday the 20th opens its own list, so getWeeks starts weeks on Sunday, while
        // getWeekStart maps the same day back to the 14th.
        assertEquals(Arrays.asList("2026-12-20", "2026-12-21", "2026-12-22", "2026-12-23", "2026-12-24", "2026-12-25", "2026-12-26"),
                TimestampUtil.getWeeks(at("2026-12-20 10:30:00")));
        assertEquals("2026-12-13", TimestampUtil.getWeeks(at("2026-12-16 10:30:00")).get(0));
        assertEquals(31, TimestampUtil.getMonths(at("2026-12-16 10:30:00")).size());
        // The end day is left out: the 1st to the 3rd yields only the 1st and 2nd.
        assertEquals(Arrays.asList("2026-03-01", "2026-03-02"), TimestampUtil.getDates(at("2026-03-01 00:00:00"), at("2026-03-03 00:00:00")));
    }

    @Test
    void isInRangeTakesEitherOrder() {
        Timestamp start = at("2026-12-14 00:00:00");
        Timestamp end = at("2026-12-20 23:59:59");
        // Start and end are passed reversed here, and the value still counts as inside.
        assertTrue(TimestampUtil.isInRange(at("2026-12-16 10:30:00"), end, start));
        // A value equal to a bound counts as inside.
        assertTrue(TimestampUtil.isInRange(end, end, start));
        assertFalse(TimestampUtil.isInRange(at("2026-12-21 00:00:00"), end, start));
        assertFalse(TimestampUtil.isInRange(at("2026-12-13 23:59:59"), start, end));
    }

    @Test
    void restOfMonth() {
        Timestamp time = at("2026-06-20 12:00:00");
        // June has 30 days; from the 20th, 11 remain when the 20th itself is counted. The share is
        // 11 / 30 = 0.3667, which rounds to 0.37. BigDecimal equals also compares scale, so the
        // result must have exactly two decimals.
        assertEquals(11, TimestampUtil.getRemainingDaysOfMonth(time));
        assertEquals(new BigDecimal("0.37"), TimestampUtil.getPercentageRemainingOfMonth(time));
    }
}
