/*
 * Builds a segmented control: a row of equally wide buttons with a highlight view sliding behind
 * the selected one. initViews creates the highlight and the empty row, and setItems fills the row
 * and selects an item. highlightItem sizes and moves the highlight using the width recorded on the
 * first measure pass. A click passes the button's index to setSelectedItem and then to the
 * onSelect callback.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.util.dpToPx
import app.util.resolveThemeAttrData
import app.util.resolveThemeAttrResourceId
import com.DalvaDex.Obranor.R

class MySegmentedControl(context: Context, attributeSet: AttributeSet): RelativeLayout(context, attributeSet) {

    private var firstTime = true
    /**
     * Holds the width from the first measure spec and stays 0 until then, which is why onMeasure
     * redoes the highlight.
     */
    private var foundWidth = 0
    private var selectedItem = 0
    /**
     * Assigned in setItems. Clicks read it at click time, so the callback from the latest setItems
     * call is the one used.
     */
    private lateinit var onSelect: ((Int)->Unit)
    private var items = arrayListOf<Button>()
    lateinit var linearLayout: LinearLayout
    lateinit var selectedView: View

    init {
        initViews()
    }

    private fun  setSelectedItem(position: Int) {
        selectedItem = position
        highlightItem(selectedItem)
    }

    fun initViews() {

        setBackgroundResource(resolveThemeAttrResourceId(context, R.attr.selectableItemBackground))

        selectedView = View(context)
        // The highlight is added before the button row, so the row draws over it. Adding it also
        // gives it the RelativeLayout params the cast below needs.
        addView(selectedView)
        selectedView.setBackgroundResource(R.drawable.background_segmented_control_selected)
        val selectedViewLayoutParams = (selectedView.layoutParams as LayoutParams).apply {
            topMargin = 3.dpToPx(context)
            leftMargin = 4.dpToPx(context)
            rightMargin = 4.dpToPx(context)
            height = 30.dpToPx(context)
        }
        selectedView.layoutParams = selectedViewLayoutParams

        linearLayout = LinearLayout(context)
        linearLayout.gravity = Gravity.NO_GRAVITY
        addView(linearLayout)
        val linearLayoutParams = (linearLayout.layoutParams as LayoutParams).apply {
            width = LayoutParams.MATCH_PARENT
            height = 30.dpToPx(context)
            addRule(CENTER_IN_PARENT, TRUE)
        }
        linearLayout.layoutParams = linearLayoutParams
    }

    fun highlightItem(position: Int) {

        // Skips positions with no button, which also covers an empty list and avoids dividing by
        // zero below.
        if (position >= items.size) {
            return
        }

        val selectedViewLayoutParams = (selectedView.layoutParams as LayoutParams).apply {
            // Example: foundWidth 400, 8dp as 16 px and 3 items give width 128; position 2 then
            // gets leftMargin 256. This replaces the 4dp left margin set in initViews.
            width = (foundWidth - 8.dpToPx(context))/items.size
            leftMargin = width * position
        }
        selectedView.layoutParams = selectedViewLayoutParams

        items.forEach {
            it.setTextColor(resolveThemeAttrData(context, R.attr.text_color_80))
        }

        items[position].setTextColor(Color.WHITE)
    }

    fun setItems(items: Array<String>, onSelect: (Int)-> Unit, selectedItem: Int?) {

        // Buttons are rebuilt only when the count changes. With the same count, the existing
        // buttons keep their labels, and only the selection and callback are updated.
        if (this.items.size != items.size) {
            this.items.clear()
            linearLayout.removeAllViews()
            items.forEachIndexed { index, item ->
                val linearLayout = LinearLayout(context)
                linearLayout.layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f
                )
                this.linearLayout.addView(linearLayout)
                val button = MyButton(context)
                button.setBackgroundColor(Color.TRANSPARENT)
                linearLayout.addView(button)
                button.text = item
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                val padding = 4.dpToPx(context)
                button.setPadding(padding,0,padding,0)
                button.gravity = Gravity.CENTER
                // This cast works only because adding the button to a LinearLayout above gave it
                // LinearLayout params.
                val buttonLayoutParams = button.layoutParams as LinearLayout.LayoutParams
                buttonLayoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                button.layoutParams = buttonLayoutParams
                button.tag = index
                this.items.add(button)

                button.setOnClickListener {
                    this.setSelectedItem(it.tag as Int)
                    this.onSelect(this.selectedItem)
                }
            }
        }

        // A null selection selects the first item.
        this.setSelectedItem(selectedItem?: 0)
        this.onSelect = onSelect
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (this.firstTime) {
            foundWidth = MeasureSpec.getSize(widthMeasureSpec)
            highlightItem(selectedItem)
            firstTime = false
        }
    }

}
