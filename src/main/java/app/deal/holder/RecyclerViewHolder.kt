package app.deal.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * View holder exposing a nested recycler view.
 */
class RecyclerViewHolder protected constructor(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * This stays null until something assigns it, so callers must check it.
     */
    var recyclerView: RecyclerView? = null

}
