/*
 * Shows a list of TagItem entries as a horizontal RecyclerView backed by TagAdapter, and handles
 * tag selection here. The adapter is built once at construction around the view's items list.
 * setTags later refills that same list in place and stores the flags that the click listener reads
 * at click time, so new settings apply to the next click without rebuilding the adapter. Selection
 * lives in each TagItem's selected flag.
 */
package com.DalvaDex.Obranor.app.components.widgets.MyTagView

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tags.TagAdapter
import app.tags.TagItem

class MyTagView(context: Context, attributeSet: AttributeSet) : RecyclerView(context, attributeSet) {

    var items: ArrayList<TagItem> = ArrayList()
    private var autoSelect: Boolean = true
    private var singleSelection: Boolean = true
    private var selectByBorder = false
    var onClick: ((Int) -> Unit)? = null

    init {
        setupAdapter()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun setTags(
        items: List<TagItem>,
        autoSelect: Boolean = true,
        singleSelection: Boolean = true,
        showArrow: Boolean = true,
        selectByBorder: Boolean = false,
        onClick: ((Int) -> Unit)? = null
    ) {
        // An empty tag list hides the whole view.
        isVisible = items.isNotEmpty()
        this.items.clear()
        this.autoSelect = autoSelect
        this.singleSelection = singleSelection
        this.selectByBorder = selectByBorder
        (adapter as? TagAdapter)?.showArrow = showArrow
        (adapter as? TagAdapter)?.dark = selectByBorder

        this.items.addAll(items)

        this.onClick = onClick
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setupAdapter() {
        // With reverseLayout set to true, position 0 is laid out at the end edge and later tags
        // run back toward the start.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, true)

        val tagClickListener: (Int) -> Unit = { position ->
            if (autoSelect) {
                //single selection mode
                if (singleSelection)
                    for (item in items)
                        item.selected = false

                // Example: in single-selection mode with tag 0 selected, a click on position 2
                // first clears every tag and then selects tag 2. In multi-selection mode a click
                // only sets selected and never turns a tag off.
                items[position].selected = true
                adapter?.notifyDataSetChanged()
            }
            onClick?.let { it(position) }
        }

        adapter = TagAdapter(
            context,
            items = items,
            listener = tagClickListener
        )
    }

    fun clearSelection() {
        // Only rows that were selected are refreshed, instead of the whole list.
        for ((i, item) in items.withIndex()) {
            if (item.selected) {
                item.selected = false
                adapter?.notifyItemChanged(i)
            }
        }
    }

}
