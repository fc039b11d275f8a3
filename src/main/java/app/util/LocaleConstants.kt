/*
 * EnToFa just hands the text to the persianDigits extension.
 */
package app.util

object LocaleConstants {
    fun EnToFa(text: String): String = text.persianDigits()
}
