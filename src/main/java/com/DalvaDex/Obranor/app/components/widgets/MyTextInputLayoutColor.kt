/*
 * Applies the TextLabel style as the hint text appearance of a Material text input layout as soon
 * as it is constructed.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import com.DalvaDex.Obranor.R
import com.google.android.material.textfield.TextInputLayout

class MyTextInputLayoutColor(context: Context, attrs: AttributeSet): TextInputLayout(context, attrs) {

    init {
        setHintStyle()
    }

    fun setHintStyle() {
        this.setHintTextAppearance(R.style.TextLabel)
    }
}
