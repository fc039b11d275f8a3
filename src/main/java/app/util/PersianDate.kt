/*
 * Converts a Gregorian date, read through a local-time Calendar, to a Solar Hijri year, month and
 * day by counting days and folding them into year cycles. Hour and minute are copied unchanged.
 */
package app.util

import java.util.Calendar
import java.util.Date

/**
 * A moment on the Solar Hijri calendar (month 1 is Farvardin); a null date stands for now.
 */
class PersianDate(date: Date?) {
    val year: Int
    val month: Int
    val day: Int
    val hour: Int
    val minute: Int

    init {
        val calendar = Calendar.getInstance()
        if (date != null) calendar.time = date
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)
        val gregorianYear = calendar.get(Calendar.YEAR)
        val gregorianMonth = calendar.get(Calendar.MONTH) + 1
        // From March on, the next year is used as the base, so the current year's leap day is
        // counted.
        val leapYearBase = if (gregorianMonth > 2) gregorianYear + 1 else gregorianYear
        var days = 355666 + 365 * gregorianYear + (leapYearBase + 3) / 4 - (leapYearBase + 99) / 100 + (leapYearBase + 399) / 400 +
                calendar.get(Calendar.DAY_OF_MONTH) + intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)[gregorianMonth - 1]
        var jalaliYear = -1595 + 33 * (days / 12053)
        days %= 12053
        jalaliYear += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jalaliYear += (days - 1) / 365
            days = (days - 1) % 365
        }
        year = jalaliYear
        // Days 0 to 185 fall in six 31-day months and the rest in 30-day months. For example, day
        // 185 gives month 6 day 31, and day 186 gives month 7 day 1.
        month = if (days < 186) 1 + days / 31 else 7 + (days - 186) / 30
        day = if (days < 186) 1 + days % 31 else 1 + (days - 186) % 30
    }
}
