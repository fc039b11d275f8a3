package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * verticalSpaceHeight below each item but the last; lastItemBottomSpace below the last one.
 */
class SpaceItemDecoration2(private val verticalSpaceHeight: Int, private val lastItemBottomSpace: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
        outRect.bottom = if (last) lastItemBottomSpace else verticalSpaceHeight
    }
}
