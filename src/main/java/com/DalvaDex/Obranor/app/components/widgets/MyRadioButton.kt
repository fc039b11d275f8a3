/*
 * AppCompat radio button that, when inflated from XML, sets its typeface to the regular font
 * supplied by FontManager.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import app.font.FontManager

class MyRadioButton(context: Context, attrs: AttributeSet) : AppCompatRadioButton(context, attrs) {

    init {
        applyFont()
    }

    fun applyFont() {
        // Overrides the platform radio button font.
        setTypeface(FontManager.regular(context), Typeface.NORMAL)
    }
}
