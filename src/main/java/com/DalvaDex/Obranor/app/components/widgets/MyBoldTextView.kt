/*
 * MyTextView that sets FontManager's bold typeface once at construction. It passes NORMAL style,
 * so no synthetic bolding is added.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import app.font.FontManager

class MyBoldTextView(context: Context, attributeSet: AttributeSet) : MyTextView(context, attributeSet) {
    init {
        applyBoldTypeface()
    }

    private fun applyBoldTypeface() {
        setTypeface(FontManager.bold(context), Typeface.NORMAL)
    }
}
