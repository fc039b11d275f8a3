/*
 * Builds a radio button with a separate text label beside it, inflated from a layout and styled
 * from XML attributes. The constructor reads the label text and button tint from the Options
 * styleable, and the label color and clickability from its own styleable, then inflates and wires
 * the children. When the label is clickable, a tap on it is forwarded to the button, so the two
 * act as one control. Callers reach the parts through text, radioButton, textView and setChecked.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatRadioButton
import com.DalvaDex.Obranor.R
import app.util.resolveThemeAttrData

class MyCompatRadioButton @SuppressLint("RestrictedApi") constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {
    private var mRadioButton: AppCompatRadioButton? = null
    private var mTxt: MyTextView? = null

    init {

        val ta = context.obtainStyledAttributes(attrs,
            R.styleable.MyCompatRadioButton, 0, 0)
        val op = context.obtainStyledAttributes(attrs,
            R.styleable.Options, 0, 0)
        val text = op.getString(R.styleable.Options_text)
        val rbColor = op.getColorStateList(R.styleable.Options_buttonTintList)
        // Defaults to a color taken from the theme
        val txtColor = ta.getColor(R.styleable.MyCompatRadioButton_labelColor, context.resolveThemeAttrData(R.attr.colorTextBody))
        // False by default, which leaves both the label and the button unclickable unless the XML
        // turns it on.
        val isClickable = ta.getBoolean(R.styleable.MyCompatRadioButton_labelIsClickable, false)
        // Both typed arrays are read in full before they are recycled, since a recycled TypedArray
        // must not be read again.
        ta.recycle()
        op.recycle()

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The inflated layout holds the text view at index 0 and the radio button at index 1
        inflater.inflate(R.layout.widget_radio_button, this, true)

        orientation = HORIZONTAL
        gravity = Gravity.TOP
        mRadioButton = getChildAt(1) as AppCompatRadioButton
        mRadioButton!!.id = id * 16
        mRadioButton?.isClickable = isClickable
        mRadioButton?.supportButtonTintList = rbColor
        this.isClickable = false
        mTxt = getChildAt(0) as MyTextView
        mTxt?.isClickable = isClickable
        mTxt!!.id = id * 16
        mTxt?.text = text
        mTxt?.setTextColor(txtColor)
        if (isClickable)
            // performClick runs the button's own click handling, so a label tap checks the button
            // and fires its listeners.
            mTxt?.setOnClickListener { mRadioButton?.performClick() }
    }

    var text: CharSequence
        get() = mTxt?.text!!
        set(value) {
            mTxt?.text = value
        }

    val radioButton: RadioButton
        get() = mRadioButton!!

    val textView: MyTextView
        get() = mTxt!!

    fun setChecked(checked: Boolean) {
        mRadioButton?.isChecked = checked
    }
}
