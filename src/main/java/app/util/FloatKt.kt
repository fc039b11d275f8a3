/*
 * Formats a Float with English grouping, then converts to Persian digits.
 */
package app.util

import java.text.NumberFormat
import java.util.Locale

fun Float.toFormattedFloat(): String = NumberFormat.getNumberInstance(Locale.ENGLISH).format(this).persianDigits()
