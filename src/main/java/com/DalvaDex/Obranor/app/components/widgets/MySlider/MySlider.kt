/*
 * A RelativeLayout widget that inflates a slider layout, shows SliderItem pages in a ViewPager
 * with a scrolling page indicator, and advances pages on a timer scheduled through the host
 * fragment. configure is the entry point: it starts the timer once, wires the pager, sets its
 * aspect ratio, loads the items, jumps to the selected page, and shows or hides the buttons and
 * background views. Page changes made by code are wrapped in isScrollingByLogic so that the page
 * listener can tell them apart from user swipes. A user swipe cancels the timer through
 * timerCanceler.
 */
package com.DalvaDex.Obranor.app.components.widgets.MySlider

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager

import com.DalvaDex.Obranor.R

import app.ui.BaseScreenFragment

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

import app.slider.SliderAdapter
import app.slider.SliderItem

class MySlider(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    lateinit var view: View
    lateinit var viewPager: ViewPager
    /**
     * The adapter is given this same list object, and configure clears and refills it instead of
     * reassigning it.
     */
    var items = ArrayList<SliderItem>()
    /**
     * True only while code changes the page, so that onPageSelected does not cancel the timer.
     */
    var isScrollingByLogic = false
    private var widthToHeightRatio = 1f
    var onScroll: ((Int) -> Unit)? = null
    var onTap: ((Int, SliderItem) -> Unit)? = null

    /**
     * Holds the cancel function returned by schedulePeriodicTask. While it is non-null, configure
     * schedules no second timer.
     */
    var timerCanceler: ((Boolean) -> Unit)? = null

    init {
        inflateView()
    }

    fun scrollToNextPage() {
        isScrollingByLogic = true
        // Wraps around: with 3 items, page 2 goes to 0. With no items, size - 1 is -1, so the
        // pager always goes to 0.
        if (viewPager.currentItem < items.size - 1) {
            viewPager.currentItem = viewPager.currentItem + 1
        } else {
            viewPager.currentItem = 0
        }
        // Resetting here only covers page callbacks that the pager dispatches during the setter
        // call itself.
        isScrollingByLogic = false
    }

    fun inflateView() {
        view =
            LayoutInflater.from(context).inflate(R.layout.widget_slider, this, false)
        // Index 0 places the inflated layout first among the children, so it is drawn beneath any
        // others.
        addView(view, 0)
    }

    fun setupViewPager(scaleType: ImageView.ScaleType) {
        viewPager = view.findViewById(R.id.viewPager)
        val indicator = view.findViewById<ScrollingPagerIndicator>(R.id.indicator)
        viewPager.adapter = SliderAdapter(context, items, scaleType, {
            // The item is looked up when the tap happens, so it reflects the list's current
            // contents.
            onTap?.invoke(it, items[it])
        })
        indicator.attachToPager(viewPager)

        viewPager.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Fires on every scroll frame, not only once the pager settles, and passes the
                    // position of the leftmost visible page.
                    onScroll?.invoke(position)
                }

                override fun onPageSelected(position: Int) {
                    // A page change made by the user stops the auto-advance timer
                    if (!isScrollingByLogic && timerCanceler != null) {
                        timerCanceler?.invoke(true)
                    }
                }

            })
        }
    }

    fun configure(
        fragment: BaseScreenFragment,
        items: List<SliderItem>,
        widthToHeightRatio: Float,
        selected: Int,
        onScroll: ((Int) -> Unit)? = null,
        onTap: ((Int, SliderItem) -> Unit)? = null,
        showNextButton: Boolean = false,
        showPreviousButton: Boolean = false,
        showHowToButton: Boolean = false,
        backgroundImage: Drawable? = null,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
        showOverlay: Boolean = false
    ) {

        if (timerCanceler == null) {
            // Advances to the next page every 6 seconds; the returned function cancels the timer
            timerCanceler = fragment.schedulePeriodicTask({
                autoAdvance(this)
            }, 6000)
        }
        // Each call sets a new adapter and adds another page-change listener to the pager.
        setupViewPager(scaleType)
        this.onScroll = onScroll
        this.onTap = onTap
        this.widthToHeightRatio = widthToHeightRatio

        val mConstraintSet = ConstraintSet()
        mConstraintSet.clone(findViewById<ConstraintLayout>(R.id.clSlider))
        // For example, a ratio of 1.5 gives "1.5:1", so the pager's width is 1.5 times its height.
        mConstraintSet.setDimensionRatio(viewPager.id, "$widthToHeightRatio:1")
        mConstraintSet.applyTo(findViewById<ConstraintLayout>(R.id.clSlider))

        this.items.clear()
        this.items.addAll(items)
        // A selected index that is not below the new item count leaves the page unchanged. The
        // jump is not animated.
        if (selected < items.size) {
            isScrollingByLogic = true
            viewPager.setCurrentItem(selected, false)
            isScrollingByLogic = false
        }
        viewPager.adapter?.notifyDataSetChanged()
        // The button group is shown if any button is requested, and then each button is shown or
        // hidden on its own.
        if (showNextButton || showPreviousButton || showHowToButton) {
            findViewById<View>(R.id.vgButtons)?.visibility = View.VISIBLE
            findViewById<View>(R.id.btnHowTo)?.visibility =
                if (showHowToButton) View.VISIBLE else View.GONE
            findViewById<View>(R.id.btnNext)?.visibility =
                if (showNextButton) View.VISIBLE else View.GONE
            findViewById<View>(R.id.btnPrevious)?.visibility =
                if (showPreviousButton) View.VISIBLE else View.GONE
        } else {
            findViewById<View>(R.id.vgButtons)?.visibility = View.GONE
        }

        val backgroundImageView = findViewById<ImageView>(R.id.backgroundImageView)
        val backgroundOverlay = findViewById<View>(R.id.backgroundOverlay)
        if (showOverlay) {
            // Copies clSlider's current measured height, which is 0 before the first layout pass.
            backgroundOverlay?.layoutParams?.height =
                findViewById<ConstraintLayout>(R.id.clSlider).height
            // Assigning layoutParams again requests a new layout, so the changed height takes
            // effect.
            backgroundOverlay.layoutParams = backgroundOverlay.layoutParams
            backgroundOverlay.visibility = View.VISIBLE
        }
        if (backgroundImage != null) {
            backgroundImageView?.setImageDrawable(backgroundImage)
            backgroundImageView?.visibility = View.VISIBLE
            backgroundImageView?.layoutParams?.height = findViewById<ConstraintLayout>(R.id.clSlider).height
            backgroundImageView.layoutParams = backgroundImageView.layoutParams
        } else {
            backgroundImageView?.visibility = View.GONE
        }
    }

    /**
     * The slider is passed in from the scheduled lambda's receiver.
     */
    private fun autoAdvance(slider: MySlider) {
        slider.scrollToNextPage()
    }
}
