/*
 * Sets a given Typeface on span text for both drawing and measuring. Bold or italic that the
 * paint's previous typeface had, but the new one lacks, is faked.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family : String, newType: Typeface) : TypefaceSpan(family) {
	private val typeface = newType

	fun applyTypeface(paint: Paint, typeface: Typeface) {
		val oldStyle: Int = paint.typeface?.style ?: 0
		// Styles the old typeface had but the new one lacks are faked
		val fakeStyle: Int = oldStyle and typeface.style.inv()

		// Example: old style BOLD_ITALIC (3) and new typeface BOLD (1) give fakeStyle = 3 and ~1 =
		// 2. Only italic is faked, with a -0.25 skew.
		if (fakeStyle and Typeface.BOLD != 0) {
			paint.isFakeBoldText = true
		}

		if (fakeStyle and Typeface.ITALIC != 0) {
			paint.textSkewX = -0.25f
		}

		paint.typeface = typeface
	}

	override fun updateDrawState(ds: TextPaint) {
		applyTypeface(ds, typeface)
	}

	override fun updateMeasureState(paint: TextPaint) {
		applyTypeface(paint, typeface)
	}
}
