/*
 * Converts between Persian and ASCII digits, parses HTML, prepends an RTL character and
 * hex-encodes credentials.
 */
package app.util

import android.os.Build
import android.text.Html
import android.text.Spanned
import kotlin.math.roundToInt

/**
 * Joins the email part before '@' (the whole email if it has none) with the password and appends
 * each char's unpadded hex code: "a@x" with "1" gives "6131".
 */
fun encodeCredentials(email: String, password: String): String {
    val signature = (email.substringBefore('@') + password).toCharArray()
    val string = StringBuffer()
    signature.forEach { char -> string.append(Integer.toHexString(char.toInt())) }
    return string.toString()
}

/**
 * Returns a sub-sequence of this char sequence having trailing whitespace characters removed.
 */
fun CharSequence.trimEnd(): CharSequence {
    // Scans back from the end; empty or all-whitespace input yields an empty subsequence.
    var index = length - 1
    while (index >= 0 && this[index].isWhitespace()) {
        index--
    }
    return this.subSequence(0, index + 1)
}

fun String.engDigits(): String = replace('۰', '0').replace('۱', '1').replace('۲', '2').replace('۳', '3').replace('۴', '4').
        replace('۵', '5').replace('۶', '6').replace('۷', '7').replace('۸', '8').replace('۹', '9')
fun String.toLatinDigits() = engDigits()

fun String.fromHtml(): Spanned {
    // API 24 and above use compact mode; older versions use the single-argument call.
    return  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(this)
    }
}

fun String.persianDigits(): String {
    val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
    val builder = StringBuilder()
    for (i in 0 until length) {
        // isDigit also accepts non-ASCII digits, which fall outside 0..9 after subtracting '0', so
        // only ASCII 0-9 are mapped and all other characters are kept.
        if (Character.isDigit(this[i])) {
            val digit = this[i] - '0'
            if (digit in 0..9) builder.append(persian[digit]) else builder.append(this[i])
        } else builder.append(this[i])
    }
    return builder.toString()
}

fun String.toPersianDigits() = persianDigits()
@JvmName("toPersianDigitsOf") fun toPersianDigits(text: String) = text.persianDigits()

/**
 * Same ASCII-to-Persian mapping as persianDigits, done with ten chained replace calls.
 */
fun String.persianDigitsByReplace() = replace('0', '۰').replace('1', '۱').replace('2', '۲').replace('3', '۳').replace('4', '۴').
        replace('5', '۵').replace('6', '۶').replace('7', '۷').replace('8', '۸').replace('9', '۹')
fun String.toPersianDigitsByReplace() = persianDigitsByReplace()
@JvmName("toPersianDigitsByReplaceOf") fun toPersianDigitsByReplace(text: String) = text.persianDigitsByReplace()

/**
 * Empty gives 0; otherwise the text is parsed as Double, divided by 10 and rounded with ties going
 * up: "45" gives 4.5, then 5. Non-numeric text throws NumberFormatException.
 */
fun String.parseDoubleToInt() : Int = when {
    isEmpty() -> 0
    else -> (this.toDouble() / 10).roundToInt()
}
@JvmName("parseDoubleToIntOf") fun parseDoubleToInt(text: String) = text.parseDoubleToInt()

/**
 * Prepends the U+202B character.
 */
fun String.prependRtlMark() = "\u202B" + this
@JvmName("prependRtlMarkOf") fun prependRtlMark(text: String) = text.prependRtlMark()
