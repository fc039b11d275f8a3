/*
 * Lets the user resize a popup by dragging, moving a ConstraintLayout guideline held by MyPopup. A
 * down event records the container height, the guideline percent and the touch position. Each move
 * then sets the guideline from that baseline plus the total distance since the baseline, clamped
 * between the popup's height limits. A downward drag over a RecyclerView that is already scrolled
 * goes to that list instead, and the baseline is reset there. A release after a drag is sent to
 * children as a cancel so they do not treat it as a tap.
 */
package popup

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

@SuppressLint("ViewConstructor")
class DragPopupLayout(
        context: Context, private val myPopup: MyPopup
) : FrameLayout(context) {

    /**
     * Set on each down event and used as the divisor that turns pixels into guideline percent.
     */
    private var rootContainerHeight: Int = 0
    private var oldY: Int = 0
    private var normalizedOldY: Int = 0
    private var oldX: Int = 0
    private var moved: Boolean = false
    /**
     * The guideline percent at the start of the current drag; applyDrag always measures from this
     * value, not from the last move.
     */
    private var guidePercent: Float = 0f

    init {
        layoutTransition = LayoutTransition()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        // A zero multiplier on either limit turns dragging off, and every event goes straight to
        // the children.
        if (myPopup.minHeightMul == 0f || myPopup.heightMul == 0f) {
            return super.dispatchTouchEvent(event)
        }

        val x = event.rawX.toInt()
        val y = event.rawY.toInt()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                rootContainerHeight = myPopup.layout.height

                val params = myPopup.guideline.layoutParams as ConstraintLayout.LayoutParams
                guidePercent =  params.guidePercent

                oldX = x
                oldY = y
                normalizedOldY = y
                moved = false

                return super.dispatchTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {

                // Compared with the last position that moved the popup, so direction is judged
                // move by move.
                val isDraggingDown = y > normalizedOldY
                if (isDraggingDown) {
                    if (findScrolledRecycler(y, event, x, this@DragPopupLayout)) {
                        return true
                    }
                }

                // The offset is the total since the baseline, e.g. the baseline is 500 and the
                // finger is at 620, so 120 px is passed. When clamping leaves the guideline where
                // it was, children get the event instead.
                if (!applyDrag(y - oldY)) {
                    return super.dispatchTouchEvent(event)
                }

                normalizedOldY = y
                moved = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (moved) {
                    // Children see a cancel rather than an up, so a drag does not also fire a
                    // click.
                    event.action = MotionEvent.ACTION_CANCEL
                }
                return super.dispatchTouchEvent(event)
            }
        }

        // Moves that changed the guideline are consumed here and never reach the children.
        return true
    }

    /**
     * Example: a height of 1000, a start percent of 0.3 and 100 px give 0.4, which is then clamped
     * to the range 1 − heightMul to 1 − minHeightMul. Returns false when the clamped value equals
     * the current one, so nothing is laid out.
     */
    fun applyDrag(movedPixels: Int): Boolean {
        val params = myPopup.guideline.layoutParams as ConstraintLayout.LayoutParams
        val oldGuide = params.guidePercent
        val movedPer = movedPixels / rootContainerHeight.toFloat()
        val newPer = max(1 - myPopup.heightMul, guidePercent + movedPer)
        params.guidePercent = min(newPer, 1 - myPopup.minHeightMul)
        if (oldGuide == params.guidePercent) {
            return false
        }
        myPopup.guideline.layoutParams = params
        return true
    }

    // Lets an already scrolled RecyclerView under the touch take a downward drag instead of the popup.
    private fun findScrolledRecycler(y: Int, ev: MotionEvent, x: Int, viewGroup: ViewGroup): Boolean {
        var consumed = false
        for (i in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(i)
            if (view is RecyclerView) {
                val loc = IntArray(2)
                view.getLocationInWindow(loc)
                // Only the first RecyclerView whose vertical span holds the touch is checked; the
                // loop stops there whether or not that list is scrolled.
                if (y > loc[1] && y < loc[1] + view.height) {
                    // A positive offset means the list can still scroll up. The list gets the
                    // event and the drag baseline moves to this point, so a later popup drag
                    // starts from here without a jump.
                    if (view.computeVerticalScrollOffset() > 0) {
                        super.dispatchTouchEvent(ev) // this redirects to child view
                        val params = myPopup.guideline.layoutParams as ConstraintLayout.LayoutParams
                        guidePercent =  params.guidePercent

                        oldX = x
                        oldY = y
                        normalizedOldY = y
                        consumed = true
                    }
                    break
                }
            }
            // Nested groups, including RecyclerViews themselves, are searched depth first, and the
            // first match anywhere ends the search.
            if (view is ViewGroup) {
                val result = findScrolledRecycler(y, ev, x, view)
                if (result) {
                    return true
                }
            }
        }
        return consumed
    }
}
