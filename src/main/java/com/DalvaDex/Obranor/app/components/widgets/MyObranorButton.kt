package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import app.font.FontManager

class MyObranorButton(context: Context, attrs: AttributeSet) : Button(context, attrs) {

    init {
        applyFont()
    }

    fun applyFont() {
        // Style 0 is Typeface.NORMAL; applied after Button's own setup.
        setTypeface(FontManager.obranor(context), 0)
    }
}
