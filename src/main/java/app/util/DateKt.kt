/*
 * Formats a Date via DateFormatter, empty on null, with Persian digits.
 */
package app.util

import app.date.DateFormatter
import java.util.Date

fun Date.formatDate(): String = (DateFormatter.format(time) ?: "").persianDigits()
