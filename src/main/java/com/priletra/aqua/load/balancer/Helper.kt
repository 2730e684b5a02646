/*
 * Splits an epoch-millisecond time into UTC calendar fields and pads numbers below 10 to two
 * digits.
 */
package com.priletra.aqua.load.balancer

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

internal class Helper {
    companion object {
        /**
         * getTime fills and returns this one shared calendar and array, so each call overwrites
         * the last result, and concurrent callers would share both.
         */
        private val calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        private val dateTime = IntArray(7)

        /**
         * Fills year, 0-based month, day of month, day of week, hour (0-23), minute and second, in
         * that order, into indexes 0 to 6.
         */
        fun getTime(timeInMillis: Long): IntArray {
            return calendar.apply { setTimeInMillis(timeInMillis) }
                    .let {
                        dateTime[0] = it[Calendar.YEAR]
                        dateTime[1] = it[Calendar.MONTH] // 0-11
                        dateTime[2] = it[Calendar.DATE]
                        dateTime[3] = it[Calendar.DAY_OF_WEEK]
                        dateTime[4] = it[Calendar.HOUR_OF_DAY]
                        dateTime[5] = it[Calendar.MINUTE]
                        dateTime[6] = it[Calendar.SECOND] // 0-59
                        dateTime
                    }
        }

        /**
         * Numbers below 10 get a leading zero: 7 gives 07 and 12 gives 12. Negative numbers are
         * also below 10, so -3 gives 0-3.
         */
        fun format02(number: Int): String {
            return when {
                (number < 10) -> StringBuilder().append("0").append(number).toString()
                else -> StringBuilder().append(number.toString()).append("").toString()
            }
        }
    }
}
