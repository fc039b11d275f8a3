package app.util

/**
 * Formats a PersianDate by a pattern: Y year, y two-digit year, m two-digit month, F month name,
 * j day, H two-digit hour, i two-digit minute; other characters are kept.
 */
class PersianDateFormatter(private val pattern: String) {
    fun format(date: PersianDate): String = buildString {
        for (c in pattern) when (c) {
            'Y' -> append(date.year)
            'y' -> append((date.year % 100).toString().padStart(2, '0'))
            'm' -> append(date.month.toString().padStart(2, '0'))
            'F' -> append(monthNames[date.month - 1])
            'j' -> append(date.day)
            'H' -> append(date.hour.toString().padStart(2, '0'))
            'i' -> append(date.minute.toString().padStart(2, '0'))
            else -> append(c)
        }
    }

    private val monthNames = arrayOf("فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند")
}
