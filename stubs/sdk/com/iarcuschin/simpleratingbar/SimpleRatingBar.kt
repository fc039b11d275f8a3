// Stand-in for the SimpleRatingBar view (com.iarcuschin:simpleratingbar, not served by any registry):
// a framework RatingBar that draws the stars, plus the animation builder the app calls.
package com.iarcuschin.simpleratingbar

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.RatingBar

class SimpleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RatingBar(context, attrs, android.R.attr.ratingBarStyleSmall) {

    val animationBuilder get() = AnimationBuilder()

    inner class AnimationBuilder {
        private val animator = ObjectAnimator.ofFloat(this@SimpleRatingBar, "rating", 0f, 0f)

        fun setRatingTarget(target: Float) = apply { animator.setFloatValues(0f, target) }
        fun setDuration(duration: Long) = apply { animator.duration = duration }
        fun setInterpolator(interpolator: Interpolator) = apply { animator.interpolator = interpolator }
        fun setRepeatCount(count: Int) = apply { animator.repeatCount = count }
        fun start() = animator.start()
    }
}
