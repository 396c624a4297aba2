package com.evrarel.tinyhabit.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates in the device's time zone. getDate, getToday and getYesterday give the day as a yyyyMMdd
 * number string (e.g. "20240131"), so days compare as text and as numbers.
 */
object DateUtils {

    private const val DAY_PATTERN = "yyyyMMdd"

    fun getDate(): String {
        return dayOf(Calendar.getInstance())
    }

    fun getToday(): String {
        return getDate()
    }

    /**
     * The calendar day before today, also across month and year ends.
     */
    fun getYesterday(): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        return dayOf(calendar)
    }

    /**
     * millis formatted with a SimpleDateFormat pattern, e.g. "yyyy.MM.dd".
     */
    fun format(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    // Locale.US keeps the digits ASCII, so the result always parses as a number.
    private fun dayOf(calendar: Calendar): String {
        return SimpleDateFormat(DAY_PATTERN, Locale.US).format(calendar.time)
    }
}
