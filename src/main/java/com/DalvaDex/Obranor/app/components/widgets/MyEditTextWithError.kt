/*
 * Builds a text field with an error line beneath it: the constructor reads styled attributes,
 * inflates a layout into itself and pulls out the inner MyEditText that every other method works
 * on. Validation goes through getCheckValidAndFocus, which drives setErrorVisibility, and the
 * Kotlin properties near the end forward to the get and set methods so screens can use either
 * form.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.util.resolveThemeAttrData
import app.util.setMaxLength
import app.util.toLatinDigits
import com.DalvaDex.Obranor.R

class MyEditTextWithError(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    var editText: MyEditText

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MyEditTextWithError, 0, 0)
        val customError = a.getString(R.styleable.MyEditTextWithError_errorText)
        val customHint = a.getString(R.styleable.MyEditTextWithError_hintText)
        val customMaxLength = a.getString(R.styleable.MyEditTextWithError_maxLength)
        val customDigits = a.getString(R.styleable.MyEditTextWithError_digitsAllowed)
        val customInputType = a.getInt(R.styleable.MyEditTextWithError_contentType, 0)
        a.recycle()

        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot true makes the inflated views children of this layout, so getChildAt(0)
        // below is the first view of widget_edit_text_with_error.
        layoutInflater.inflate(R.layout.widget_edit_text_with_error, this, true)

        val myTextInputLayoutColor = getChildAt(0) as MyTextInputLayoutColor
        // The field is reached by position, not by id, so reordering the layout's views breaks
        // these casts.
        editText = (myTextInputLayoutColor.getChildAt(0) as ViewGroup).getChildAt(0) as MyEditText
        // Container id 5 gives 80; with no id set, View.NO_ID (-1) gives -16.
        editText.id = id * 16

        findViewById<MyTextView>(R.id.textView_error).text = customError

        findViewById<MyTextInputLayoutColor>(R.id.textinput).hint = customHint

        // The attribute is read as text and parsed, so a non-numeric value makes toInt throw
        // during inflation.
        customMaxLength?.apply {
            editText.setMaxLength(customMaxLength.toInt())
        }
        editText.inputType = InputType.TYPE_CLASS_TEXT or customInputType
        customDigits?.apply { editText.keyListener = DigitsKeyListener.getInstance(customDigits) }

    }

    fun disable() {
        editText.isEnabled = false
        editText.setTextColor(context.resolveThemeAttrData(R.attr.textColorDisabled))
    }

    fun enable() {
        editText.isEnabled = true
        editText.setTextColor(context.resolveThemeAttrData(R.attr.colorTextBody))
    }

    // returns true if the edittext has at least 1 char; otherwise requests focus and shows the error
    fun getCheckValidAndFocus(): Boolean {
        // The text is not trimmed here, so a field holding only spaces passes; call getTrim first
        // to reject it.
        if (getText().isEmpty()) {
            requestFocus()
            setErrorVisibility(true)
            return false
        }
        setErrorVisibility(false)
        return true
    }


    fun setErrorVisibility(showError: Boolean) {
        if (showError) {
            findViewById<MyTextView>(R.id.textView_error).visibility = View.VISIBLE
            findViewById<View>(R.id.view_triangle).visibility = View.VISIBLE
            ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(Color.RED))
        } else {
            // GONE rather than INVISIBLE, so the hidden error takes no space, and the underline
            // tint goes back to the theme's hint color.
            findViewById<MyTextView>(R.id.textView_error).visibility = View.GONE
            findViewById<View>(R.id.view_triangle).visibility = View.GONE
            ViewCompat.setBackgroundTintList(
                editText,
                ColorStateList.valueOf(context.resolveThemeAttrData(R.attr.colorTextHint))
            )
        }
    }

    fun sanitizeText() {
        editText.setText(editText.text.toString().toLatinDigits())
    }

    // The property names the screens use for getText/setText, getTrim and getCheckValidAndFocus.
    var text: String
        /**
         * JvmName renames the generated accessors, since getText, setText, getTrim and
         * getCheckValidAndFocus already exist with the same JVM signatures.
         */
        @JvmName("textValue") get() = getText()
        @JvmName("textValue") set(value) = setText(value)
    @get:JvmName("trimmed") val trim get() = getTrim()
    @get:JvmName("validAndFocused") val checkValidAndFocus get() = getCheckValidAndFocus()

    fun getItsEdittext(): MyEditText {
        return editText
    }

    fun getText(): String {
        return editText.text.toString()
    }

    fun getTrim(): MyEditTextWithError {
        // Writes the trimmed text back into the field, so "  ab " becomes "ab", and returns this
        // so calls can chain, as in trim.text.
        editText.setText(editText.text.toString().trim())
        return this
    }

    fun setErrorText(errTxt: String) {
        findViewById<MyTextView>(R.id.textView_error).text = errTxt
    }

    fun setText(string: String) {
        editText.setText(string)
    }

}
