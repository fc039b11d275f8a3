// Stand-in for MaterialNumberPicker (com.github.stephenvinouze:materialnumberpickercore, not served by any
// registry): the framework NumberPicker does the work; fontName sets a font from assets/fonts/ on its text field.
package com.github.stephenvinouze.materialnumberpickercore

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText
import android.widget.NumberPicker

class MaterialNumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    var fontName: String? = null
        set(value) {
            field = value
            val typeface = value?.let { Typeface.createFromAsset(context.assets, "fonts/$it") }
            for (i in 0 until childCount) (getChildAt(i) as? EditText)?.typeface = typeface
        }
}
