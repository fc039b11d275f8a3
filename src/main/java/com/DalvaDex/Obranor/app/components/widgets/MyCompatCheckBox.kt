/*
 * Composite checkbox row inflated from widget_check_box, with a MyTextView label at child index 0
 * and a CheckBox at index 1, taken by position. The label text comes from the Options styleable.
 * Its colour comes from labelColor, falling back to the theme's colorTextBody. Tapping the label
 * calls performClick on the checkbox, so a label tap toggles it and fires its listeners. The
 * checked state is held only by the CheckBox, and every checked accessor delegates to it.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R

class MyCompatCheckBox(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private lateinit var mCheckBox: CheckBox
    private lateinit var mTxt: MyTextView

    init {
        // Two styleables are read: labelColor from MyCompatCheckBox, and text from Options.
        val typedArray =
            context.obtainStyledAttributes(
                attrs, R.styleable.MyCompatCheckBox, 0, 0)

        val optionsArray =
            context.obtainStyledAttributes(
                attrs, R.styleable.Options, 0, 0)

        val text = optionsArray.getString(R.styleable.Options_text)
        // The options array is recycled once text is read. The other array stays open until
        // labelColor has been read.
        optionsArray.recycle()

        val defaultTextColor = resolveThemeAttrData(context, R.attr.colorTextBody)
        val textColor = typedArray.getColor(R.styleable.MyCompatCheckBox_labelColor, defaultTextColor)
        typedArray.recycle()

        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_check_box, this, true)

        orientation = HORIZONTAL
        gravity = Gravity.TOP

        mCheckBox = getChildAt(1) as CheckBox
        mTxt = getChildAt(0) as MyTextView
        mTxt.text = text
        mTxt.setTextColor(textColor)
        mTxt.setOnClickListener { view -> handleTextClick(this, view) }
    }

    val text: CharSequence
        get() = mTxt.text

    private fun handleTextClick(compatCheckBox: MyCompatCheckBox, view: View) {
        mCheckBox.performClick()
    }

    fun isChecked(): Boolean = mCheckBox.isChecked
    /**
     * JvmName gives this getter its own JVM name, so it does not clash with the isChecked()
     * function's signature.
     */
    @get:JvmName("checked") val isChecked get() = isChecked()

    fun setChecked(value: Boolean) {
        mCheckBox.isChecked = value
    }

    fun setText(value: CharSequence) {
        mTxt.text = value
    }

    val checkBox: CheckBox
        get() = mCheckBox

    val textView: MyTextView
        get() = mTxt
}
