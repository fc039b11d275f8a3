/*
 * Shows a fragment as a bottom-anchored popup inside an existing ConstraintLayout. The constructor
 * adds a background view, a DragPopupLayout container and a horizontal guideline, constrains the
 * container between the guideline and the layout's bottom, then adds the fragment into the
 * container. The guideline's percent therefore sets the popup height as a fraction of the layout.
 * create registers the popup in the activity's fragments list and dismiss removes both views and
 * unregisters it, while launchPopupActivity instead hands the fragment to AppStore and starts
 * MyPopupActivity with the sizing options as intent extras.
 */
package popup

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import app.common.AppStore
import app.common.AppUtils
import app.ui.BaseActivity as MyActivity
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.myPopup.MyPopupActivity

class MyPopup private constructor(
    val fragment: BaseScreenFragment,
    manager: FragmentManager,
    val layout: ConstraintLayout,
    val minHeightMul: Float,
    maxHeightMul: Float,
    val heightMul: Float,
    private val backgroundColor: Int?,
    val dismissible: Boolean
) {

    private lateinit var backgroundView: View
    private lateinit var popupContainer: DragPopupLayout
    /**
     * The guideline reference is assigned only in init; updateGuideline moves it after
     * construction.
     */
    lateinit var guideline: Guideline
        private set

    init {
        with(layout.context) {
            popupContainer = DragPopupLayout(this, this@MyPopup)
            popupContainer.setOnClickListener { hideKeyboard(popupContainer) }
            // The container needs an id because both the constraints and the fragment transaction
            // address it by id.
            popupContainer.id = AppUtils.newViewId()
            backgroundView = View(this)
            backgroundView.setBackgroundColor(
                backgroundColor
                    ?: ContextCompat.getColor(this, R.color.popup_background)
            )
            // A tap on the background always hides the keyboard, but dismisses only when the
            // activity's keyboardVisible is false and dismissible is true.
            backgroundView.setOnClickListener {
                hideKeyboard(backgroundView)
                if (!(fragment.activity as MyActivity).keyboardVisible && dismissible)
                    dismiss()
            }
            // Both views get the same elevation, and the container is added after the background
            // so it is drawn above it.
            ViewCompat.setElevation(backgroundView, 4.dpToPx(this).toFloat())
            layout.addView(backgroundView)
            ViewCompat.setElevation(popupContainer, 4.dpToPx(this).toFloat())
            layout.addView(popupContainer)
            guideline = Guideline(this)
            guideline.id = AppUtils.newViewId()
            layout.addView(guideline)
            (guideline.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The percent is measured from the top: maxHeightMul 0.8 puts the guideline at
                // 0.2, leaving the container the lower 80%; with maxHeightMul 0 it uses heightMul,
                // so 0.5 gives the lower half.
                guidePercent =
                    1 - (if (maxHeightMul > 0) maxHeightMul else heightMul)
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                guideline.layoutParams = this
            }
            // ConstraintSet.clone needs every child to have an id, so children without one get a
            // generated id before cloning.
            for (i in 0 until layout.childCount)
                if (layout.getChildAt(i).id == View.NO_ID)
                    layout.getChildAt(i).id = AppUtils.newViewId()
            ConstraintSet().let {
                it.clone(layout)
                // Match-constraint sizes make the container fill the space between its anchors.
                it.constrainWidth(popupContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                it.constrainHeight(popupContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                it.connect(backgroundView.id, ConstraintSet.LEFT, layout.id, ConstraintSet.LEFT)
                it.connect(backgroundView.id, ConstraintSet.RIGHT, layout.id, ConstraintSet.RIGHT)
                it.connect(backgroundView.id, ConstraintSet.BOTTOM, layout.id, ConstraintSet.BOTTOM)
                it.connect(backgroundView.id, ConstraintSet.TOP, layout.id, ConstraintSet.TOP)
                it.constrainWidth(popupContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                it.constrainHeight(popupContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                // The container spans the full width and runs from the guideline down to the
                // bottom, so its height follows guidePercent.
                it.connect(popupContainer.id, ConstraintSet.LEFT, layout.id, ConstraintSet.LEFT)
                it.connect(popupContainer.id, ConstraintSet.RIGHT, layout.id, ConstraintSet.RIGHT)
                it.connect(
                    popupContainer.id,
                    ConstraintSet.BOTTOM,
                    layout.id,
                    ConstraintSet.BOTTOM
                )
                it.connect(popupContainer.id, ConstraintSet.TOP, guideline.id, ConstraintSet.TOP)
                if (maxHeightMul == 0F) {
                    it.setHorizontalChainStyle(popupContainer.id, ConstraintSet.CHAIN_SPREAD_INSIDE)
                    it.setHorizontalBias(popupContainer.id, 1F)
                }
                it.applyTo(layout)
            }
            // The fragment goes into the container by the id assigned above, so this must come
            // after addView and the id setup; the commit runs asynchronously with the enter and
            // exit animations.
            manager.beginTransaction()
                .setCustomAnimations(
                    R.anim.popup_enter,
                    R.anim.popup_exit
                )
                .add(popupContainer.id, fragment, "MyPopup")
                .commit()
        }
    }

    /**
     * Removes the container and background from their shared parent, then either unregisters the
     * popup from a base activity or finishes a MyPopupActivity host with its exit transition
     * turned off.
     */
    fun dismiss() {
        (popupContainer.parent as ViewGroup).let {
            it.removeView(popupContainer)
            it.removeView(backgroundView)
        }
        (fragment.activity as? MyActivity)?.fragments?.remove(this)
        (fragment.activity as? MyPopupActivity)?.finish()
        (fragment.activity as? MyPopupActivity)?.overridePendingTransition(0, 0)
    }

    /**
     * Moves the guideline to heightMul alone, e.g. 0.6 puts it at 0.4 so the container fills the
     * lower 60%; maxHeightMul is not considered here, and reassigning layoutParams requests a new
     * layout.
     */
    fun updateGuideline() {
        guideline.layoutParams = (guideline.layoutParams as ConstraintLayout.LayoutParams).apply {
            guidePercent = 1 - heightMul
        }
    }

    companion object {
        @SuppressLint("ResourceType", "ClickableViewAccessibility")
        fun create(
            activity: MyActivity,
            fragment: BaseScreenFragment,
            fragmentManager: FragmentManager,
            rootContainer: ConstraintLayout,
            minHeightMul: Float = 0F,
            maxHeightMul: Float = 0F,
            heightMul: Float,
            backgroundColor: Int? = null,
            dismissible: Boolean = true
        ): MyPopup {
            // The constructor is private, so creating a popup through this path is what registers
            // it with the activity.
            return MyPopup(
                fragment,
                fragmentManager,
                rootContainer,
                minHeightMul,
                maxHeightMul,
                heightMul,
                backgroundColor,
                dismissible
            ).apply {
                activity.fragments.add(this)
            }
        }

        fun launchPopupActivity(
            activity: MyActivity,
            fragment: BaseScreenFragment,
            minHeightMul: Float = 0F,
            maxHeightMul: Float = 0F,
            heightMul: Float,
            backgroundColor: Int? = null,
            dismissible: Boolean = true
        ) {
            // The fragment object is handed over through AppStore's pendingFragment rather than
            // through the intent.
            AppStore.fromContext(activity).pendingFragment = fragment
            activity.startActivity(
                Intent(
                    activity,
                    MyPopupActivity::class.java
                ).apply {
                    putExtra("minHeightMul", minHeightMul)
                    putExtra("heightMul", maxHeightMul)
                    putExtra("maxHeightMul", heightMul)
                    if (backgroundColor != null)
                        putExtra("backgroundColor", backgroundColor)
                    putExtra("dismissible", dismissible)
                }
            )
            // Zero animation ids turn off the activity switch transition.
            activity.overridePendingTransition(0, 0)
        }
    }
}
