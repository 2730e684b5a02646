/*
 * Holds logging and string helpers, plus conversion between Java epoch milliseconds and a packed
 * 64-bit date/time. The packed value keeps the year from bit 48 up, then month, day, hour, minute,
 * second and a fraction in one byte each, from bit 40 down to bit 0. convertOriginalToPriletra
 * reads UTC calendar fields and packs them with GetTime64. convertPriletraToOrigin unpacks them
 * with the Get*64 accessors and rebuilds a UTC calendar.
 */
package com.priletra.android.client.lib;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class Helper {
    public static final String LOG_TAG = "PriletraClientLibLogTag";

    public static final String EMPTY_STR = "";

    public static void log(String msg) {
        // Any exception thrown by Log.d is printed, not passed to the caller.
        try {
            Log.d(LOG_TAG, msg);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isNullOrEmpty(String str) {
        if(null == str || EMPTY_STR.equals(str) ) {
            return true;
        }
        return false;
    }

    public static long convertOriginalToPriletra(long originalTime) {
        GregorianCalendar calendar =new GregorianCalendar(TimeZone.getTimeZone(UTC));
        calendar.setTime(new Date(originalTime));
        // Calendar.MONTH counts from 0, so adding 1 gives the packed 1..12 month; the fraction
        // byte is always 0, so sub-second precision is lost.
        return GetTime64( calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH) + 1
                , calendar.get(Calendar.DAY_OF_MONTH)
                , calendar.get(Calendar.HOUR_OF_DAY)
                , calendar.get(Calendar.MINUTE)
                , calendar.get(Calendar.SECOND)
                , 0);
    }

    public static long convertPriletraToOrigin(long priletraTime) {
        int month = GetMonth64(priletraTime);
        // A month of 0 is kept at 0 instead of becoming -1.
        month = month > 0 ? --month : month;       // JAVA Calendar months are from 0 to 11 but Priletra starts them from 1
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(UTC));
        calendar.set( GetYear64(priletraTime)
                , month
                , GetDay64(priletraTime)
                , GetHour64(priletraTime)
                , GetMinute64(priletraTime)
                , GetSecond64(priletraTime));
        // The calendar starts at the current time and set(...) leaves its milliseconds untouched,
        // so without this the result would vary from call to call.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static final String UTC = "UTC";

    /*****************************************************************************/
    /* Time functions                                                            */
    /*****************************************************************************/

// Will return pseudo date/time represented by 64 bits value
    public static long GetTime64(int Year, int Month, int Day, int Hour, int Minute, int Second,int SecondFraq) {
        int DaysInThisMonth;

        // Carries overflow upward: for example, Second 75 becomes Second 15 with Minute + 1, and
        // minutes and hours carry the same way.
        Minute += Second / 60;
        Second %= 60;

        Hour   += Minute / 60;
        Minute %= 60;

        Day    += Hour   / 24;
        Hour   %= 24;

        DaysInThisMonth = HSC_DaysInMonth(Year, Month);

        // Excess days roll into later months and years; for example, 2023-12-32 becomes
        // 2024-01-01.
        while (Day > DaysInThisMonth) {
            Day -= DaysInThisMonth;
            if (++Month > 12) {
                Month = 1;
                Year++;
            }

            DaysInThisMonth = HSC_DaysInMonth(Year, Month);
        }

        // Each field is added, then shifted 8 bits, so every field must fit in 0..255 to stay in
        // its own byte.
        return ((((((((((((long) Year << 8)
                + Month) << 8)
                + Day) << 8)
                + Hour) << 8)
                + Minute) << 8)
                + Second) << 8)
                + SecondFraq;
    }

    public static int HSC_DaysInMonth(int year, int month) {
        int[] days = {  0,
                31, 28, 31, 30, 31, 30,
                31, 31, 30, 31, 30, 31  };

        // Index 0 is a placeholder so months 1..12 index directly; a month outside that range
        // throws ArrayIndexOutOfBoundsException.
        days[2] += HSC_IsLeapYear(year) ? 1 : 0;

        return days[month];
    }

    public static boolean HSC_IsLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        if ((year % 4) == 0
                && ((year % 100) != 0
                || (year % 400) == 0))
        {
            return true;
        }
        return false;
    }

    public static int GetDay64(long Time) {
        return (int)((Time >> 32) & 0xFF);
    }

    public static int GetHour64(long Time) {
        return (int)((Time >> 24) & 0xFF);
    }

    public static int GetMinute64(long Time) {
        return (int)((Time >> 16) & 0xFF);
    }

    public static int GetMonth64(long Time) {
        return (int)((Time >> 40) & 0xFF);
    }

    public static int GetSecond64(long Time) {
        return (int)((Time >>  8) & 0xFF);
    }

    public static int GetSecondFraq64(long Time) {
        return (int)((Time >>  0) & 0xFF);
    }

    public static int GetYear64(long Time) {
        // The year is not masked, so it takes every bit above bit 48.
        return (int)((Time >> 48));
    }
}
