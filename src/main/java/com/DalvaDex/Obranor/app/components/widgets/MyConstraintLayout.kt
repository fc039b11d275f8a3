/*
 * A ConstraintLayout that paints a bubble-shaped card background behind its children, using theme
 * colors. XML attributes choose the orientation, elevation and bottom bar width; init reads them
 * once, and onDraw hands them to drawBubble.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.DalvaDex.Obranor.R
import app.common.drawBubble
import app.util.resolveThemeAttrData

class MyConstraintLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    private var isVertical = true
    private var hasElevation = true
    /**
     * setAttributes replaces this whenever attributes are given, and there the unset value is -1
     * instead.
     */
    private var bottomWidth = 8f
    init {
        setAttributes(attributeSet)
        enableDrawing()
    }

    /** Lets onDraw run for this layout */
    fun enableDrawing() {
        // ViewGroups skip onDraw by default, so without this the bubble would never be drawn.
        setWillNotDraw(false)
    }

    /** Gets attributes from the XML file */
    private fun setAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyConstraintLayout)
            isVertical = typedArray.getBoolean(R.styleable.MyConstraintLayout_isVertical, true)

            hasElevation = typedArray.getBoolean(R.styleable.MyConstraintLayout_hasElevation, true)
            // -1 marks an unset width, which makes onDraw fall back to the first child's width.
            bottomWidth =
                typedArray.getDimension(R.styleable.MyConstraintLayout_bottomWidth, -1f)

            typedArray.recycle()
        }
    }

    public override fun onDraw(canvas: Canvas) {
        // Children are drawn after onDraw, so the bubble ends up behind them.
        super.onDraw(canvas)
        // Without a bottom width the first child's width is used
        val bottomBarWidth =
            bottomWidth.toInt().let {
                if (it == -1) {
                    // This needs at least one child whenever no bottom width is set.
                    getChildAt(0).width
                } else
                    it
            }
        drawBubble(
            canvas, this.measuredWidth, this.measuredHeight,
            context.resolveThemeAttrData(R.attr.colorCardBackground),
            Paint.Style.FILL,
            bottomBarWidth,
            isVertical,
            hasElevation,
            context.resolveThemeAttrData(R.attr.colorInactive),
            context
        )
    }
}
