/*
 * Mirrors an AppCompat seek bar horizontally, so it runs right to left: onDraw flips the canvas,
 * and onTouchEvent flips each touch's x coordinate to match.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

class MySeekBar(context: Context, attributeSet: AttributeSet): AppCompatSeekBar(context, attributeSet) {

    init {
        configure()
    }

    fun configure() {
        setPadding(paddingLeft, 0,paddingRight, 0)
        // Ensures onDraw is called so the flip is applied.
        setWillNotDraw(false)
    }

    // draws the bar mirrored horizontally
    override fun onDraw(canvas: Canvas) {
        canvas.apply {
            scale(-1f, 1f, width/2f, height/2f)
        }
        super.onDraw(canvas)
    }

    // mirrors the touch position to match the mirrored drawing
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With width 200, a touch at x 30 is handled as 170, the point the flipped drawing shows
        // under the finger.
        event.setLocation(width - event.x, event.y)
        return super.onTouchEvent(event)
    }
}
