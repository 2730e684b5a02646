package com.priletra.android.tools;

import android.content.Context;

import com.priletra.android.generic.tv.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. getTime and the getUTC* methods work in UTC: callers that want local wall-clock
 * fields add getTimeZone() to the time first. The formatting methods use the device time zone.
 */
public class Time {
    /** One second in ms: times are divided by it to compare them, or to make EPG map keys. */
    public static final long second = 1000L;

    private static final long DAY = 24 * 60 * 60 * second;
    private static final long HOUR = 60 * 60 * second;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Returns a new array: [0] hour, [1] minute, [2] year, [3] month (0-based), [4] day of month,
     * [5] second, [6] weekday (Calendar.SUNDAY = 1 to SATURDAY = 7), all read in UTC.
     */
    public static int[] getTime(long timeInMillis) {
        Calendar c = new GregorianCalendar(UTC);
        c.setTimeInMillis(timeInMillis);
        return new int[]{
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.SECOND),
                c.get(Calendar.DAY_OF_WEEK)};
    }

    /** Offset of the device time zone from UTC in ms, daylight saving included. */
    public static long getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** The same offset in whole hours, e.g. 4 for GMT+4. */
    public static long getTimeZoneGMT() {
        return getTimeZone() / HOUR;
    }

    /** Midnight UTC of the given date; month is 0-based. */
    public static long getUTCDateTime(int year, int month, int day) {
        return getUTCDateTime(year, month, day, 0, 0, 0);
    }

    public static long getUTCDateTime(int year, int month, int day, int hour, int minute, int sec) {
        Calendar c = new GregorianCalendar(UTC);
        c.clear();
        c.set(year, month, day, hour, minute, sec);
        return c.getTimeInMillis();
    }

    /**
     * Reads the fields as UTC, so no time zone takes part: "20240305100000" from the server gives
     * the ms of 10:00 UTC, and callers subtract the server's shift themselves. Month is 0-based.
     */
    public static long getDateTimeExcludeTimeZoneInCalculations(int year, int month, int day, int hour, int minute, int sec) {
        return getUTCDateTime(year, month, day, hour, minute, sec);
    }

    /** "HH:mm" in the device time zone. */
    public static String getTimeHHmm(long timeInMillis) {
        return format("HH:mm", timeInMillis);
    }

    /** "yyyyMMddHHmmss" in the device time zone, the format the server uses for EPG times. */
    public static String timeToString(long timeInMillis) {
        return format("yyyyMMddHHmmss", timeInMillis);
    }

    private static String format(String pattern, long timeInMillis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeInMillis));
    }

    /** Moves the time by the given number of days (negative goes back) in the device calendar. */
    public static long getShiftedTimeByOneDay(long timeInMillis, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** Name of a Calendar weekday, SUNDAY (1) to SATURDAY (7). */
    public static String getDayOfWeek(Context context, int dayOfWeek) {
        return context.getResources().getStringArray(R.array.daysOfWeek)[dayOfWeek - 1];
    }

    /** Name of a 0-based month; shortName gives its first three letters. */
    public static String getMonth(Context context, int month, boolean shortName) {
        String name = context.getResources().getStringArray(R.array.monthsLong)[month];
        return shortName && name.length() > 3 ? name.substring(0, 3) : name;
    }

    /**
     * ms to the Priletra 64-bit time (year << 48 | month << 40 | day << 32 | hour << 24 |
     * min << 16 | sec << 8), read in UTC. Milliseconds are dropped; the month is 1-based.
     */
    public static long convertOriginalToPriletra(long originalTime) {
        Calendar c = new GregorianCalendar(UTC);
        c.setTimeInMillis(originalTime);
        return ((long) c.get(Calendar.YEAR) << 48)
                | ((long) (c.get(Calendar.MONTH) + 1) << 40)
                | ((long) c.get(Calendar.DAY_OF_MONTH) << 32)
                | ((long) c.get(Calendar.HOUR_OF_DAY) << 24)
                | ((long) c.get(Calendar.MINUTE) << 16)
                | ((long) c.get(Calendar.SECOND) << 8);
    }

    /** The reverse of convertOriginalToPriletra; the fraction byte is ignored. */
    public static long convertPriletraToOrigin(long priletraTime) {
        int month = (int) ((priletraTime >> 40) & 0xFF);
        return getUTCDateTime((int) (priletraTime >> 48),
                month > 0 ? month - 1 : month,
                (int) ((priletraTime >> 32) & 0xFF),
                (int) ((priletraTime >> 24) & 0xFF),
                (int) ((priletraTime >> 16) & 0xFF),
                (int) ((priletraTime >> 8) & 0xFF));
    }
}
