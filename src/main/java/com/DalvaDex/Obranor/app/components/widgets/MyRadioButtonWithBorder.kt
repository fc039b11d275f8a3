package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.common.drawBubble
import com.DalvaDex.Obranor.R

class MyRadioButtonWithBorder(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    /**
     * Runs before checkedColor is initialized, so it must not read that property.
     */
    init {
        enableDrawing()
    }

    var checkedColor = ContextCompat.getColor(context, R.color.selection_color)

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // draw the border in a color depending on the checked state of the child radio button
        val radioButton = getChildAt(0) as RadioButton
        if (radioButton.isChecked) {
            drawBubble(canvas, measuredWidth, measuredHeight, checkedColor, style = Paint.Style.STROKE, gap = 1, isPressed = false, context = context)
            invalidate()
        } else {
            drawBubble(canvas, measuredWidth, measuredHeight, ContextCompat.getColor(context, R.color.radio_border), style = Paint.Style.STROKE, gap = 1, isPressed = false, context = context)
            invalidate()
        }
    }

    fun enableDrawing() {
        // ViewGroups skip onDraw by default; without this no border is drawn.
        setWillNotDraw(false)
    }

    fun setActivationColor(color: Int) {
        // Used for the checked border from the next draw onward.
        checkedColor = color
    }
}
