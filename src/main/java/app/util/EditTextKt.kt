/*
 * Caps EditText input length, replacing all existing input filters.
 */
package app.util

import android.text.InputFilter
import android.widget.EditText

fun EditText.setMaxLength(length: Int) {
    filters = arrayOf(InputFilter.LengthFilter(length))
}
