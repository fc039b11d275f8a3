/*
 * Platform button that swaps its typeface for the obranor font from FontManager as soon as it is
 * constructed from XML.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button
import app.font.FontManager

class MyObranorButton(context: Context, attrs: AttributeSet) : Button(context, attrs) {

    init {
        applyFont()
    }

    fun applyFont() {
        // Applied after Button's own setup.
        setTypeface(FontManager.obranor(context), Typeface.NORMAL)
    }
}
