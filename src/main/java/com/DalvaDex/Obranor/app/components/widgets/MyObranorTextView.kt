/*
 * Text view that applies the obranor font from FontManager in both constructors, so code-created
 * and XML-inflated instances look the same.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import app.font.FontManager

class MyObranorTextView : MyTextView {

    constructor(context: Context) : super(context) {
        applyObranorFont()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyObranorFont()
    }

    private fun applyObranorFont() {
        setTypeface(FontManager.obranor(context), Typeface.NORMAL)
    }
}
