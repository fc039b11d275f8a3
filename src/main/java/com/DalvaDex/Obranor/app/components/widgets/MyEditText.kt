/*
 * An EditText that applies the app font and the theme's hint color when it is created.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.font.FontManager
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R

class MyEditText @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : AppCompatEditText(context, attributeSet) {

    init {
        applyStyle()
    }

    /**
     * Public, so it can be called again later to reapply the typeface and resolve the hint color
     * anew from the context's theme.
     */
    fun applyStyle() {
        // Set typeface
        setTypeface(FontManager.getTypeface(context), Typeface.NORMAL)

        // Set hint text color
        setHintTextColor(
            context.resolveThemeAttrData(R.attr.colorTextHint)
        )
    }
}
