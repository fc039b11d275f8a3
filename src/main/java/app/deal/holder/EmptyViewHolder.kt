package app.deal.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// A view holder without any bound content.
class EmptyViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)
