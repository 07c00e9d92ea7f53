/*
 * Converts between epoch milliseconds, Date, formatted strings and java.sql.Timestamp, and derives
 * day, week, month and year boundaries, date-string lists and day or month differences from a
 * given moment. Each boundary method copies the moment into a fresh Calendar from
 * Calendar.getInstance, so results follow the JVM's default time zone and locale, and then
 * overwrites fields to reach the boundary. The no-argument helpers read the system clock and
 * delegate to the Timestamp versions. The remaining-month helpers chain getMonthLast,
 * getDifferenceDay and getDaysOfMonth.
 */
package com.cq1080.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间戳工具类
 */
public class TimestampUtil {

    public static Timestamp fromLong(long time) {
        return new Timestamp(time);
    }

    public static Timestamp fromDate(Date time) {
        if (time == null) {
            return null;
        }
        return fromLong(time.getTime());
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter is shared between threads. A
     * string that fails to parse prints the stack trace and yields null, while a malformed pattern
     * throws from the constructor instead.
     */
    public static Timestamp fromString(String format, String time) {
        try {
            return fromDate(new SimpleDateFormat(format).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 一秒钟丫
     */
    public static final Long SECOND = 1000L;

    /**
     * 一分钟丫
     */
    public static final Long MINUTE = SECOND * 60L;

    /**
     * 一小时丫
     */
    public static final Long HOUR = MINUTE * 60L;

    /**
     * 获取月初第一天时间戳
     */
    public static Timestamp getMonthStart(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * 获取月末最后一天时间戳
     */
    public static Timestamp getMonthLast(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        // getActualMaximum reads the month still held in the calendar, so a February 2024 moment
        // gets day 29 and a February 2023 moment gets day 28. The time is then pushed to the last
        // millisecond so the result works as an inclusive upper bound.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * 获取当年的最后一天时间戳
     */
    public static Timestamp getYearLast(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        // Only month, day and time are replaced, so the input's year is kept: 5 May 2023 becomes
        // 31 December 2023 23:59:59.999.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * 获取当年的第一天时间戳
     */
    public static Timestamp getYearStart(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * 获取两个时间戳的天数差
     */
    public static Integer getDifferenceDay(Timestamp start, Timestamp end) {
        BigDecimal startBigDecimal = new BigDecimal(start.getTime());
        BigDecimal endBigDecimal = new BigDecimal(end.getTime());
        // Each division rounds away from zero, first to whole seconds, then to whole hours, then
        // to whole days, so any leftover counts as a full unit. For example, 1 ms gives 1, exactly
        // 24 h gives 1, and 24 h plus 1 ms gives 2. If end precedes start the result is negative
        // and rounds the same way, so -25 h gives -2.
        return endBigDecimal.subtract(startBigDecimal)
                .divide(new BigDecimal(SECOND), 0, BigDecimal.ROUND_UP)
                .divide(new BigDecimal(3600), 0, BigDecimal.ROUND_UP)
                .divide(new BigDecimal(24), 0, BigDecimal.ROUND_UP)
                .intValue();
    }

    /**
     * 获取今天零点时间戳
     */
    public static Timestamp getTodayStart() {
        return getTodayStart(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * 获取今天零点时间戳
     */
    public static Timestamp getTodayStart(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * 获取今天最后一刻时间戳
     */
    public static Timestamp getTodayEnd() {
        return getTodayEnd(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * 获取今天最后一刻时间戳
     */
    public static Timestamp getTodayEnd(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        // The last millisecond of the day is used so that ranges built with getTodayStart are
        // inclusive at both ends, as isInRange expects.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * 根据给定的时间戳返回，一个星期内的日期，周日为第一天
     */
    public static List<String> getWeeks(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so adding 1 minus it moves back to that
        // week's Sunday; a Wednesday (4) moves back 3 days. The time of day is kept, which the
        // date-only format ignores.
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
        }
        List<String> weeks = new ArrayList<>();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The calendar steps one day after each entry, so the list holds seven yyyy-MM-dd strings
        // from Sunday to Saturday, crossing month or year ends through Calendar.add.
        for (int i = 0; i < 7; i++, calendar.add(Calendar.DAY_OF_MONTH, 1)) {
            weeks.add(dateFormat.format(calendar.getTime()));
        }
        return weeks;
    }

    /**
     * 通过给定时间戳，获取当月每一天的日期字符串集合
     */
    public static List<String> getMonths(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        List<String> months = new ArrayList<>();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The length is read after moving to day 1, so a 30-day month gives 30 strings and the
        // loop stops before the next month.
        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < actualMaximum; i++, calendar.add(Calendar.DAY_OF_MONTH, 1)) {
            months.add(dateFormat.format(calendar.getTime()));
        }
        return months;
    }

    /**
     * 获取一周的第一天
     */
    public static Timestamp getWeekStart(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday is treated as day 8 so it closes a Monday-based week, unlike getWeeks, which
        // starts on Sunday.
        if (weekDay == Calendar.SUNDAY) {
            weekDay += 7;
        }
        // This adds 2 minus weekDay days: Monday (2) stays, Wednesday (4) goes back 2, and Sunday
        // (8) goes back 6 to the preceding Monday, before the time is cleared to midnight.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - weekDay + 1);
        return getTodayStart(new Timestamp(calendar.getTimeInMillis()));
    }

    /**
     * 获取一周的最后一天
     */
    public static Timestamp getWeekEnd(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (weekDay == Calendar.SUNDAY) {
            weekDay += 7;
        }
        // This adds 8 minus weekDay days: Monday (2) goes forward 6 to Sunday and Sunday (8)
        // stays, and then the time is pushed to 23:59:59.999.
        calendar.add(Calendar.DAY_OF_MONTH, 7 - weekDay + 1);
        return getTodayEnd(new Timestamp(calendar.getTimeInMillis()));
    }

    /**
     * 获取昨日零点时间戳
     */
    public static Timestamp getYesterdayStart() {
        Calendar calendar = Calendar.getInstance();
        // The day is shifted before truncation, and Calendar.add rolls over month and year, so on
        // 1 March this gives the last day of February at midnight.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getTodayStart(new Timestamp(calendar.getTimeInMillis()));
    }

    /**
     * 获取昨日最后一刻的时间戳
     */
    public static Timestamp getYesterdayEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getTodayEnd(new Timestamp(calendar.getTimeInMillis()));
    }

    /**
     * 获取明天的零点时间戳
     */
    public static Timestamp getTomorrowStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return getTodayStart(new Timestamp(calendar.getTimeInMillis()));
    }

    /**
     * 获取明天最后一刻的时间戳
     */
    public static Timestamp getTomorrowEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return getTodayEnd(new Timestamp(calendar.getTimeInMillis()));
    }

    /**
     * 获取两个时间戳的月数差
     */
    public static Integer getDifferenceMonth(Timestamp start, Timestamp end) {
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarStart.setTimeInMillis(start.getTime());
        calendarEnd.setTimeInMillis(end.getTime());
        // Only the year and month fields are compared, and days, times and sign are dropped. So 31
        // January to 1 February gives 1, 1 January to 31 January gives 0, and swapping the
        // arguments gives the same value.
        return Math.abs(((calendarEnd.get(Calendar.YEAR) - calendarStart.get(Calendar.YEAR)) * 12) + (calendarEnd.get(Calendar.MONTH) - calendarStart.get(Calendar.MONTH)));
    }

    /**
     * 判断时间戳是不是今天
     */
    public static boolean isToday(Timestamp time) {
        return isInRange(time, getTodayStart(), getTodayEnd());
    }

    /**
     * 判断时间戳是否在区间内（含端点，起止顺序可颠倒）
     */
    public static boolean isInRange(Timestamp time, Timestamp start, Timestamp end) {
        if (start.compareTo(end) > 0) {
            return (time.compareTo(end) >= 0) && (time.compareTo(start) <= 0);
        }
        return (time.compareTo(start) >= 0) && (time.compareTo(end) <= 0);
    }

    /**
     * 获取当月剩余时间百分比
     */
    public static BigDecimal getPercentageRemainingOfMonth(Timestamp time) {
        // The result is a fraction rounded half up to two decimals: 11 remaining days of a 30-day
        // June gives 0.37.
        return new BigDecimal(getRemainingDaysOfMonth(time))
                .divide(new BigDecimal(getDaysOfMonth(time)), 2, RoundingMode.HALF_UP);
    }

    /**
     * 根据时间戳，获取月天数
     */
    public static Integer getDaysOfMonth(Timestamp time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取本月剩余天数
     */
    public static Integer getRemainingDaysOfMonth(Timestamp time) {
        // This counts from the given moment to 23:59:59.999 on the month's last day, using
        // getDifferenceDay's round-up. 20 June at 12:00 gives 11, and any earlier moment on the
        // last day gives 1.
        return getDifferenceDay(time, getMonthLast(time));
    }

    /**
     * 获取时间段内的每一天的日期字符串
     */
    public static List<String> getDates(Timestamp start, Timestamp end) {
        List<String> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The loop keeps start's time of day, and end is exclusive to the millisecond. From 1 June
        // 10:00 to 3 June 10:00 gives 1 and 2 June, while an end of 3 June 10:01 also adds 3 June.
        // A start at or after end gives an empty list.
        while (calendar.getTimeInMillis() < end.getTime()) {
            dates.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
