/*
 * Checks text typed into form fields against an InputType and reports failures in three ways: a
 * message TextView inside a container view, the EditText's own error, or a MyEditTextWithError
 * widget. The three validate methods build a validity flag the same way: a length check for
 * NUMERIC, a fixed pattern for phones, the platform email pattern, or the checksum in
 * isValidNationalCode. They then pick one error string, testing emptiness first and the type
 * after. Each returns true on success and false after showing an error; validateWithMessage and
 * validateWithError also move focus to the failing field.
 */
package app.common

import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.TextView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError

object InputValidator {
    /**
     * Puts the error text in textView and makes container visible on failure. On success it hides
     * the container, keeping its layout space when isHidden is true (INVISIBLE) or removing it
     * from layout (GONE). Types other than the four tested here pass whenever the text is not
     * empty.
     */
    fun validateWithMessage(
            editText: EditText,
            type: InputType, minLength: Int? = null,
            container: View,
            textView: TextView, isHidden: Boolean = false
    ): Boolean
    {

        val enteredInput = editText.text.toString()
        val isEmail = type == InputType.EMAIL
        val isNumeric = type == InputType.NUMERIC
        val isPhone = type == InputType.PHONE
        val isNationalCode = type == InputType.NATIONAL_CODE

        val isValid = if (isNumeric
        )
            // For NUMERIC the only check is a minimum length of minLength characters. With minLength
            // null any text passes here, but empty text is still rejected below.
            minLength?.let { enteredInput.length >= it } ?: true
        else
            if (!TextUtils.isEmpty(enteredInput)) {
                when {
                    // The whole text must be 09 followed by nine digits, 11 characters in all:
                    // "09123456789" passes, while "9123456789" and "091234567890" fail.
                    isPhone -> "^09[0-9]{9}$".toRegex(RegexOption.MULTILINE)
                        .matches(enteredInput)
                    isEmail ->
                        Patterns.EMAIL_ADDRESS.matcher(enteredInput).matches()
                    isNationalCode -> isValidNationalCode(enteredInput)
                    else -> true
                }
            } else false


        // Empty text is tested first, so it always gets blank_error whatever the type; only
        // non-empty invalid text reaches a type-specific message.
        if (TextUtils.isEmpty(enteredInput) || !isValid) {
            val context = editText.context
                container.visibility = VISIBLE
                if (TextUtils.isEmpty(enteredInput))
                    textView.text = context.getString(R.string.blank_error)
                else if (isPhone && TextUtils.isEmpty(enteredInput)) {
                    textView.text = context.getString(R.string.phone_empty_error)
                } else if (isPhone) {
                textView.text = context.getString(R.string.phone_validation_error)
            } else if (isEmail) {
                textView.text = context.getString(R.string.email_validation_error)
            } else if (isNumeric) {
                textView.text = context.getString(R.string.general_validation_error)
            } else if(isNationalCode){
                textView.text = context.getString(R.string.national_code_validation_error)
            }
            // Focus goes to the failing field so the user lands on the input that needs
            // correcting.
            editText.requestFocus()

            return false
        }
        if (isHidden) container.visibility = INVISIBLE
        else container.visibility = GONE
        return true
    }

