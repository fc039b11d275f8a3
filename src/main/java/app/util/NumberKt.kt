/*
 * Formats numbers as grouped, Persian-digit strings and converts between px and dp.
 */
package app.util

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * The English locale fixes the separator and ASCII digits before mapping: 1234567 becomes
 * 1,234,567, then Persian digits.
 */
fun Int.formatInt(): String {
    return NumberFormat.getNumberInstance(Locale.ENGLISH).format(this).persianDigits()
}
@JvmName("formatIntOf") fun formatInt(value: Int) = value.formatInt()

val Int.persianNum get() = formatInt()

fun Long.formatLong(): String {
    return NumberFormat.getNumberInstance(Locale.ENGLISH).format(this).persianDigits()
}

/**
 * Groups with commas but keeps ASCII digits: 1234567 gives 1,234,567.
 */
fun formatGrouped(value: Long): String {
    val bd = BigDecimal(value)
    val decimalFormatter = DecimalFormat("#,###")
    return decimalFormatter.format(bd)
}
@JvmName("formatGroupedOf") fun Long.formatGrouped() = formatGrouped(this)

/**
 * Integer division truncates toward zero: 47 gives 4 and -47 gives -4.
 */
fun Int.toTenths(): Int = this / 10

fun pxToDp(px: Int, context: Context): Int {
    val displayMetrics = context.resources.displayMetrics
    // Scales by density relative to 160 dpi: at 480 dpi, 300 px gives 100 dp, truncated.
    val dp = px / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    return dp.toInt()
}

fun dpToPx(dp: Int, context: Context): Int {
    val displayMetrics = context.resources.displayMetrics
    // toInt truncates: 4 dp at density 2.625 gives 10.5, then 10.
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics)
    return px.toInt()
}
@JvmName("dpToPxOf") fun Int.dpToPx(context: Context) = dpToPx(this, context)
fun Context.dpToPx(dp: Int) = dpToPx(dp, this)
