/*
 * Adds spacing around the items of a two-column RecyclerView grid, and includeEdge chooses whether
 * the outer edges also get space.
 */
package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    private val spanCount: Int = 2
    private val spacing: Int

    init {
        // Rounds spacing up to a multiple of three so the thirds used below divide evenly; for
        // example, 10 becomes 12 and 12 stays 12.
        this.spacing = if (spacing % 3 != 0) spacing + (3 - (spacing % 3)) else spacing
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view) // item position
        // With spacing 12, the left column gets left 12 and right 4, and the right column gets
        // left 4 and right 12, so the columns are 8 apart. The first row gets top 12, and every
        // item gets bottom 12.
        if (includeEdge) {
            if (position % spanCount == 0) { // left edge
                outRect.left = spacing
                outRect.right = spacing / 3
            } else if (position % spanCount == spanCount - 1) { // right edge
                outRect.right = spacing
                outRect.left = spacing / 3
            } else {
                outRect.left = spacing * 2 / 3
                outRect.right = spacing * 2 / 3
            }
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            // Outer edges get nothing here. The left column's right 8 and the right column's left
            // 8 make a gap of 16, and rows after the first get top 12.
            if (position % spanCount == 0) { // left edge
                outRect.right = spacing * 2 / 3
            } else if (position % spanCount == spanCount - 1) { // right edge
                outRect.left = spacing * 2 / 3
            } else {
                outRect.left = spacing / 3
                outRect.right = spacing / 3
            }
            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }
}
