/*
 * A text view that sets the regular font from FontManager in each constructor; because the class
 * is open, subclasses get the font too.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.font.FontManager

open class MyTextView : AppCompatTextView {
    /**
     * Both constructors apply the font; XML inflation uses the two-argument one.
     */
    constructor(context: Context) : super(context) { applyTypeface() }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) { applyTypeface() }

    /**
     * This is public, so callers can reapply the regular font after another typeface was set.
     */
    fun applyTypeface() {
        setTypeface(FontManager.regular(context), Typeface.NORMAL)
    }
}
