package app.auth

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.common.InputType
import app.common.InputValidator
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The input rules the login, registration, profile and address forms rest on (app/common/InputValidator.kt). */
@RunWith(RobolectricTestRunner::class)
class InputValidatorTest {
    private val app = ContextThemeWrapper(AppDriver.app, R.style.AppTheme)

    private fun check(text: String, min: Int?, type: InputType?): String? {
        val field = MyEditTextWithError(app, Robolectric.buildAttributeSet().build()).apply { setText(text) }
        val error = field.findViewById<TextView>(R.id.textView_error)
        return if (InputValidator.validateCustomField(field, min, type)) null.also { assertEquals(View.GONE, error.visibility) }
        else error.text.toString().also { assertEquals(View.VISIBLE, error.visibility) }
    }

    /** A mobile number is 11 digits starting 09; the login field (PHONE_EMAIL) takes a mobile number, not an e-mail. */
    @Test
    fun phoneAndEmail() {
        assertNull(check("09123456789", null, InputType.PHONE))
        for (bad in listOf("9123456789", "091234567890", "0912345678a", "08123456789"))
            assertEquals(bad, app.getString(R.string.phone_validation_error), check(bad, null, InputType.PHONE))
        assertNull(check("09123456789", null, InputType.PHONE_EMAIL))
        assertEquals(app.getString(R.string.phone_email_validation_error), check("test@example.com", null, InputType.PHONE_EMAIL))
        assertNull(check("test@example.com", null, InputType.EMAIL))
        assertEquals(app.getString(R.string.email_validation_error), check("test@example", null, InputType.EMAIL))
    }

    /** A minimum length holds for every type; any failing password shows the password-length message, an empty field the blank one. */
    @Test
    fun lengthAndBlank() {
        assertEquals(app.getString(R.string.min_length_pass_error), check("1234", 5, InputType.PASSWORD))
        assertEquals(app.getString(R.string.min_length_pass_error), check("", 5, InputType.PASSWORD))
        assertNull(check("12345", 5, InputType.PASSWORD))
        assertEquals(app.getString(R.string.not_enough_error), check("abc", 4, null))
        assertEquals(app.getString(R.string.blank_error), check("", 1, InputType.NAME))
        assertNull(check("Ali", 1, InputType.NAME))
    }

    /** Iranian national codes: ten digits, not all the same, last digit the check digit; a space around it fails. */
    @Test
    fun nationalCode() {
        assertTrue(InputValidator.isValidNationalCode("0013542419"))
        assertTrue(InputValidator.isValidNationalCode("0000100031")) // remainder below 2: the check digit is the remainder
        for (bad in listOf("0013542418", "1111111111", "001354241", " 013542419", "00135424190"))
            assertFalse(bad, InputValidator.isValidNationalCode(bad))
    }

    /** The message form (profile edit, change phone): an error shows its container and text; a pass hides it, keeping its space when asked. */
    @Test
    fun withMessage() {
        val edit = EditText(app).apply { setText("0912") }
        val box = LinearLayout(app)
        val msg = TextView(app)
        assertFalse(InputValidator.validateWithMessage(edit, InputType.PHONE, 11, box, msg))
        assertEquals(View.VISIBLE, box.visibility)
        assertEquals(app.getString(R.string.phone_validation_error), msg.text.toString())
        edit.setText("09123456789")
        assertTrue(InputValidator.validateWithMessage(edit, InputType.PHONE, 11, box, msg, true))
        assertEquals(View.INVISIBLE, box.visibility)
        edit.setText("")
        assertFalse(InputValidator.validateWithMessage(edit, InputType.NATIONAL_CODE, 10, box, msg))
        assertEquals(app.getString(R.string.blank_error), msg.text.toString())
    }
}
