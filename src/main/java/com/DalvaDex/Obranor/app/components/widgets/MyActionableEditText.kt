/*
 * Horizontal composite row inflated from widget_text_with_action, holding a label button, an
 * optional bar and an edit text. The init block reads styled attributes, inflates the layout, then
 * takes the children by position: index 0 is the button, 1 the bar and 2 the edit text. The
 * layout's child order must therefore match those indices. Callers set onAction after
 * construction. It may be null, and then button clicks do nothing.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import app.util.pxToDp
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R

class MyActionableEditText(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private lateinit var mEditText: MyEditText
    private lateinit var mButton: MyObranorTextView

    var onAction: (() -> Unit)? = null

    init {

        val typedArray =
            context.obtainStyledAttributes(
                attrs, R.styleable.Options, 0, 0)

        // -1 means no action id was given.
        val actionId = typedArray.getInt(R.styleable.Options_actionId, -1)
        val value = typedArray.getString(R.styleable.Options_textValue)
        val hint = typedArray.getString(R.styleable.Options_textPlaceholder)
        val allowAction = typedArray.getBoolean(R.styleable.Options_allowAction, false)
        val showDownBar =
            typedArray.getBoolean(R.styleable.Options_showDownBar, false)

        val textSize: Float =
            typedArray.getDimension(
                R.styleable.Options_imageTextSize, 8f)

        val textColor: Int =
            typedArray.getColor(
                R.styleable.Options_imageTextColor, resolveThemeAttrData(context, R.attr.colorTextBody))

        val imageText = typedArray.getString(R.styleable.Options_imageText)
        // Every attribute must be read before recycle, because the TypedArray can't be used after
        // it.
        typedArray.recycle()

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_text_with_action, this, true)

        mEditText = getChildAt(2) as MyEditText
        mEditText.setText(value)
        mEditText.hint = hint
        // The edit text's size and colours are fixed here, whatever attributes were given.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        mEditText.setTextColor(resolveThemeAttrData(context, R.attr.colorTextPrimary))
        mEditText.setHintTextColor(resolveThemeAttrData(context, R.attr.colorTextHint))
        // Done is the default IME action. It is replaced only when the actionId attribute was set.
        mEditText.imeOptions = EditorInfo.IME_ACTION_DONE

        if (actionId != -1) {
            mEditText.imeOptions = actionId
        }

        getChildAt(1).visibility = if (showDownBar) View.VISIBLE else View.GONE

        mButton = getChildAt(0) as MyObranorTextView
        // The button is set up only when imageText is non-empty. Otherwise it keeps the layout's
        // defaults and gets no click listener.
        if (imageText.isNullOrEmpty() == false) {
            mButton.setTextColor(textColor)
            // getDimension returns pixels (default 8f). The value is truncated to Int and passed
            // through pxToDp, and setTextSize without a unit reads the result as sp.
            mButton.setTextSize(pxToDp(textSize.toInt(), context).toFloat())
            mButton.text = imageText
            mButton.visibility = if (allowAction == false) View.GONE else View.VISIBLE
            mButton.setOnClickListener { view -> handleButtonClick(this, view) }
        }

    }

    val itsEditText: MyEditText
        get() = mEditText

    val itsButton: MyObranorTextView
        get() = mButton

    private fun handleButtonClick(editText: MyActionableEditText, view: View) {
        editText.onAction?.invoke()
    }
}
