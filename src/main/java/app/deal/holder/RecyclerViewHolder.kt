package app.deal.holder

import androidx.recyclerview.widget.RecyclerView

/**
 * View holder exposing a nested recycler view.
 */
class RecyclerViewHolder protected constructor() : RecyclerView.ViewHolder(null) {
    /**
     * This stays null until something assigns it, so callers must check it.
     */
    var recyclerView: RecyclerView? = null

}
