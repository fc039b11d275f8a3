/*
 * Text view that, on construction from XML, replaces its typeface with the medium font from
 * FontManager.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import app.font.FontManager

class MyMediumTextView(context: Context, attrs: AttributeSet) : MyTextView(context, attrs) {

    init {
        applyMediumFont()
    }

    private fun applyMediumFont() {
        setTypeface(FontManager.medium(context), Typeface.NORMAL)
    }
}
