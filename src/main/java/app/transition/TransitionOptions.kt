/*
 * Carries one fixed set of transition settings: shared elements, start id, four animations,
 * background, tag, label and an enabled flag. The constructor is private, so callers get a Builder
 * from newBuilder, set its fields or call the animation helpers, then call build, which reads each
 * builder value once into read-only properties.
 */
package app.transition

import android.view.View
import androidx.core.util.Pair

class TransitionOptions private constructor(builder: Builder) {

    /**
     * The built options keep the builder's own list rather than a copy, so shared elements added
     * to the builder after build also appear here.
     */
    val sharedElements: List<Pair<View, String>> = builder.sharedElements
    val startId: Int = builder.startId
    val enterAnim: Int = builder.enterAnim
    val exitAnim: Int = builder.exitAnim
    val popEnterAnim: Int = builder.popEnterAnim
    val popExitAnim: Int = builder.popExitAnim
    val background: Int = builder.background
    val tag: String? = builder.tag
    val label: String? = builder.label
    val enabled: Boolean = builder.enabled

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {

        /**
         * Unset ids and animations stay 0, and enabled stays false.
         */
        var startId: Int = 0
        var enterAnim: Int = 0
        var exitAnim: Int = 0
        var background: Int = 0
        var popEnterAnim: Int = 0
        var popExitAnim: Int = 0
        var tag: String? = null
        var label: String? = null
        var enabled: Boolean = false
        var sharedElements: MutableList<Pair<View, String>>

        init {
            sharedElements = ArrayList()
        }

        fun setEnterExitAnim(animIn: Int, animOut: Int): Builder {
            this.enterAnim = animIn
            this.exitAnim = animOut
            return this
        }

        /**
         * enter and exit also set the enter and exit animations, so one call fills all four.
         */
        fun customAnimations(enter: Int, exit: Int, popEnter: Int, popExit: Int): Builder {
            this.popEnterAnim = popEnter
            this.popExitAnim = popExit
            return setEnterExitAnim(enter, exit)
        }

        fun build(): TransitionOptions {
            return TransitionOptions(this)
        }
    }
}
