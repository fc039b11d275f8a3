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

    private lateinit var mValue: MyEditText
    private lateinit var mImage: MyObranorTextView

    var onAction: (() -> Unit)? = null

    init {

        val attributeSet =
            context.obtainStyledAttributes(
                attrs, R.styleable.Options, 0, 0)

        // Indices are positions within R.styleable.Options, so reordering that styleable shifts
        // every read here. -1 means no action id was given.
        val actionId = attributeSet.getInt(0, -1)
        val value = attributeSet.getString(11)
        val hint = attributeSet.getString(10)
        val allowAction = attributeSet.getBoolean(1, false)
        val showDownBar =
            attributeSet.getBoolean(7, false)

        // Falls back to 8 px when the attribute is absent.
        val textSize: Float =
            attributeSet.getDimension(
                6, 8f)

        val textColor: Int =
            attributeSet.getColor(
                5, resolveThemeAttrData(context, R.attr.colorTextBody))

        val imageText = attributeSet.getString(4)
        // Every attribute is read before this point, because the typed array must not be used
        // after recycle.
        attributeSet.recycle()

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_text_with_action, this, true)

        // Children are taken by position from the inflated layout: 0 is the button, 1 is the down
        // bar, 2 is the edit text. The layout order must match.
        mValue = getChildAt(2) as MyEditText
        mValue.setText(value)
        mValue.hint = hint
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        mValue.setTextColor(resolveThemeAttrData(context, R.attr.colorTextPrimary))
        mValue.setHintTextColor(resolveThemeAttrData(context, R.attr.colorTextHint))
        mValue.imeOptions = EditorInfo.IME_ACTION_DONE

        // An explicit actionId replaces the IME_ACTION_DONE default.
        if (actionId != -1) {
            mValue.imeOptions = actionId
        }

        getChildAt(1).visibility = if (showDownBar) View.VISIBLE else View.GONE

        mImage = getChildAt(0) as MyObranorTextView
        // The button is configured only when imageText is non-empty; otherwise it keeps its
        // inflated state.
        if (imageText.isNullOrEmpty() == false) {
            mImage.setTextColor(textColor)
            // setTextSize(Float) reads its value as sp.
            mImage.setTextSize(pxToDp(textSize.toInt(), context).toFloat())
            mImage.text = imageText
            mImage.visibility = if (allowAction == false) View.GONE else View.VISIBLE
            mImage.setOnClickListener { view -> handleButtonClick(this, view) }
        }

    }

    val itsEditText: MyEditText
        get() = mValue

    val itsButton: MyObranorTextView
        get() = mImage

    /**
     * When onAction is null, the click is ignored.
     */
    private fun handleButtonClick(editText: MyActionableEditText, view: View) {
        editText.onAction?.invoke()
    }
}
