/*
 * Formats epoch milliseconds as a Persian calendar date with the pattern "j F y".
 */
package app.date

import app.util.PersianDate
import app.util.PersianDateFormatter
import java.util.Date

object DateFormatter {
    fun format(time: Long): String? = PersianDateFormatter("j F y").format(PersianDate(Date(time)))
}
