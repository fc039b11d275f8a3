/*
 * ConstraintLayout that paints a coupon shape, sized to its measured width and height and filled
 * with the theme's colorCardBackground, on every draw. setWillNotDraw(false) is needed because a
 * ViewGroup otherwise skips onDraw. hideBorderLine turns the border line off and invalidates so
 * the view redraws.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.drawCoupon
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R

class MyBarcodeConstraintLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
	var drawBorderLine: Boolean

	init {
		drawBorderLine = true
		enableDrawing()
	}

	override fun onDraw(c: Canvas) {
		super.onDraw(c)

		drawCoupon(
			c,
			measuredWidth,
			measuredHeight,
			resolveThemeAttrData(context, R.attr.colorCardBackground),
			Paint.Style.FILL,
			drawBorderLine
		)
	}

	fun hideBorderLine() {
		drawBorderLine = false
		invalidate()
	}

	fun enableDrawing() {
		setWillNotDraw(false)
	}
}
