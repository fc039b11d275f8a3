/*
 * Builds a horizontal row of three rating gauges, each a ring with a centred text and a smaller
 * text beneath. During construction, addRateItems creates the views and styleItem tags each ring
 * and lower text with a RateTag. setRates and updateRate later find those views again by tag, so
 * the tags are the only link between building and updating. In each item the centred text shows
 * the category caption and the lower text shows the percentage. XML values are applied right after
 * building, and setRates can be called again to animate new values.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.util.dpToPx
import app.util.resolveThemeAttrData
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class MyRateProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object{
        /**
         * Length in milliseconds of every ring animation started in updateRate.
         */
        private const val PROGRESS_ANIMATION_DURATION = 2000L
    }

    /**
     * Tags are set on views in styleItem and looked up in updateRate. findViewWithTag compares
     * with equals, so each enum constant matches only the view tagged with that same constant.
     */
    enum class RateTag(val tag: String) {
        SATISFIED_PROGRESS("satisfied_progress"),
        SATISFIED_TEXT("satisfied_text"),
        NORMAL_PROGRESS("normal_progress"),
        NORMAL_TEXT("normal_text"),
        DISSATISFIED_PROGRESS("dissatisfied_progress"),
        DISSATISFIED_TEXT("dissatisfied_text"),
    }

    init {
        // The views must exist before setAttributes runs, because setRates finds them by tag and
        // casts the result to a non-null type. Reversing these two calls would fail on the missing
        // views.
        init()
        setAttributes(attrs)
    }

    private fun setAttributes(attrs: AttributeSet?) {
        // With no attributes, no rates are set here, and the rings and lower texts keep their
        // initial state until setRates is called.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRateProgressView)
            // Each missing attribute falls back to 0. The dissatisfied value is read from the
            // attribute named unsatisfied.
            val satisfied = typedArray.getInteger(R.styleable.MyRateProgressView_satisfied, 0)
            val normal = typedArray.getInteger(R.styleable.MyRateProgressView_normal, 0)
            val dissatisfied = typedArray.getInteger(R.styleable.MyRateProgressView_unsatisfied, 0)
            setRates(satisfied, normal, dissatisfied)
            // Recycled only after all three reads, since the array must not be used once recycled.
            typedArray.recycle()
        }
    }

    fun addRateItems() {
        orientation = HORIZONTAL
        // Positions 0, 1 and 2 become the dissatisfied, normal and satisfied items, and they are
        // added to this row in that order.
        for (i in 0..2) {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = VERTICAL
            linearLayout.gravity = Gravity.CENTER
            linearLayout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val relativeLayout = RelativeLayout(context)
            val padding = 5.dpToPx(context)
            // This is integer division: if 5.dpToPx returns 13, halfPadding is 6, so the vertical
            // padding is half the horizontal padding, rounded down.
            val halfPadding = padding / 2
            relativeLayout.setPadding(padding, halfPadding, padding, halfPadding)
            relativeLayout.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            val circularProgressBar = CircularProgressBar(context, null)
            circularProgressBar.backgroundProgressBarColor =
                ContextCompat.getColor(
                    context,
                    R.color.progress_bg_002
                )
            circularProgressBar.backgroundProgressBarWidth = 2.dpToPx(context).toFloat()
            circularProgressBar.progressBarWidth = 3.dpToPx(context).toFloat()
            // The ring gets a fixed square size and is centred in the RelativeLayout, so the text
            // that is also centred there sits over the middle of the ring.
            val width = 45.dpToPx(context)
            val height = 45.dpToPx(context)
            val relativeLayoutParams = RelativeLayout.LayoutParams(width, height)
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            circularProgressBar.layoutParams = relativeLayoutParams

            val textView = MyObranorTextView(context)

            textView.setTextColor(resolveThemeAttrData(context, R.attr.text_color_100))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27f)
            textView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The params are cast back to add the centring rule, then reassigned so the view picks
            // up the change.
            val textLayoutParams = textView.layoutParams as RelativeLayout.LayoutParams
            textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            textView.layoutParams = textLayoutParams

            val labelTextView = MyTextView(context)
            labelTextView.setTextColor(resolveThemeAttrData(context, R.attr.text_color_70))
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            labelTextView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Tags and captions are set before the views are attached, so every tag is in place
            // once the item joins the hierarchy.
            styleItem(i, circularProgressBar, textView, labelTextView)

            // The ring is added before the text, so the text draws on top of it.
            relativeLayout.addView(circularProgressBar)
            relativeLayout.addView(textView)
            linearLayout.addView(relativeLayout)
            linearLayout.addView(labelTextView)

            addView(linearLayout)
        }
    }

    /**
     * For one position, this sets the ring colour and tag and the centred text's caption. The
     * lower text only gets its tag here; updateRate fills in its percentage later. Positions other
     * than 0 to 2 leave all three views untouched.
     */
    fun styleItem(position: Int, circularProgressBar: CircularProgressBar, textView: MyTextView, labelTextView: View) {
        when (position) {
            0 -> {
                circularProgressBar.tag = RateTag.DISSATISFIED_PROGRESS
                circularProgressBar.progressBarColor =
                    ContextCompat.getColor(
                        context,
                        R.color.rate_progress_dissatisfied
                    )
                labelTextView.tag = RateTag.DISSATISFIED_TEXT
                textView.text = context.getString(R.string.unsatisfied)
            }
            1 -> {
                circularProgressBar.tag = RateTag.NORMAL_PROGRESS
                circularProgressBar.progressBarColor =
                    ContextCompat.getColor(
                        context,
                        R.color.rate_progress_normal
                    )
                labelTextView.tag = RateTag.NORMAL_TEXT
                textView.text = context.getString(R.string.normal)
            }
            2 -> {
                circularProgressBar.tag = RateTag.SATISFIED_PROGRESS
                circularProgressBar.progressBarColor =
                    ContextCompat.getColor(
                        context,
                        R.color.rate_progress_satisfied
                    )
                labelTextView.tag = RateTag.SATISFIED_TEXT
                textView.text = context.getString(R.string.satisfied)
            }
        }
    }

    /**
     * The arguments come in satisfied, normal, dissatisfied order, which is the reverse of the
     * position order used in styleItem.
     */
    fun setRates(satisfied: Int, normal: Int, dissatisfied: Int) {
        updateRate(RateTag.SATISFIED_PROGRESS, RateTag.SATISFIED_TEXT, satisfied)
        updateRate(RateTag.NORMAL_PROGRESS, RateTag.NORMAL_TEXT, normal)
        updateRate(RateTag.DISSATISFIED_PROGRESS, RateTag.DISSATISFIED_TEXT, dissatisfied)
    }

    /**
     * Both lookups cast to non-null types, so they fail if addRateItems has not built the items.
     * The value goes to the ring unscaled: 40 animates the ring to progress 40 over 2000 ms. The
     * lower text gets 40 formatted through the percentage string, then passed through
     * toPersianDigits.
     */
    fun updateRate(progressTag: RateTag, textTag: RateTag, value: Int) {
        val progressBar = findViewWithTag<View>(progressTag) as CircularProgressBar
        progressBar.setProgressWithAnimation(value.toFloat(), PROGRESS_ANIMATION_DURATION)

        val textView = findViewWithTag<View>(textTag) as MyTextView
        textView.text = context.getString(R.string.percentage).format(value.toString()).toPersianDigits()
    }


    fun init() {
        addRateItems()
    }

}