    /**
     * Runs the same checks as validateWithMessage but puts the message in editText.error. Any
     * earlier error is cleared first. When canShowError is false the field is left with no error
     * text, yet it still gets focus and the call still returns false. Success does not touch an
     * error already on the field.
     */
    fun validateWithError(
            editText: EditText,
            type: InputType,
        minLength: Int? = null,
        canShowError: Boolean = true
    ): Boolean
    {

        val enteredInput = editText.text.toString()
        val isEmail = type == InputType.EMAIL
        val isNumeric = type == InputType.NUMERIC
        val isPhone = type == InputType.PHONE
        val isNationalCode = type == InputType.NATIONAL_CODE

        val isValid = if (isNumeric)
            minLength?.let { enteredInput.length >= it } ?: true
        else
            if (!TextUtils.isEmpty(enteredInput)) {
                when {
                    isPhone -> "^09[0-9]{9}$".toRegex(RegexOption.MULTILINE)
                        .matches(enteredInput)
                    isEmail ->
                        Patterns.EMAIL_ADDRESS.matcher(enteredInput).matches()
                    isNationalCode -> isValidNationalCode(enteredInput)
                    else -> true
                }
            } else false

        if (TextUtils.isEmpty(enteredInput) || !isValid) {
            val context = editText.context
            editText.error = null
            if (canShowError) {
                if (TextUtils.isEmpty(enteredInput))
                    editText.error = context.getString(R.string.blank_error)
                else if (isPhone && TextUtils.isEmpty(enteredInput)) {
                    editText.error = context.getString(R.string.phone_empty_error)
                } else if (isPhone) {
                    editText.error = context.getString(R.string.phone_validation_error)
                } else if (isEmail) {
                    editText.error = context.getString(R.string.email_validation_error)
                } else if (isNumeric) {
                    editText.error = context.getString(R.string.general_validation_error)
                } else if (isNationalCode) {
                    editText.error = context.getString(R.string.national_code_validation_error)
                }
            }
            editText.requestFocus()

            return false
        }
        return true
    }
    /**
     * Validates a MyEditTextWithError and drives its error label through setErrorText and
     * setErrorVisibility, hiding the label on success. With type null, any non-empty text passes
     * the pattern step. Unlike the other two methods, NUMERIC with empty text fails at once here,
     * and focus is not moved.
     */
    fun validateCustomField(
            editTextWithError: MyEditTextWithError,
        minLength: Int? = null,
        type: InputType? = null
    ): Boolean
    {
        val enteredInput = editTextWithError.getText()
        val isEmail = type == InputType.EMAIL
        val isNumeric = type == InputType.NUMERIC
        val isPhone = type == InputType.PHONE
        val isPhoneEmail = type == InputType.PHONE_EMAIL
        val isNationalCode = type == InputType.NATIONAL_CODE
        val isPassword = type == InputType.PASSWORD

        var isValid = if (isNumeric && !TextUtils.isEmpty(enteredInput))
            minLength?.let { enteredInput.length >= it } ?: true
        else
            if (!TextUtils.isEmpty(enteredInput)) {
                when {
                    isPhone -> "^09[0-9]{9}$".toRegex(RegexOption.MULTILINE).matches(enteredInput)
                    // PHONE_EMAIL is tested with the same pattern as PHONE.
                    isPhoneEmail -> "^09[0-9]{9}$".toRegex(RegexOption.MULTILINE).matches(enteredInput)
                    isEmail ->
                        Patterns.EMAIL_ADDRESS.matcher(enteredInput).matches()
                    isNationalCode -> isValidNationalCode(enteredInput)
                    else -> true
                }
            } else false

        // Here minLength applies to every type, not just NUMERIC, so "abc" with minLength
        // 4 fails.
        val notEnough = minLength?.let { enteredInput.length < it } ?: false
        if (notEnough){
            isValid = false
        }

        if (!isValid) {
            val context = editTextWithError.context
            // PASSWORD falls to the true branch of the pattern step, so it fails only when empty
            // or shorter than minLength, and in either case it shows min_length_pass_error.
            if(isPassword){
                editTextWithError.setErrorText(context.getString(R.string.min_length_pass_error))
            }else
            if (TextUtils.isEmpty(enteredInput))
                editTextWithError.setErrorText(context.getString(R.string.blank_error))
            else if(notEnough){
                editTextWithError.setErrorText(context.getString(R.string.not_enough_error))
            }
            else if (isPhone && TextUtils.isEmpty(enteredInput)) {
                editTextWithError.setErrorText(context.getString(R.string.phone_empty_error))
            } else if (isPhone) {
                editTextWithError.setErrorText(context.getString(R.string.phone_validation_error))
            }else if (isPhoneEmail) {
                editTextWithError.setErrorText(context.getString(R.string.phone_email_validation_error))
            } else if (isEmail) {
                editTextWithError.setErrorText(context.getString(R.string.email_validation_error))
            } else if (isNumeric) {
                editTextWithError.setErrorText(context.getString(R.string.general_validation_error))
            } else if (isNationalCode) {
                editTextWithError.setErrorText(context.getString(R.string.national_code_validation_error))
            }

            editTextWithError.setErrorVisibility(true)
            return false
        }

        editTextWithError.setErrorVisibility(false)
        return true
    }

    /**
     * Returns true only for trimmed text of exactly ten digits, not all the same digit, whose last
     * digit matches the checksum. Example: for "1234567891" the first nine digits give
     * 1*10+2*9+3*8+4*7+5*6+6*5+7*4+8*3+9*2 = 210, and 210 % 11 = 1. That is below 2, so the check
     * digit must be 1 and the code passes, while "1234567890" fails.
     */
    fun isValidNationalCode(melliCode: String): Boolean {
        /**
         * Validates an Iranian national code (code melli)
         */

        /**
         * Rejects codes that are not exactly 10 characters long
         * or whose digits are all the same
         */
        val invalidCodes = arrayOf("0000000000",
                "1111111111",
                "2222222222",
                "3333333333",
                "4444444444",
                "5555555555",
                "6666666666",
                "7777777777",
                "8888888888",
                "9999999999")
        // Trims String
        var len = melliCode.length - 1
        // st and len bound the kept text. st first moves right past leading characters at or below
        // ' ' (spaces and control characters), then len moves left past trailing ones. If every
        // character is blank, st passes len and the kept text is empty, so the code is rejected.
        var st = 0
        var trimmingStart = true
        while (st <= len) {
            val ch = melliCode[if (trimmingStart) st else len]
            val isBlankChar = ch <= ' '
            if (trimmingStart ) {
                if(!isBlankChar) trimmingStart = !trimmingStart
                else st++
            }
            else
                if (isBlankChar) len--
                else break
        }
        var code = melliCode.subSequence(st, len + 1)
            .toString()
        // The length, digit and repeated-digit checks run on the trimmed text, so surrounding
        // spaces are ignored.
        if (code.isEmpty() ||
                code.length != 10 ||
                !code.all { Character.isDigit(it) } ||
                invalidCodes.contains(code)
        ) return false
        /**
         * Sums the first 9 digits, each multiplied by (10 - position),
         * takes the sum modulo 11 and compares the last digit with the
         * remainder when it is below 2, otherwise with 11 - remainder
         */
        val checkDigitIndex = 9
        var sum = 0
        var cursor = 0
        while (cursor < checkDigitIndex) {
            // Non-digit characters were rejected above, so getNumericValue gives 0 to 9 here.
            sum += Character.getNumericValue(
                    code[cursor]
            ) * (10 - cursor)
            ++cursor
        }
        // A remainder of 0 or 1 must equal the check digit itself; any other remainder needs 11
        // minus it, so remainder 4 needs check digit 7.
        return Character.getNumericValue(
                code[checkDigitIndex]
        ) == if (sum % 11 < 2) (sum % 11) else (11 - sum % 11)
    }
}
