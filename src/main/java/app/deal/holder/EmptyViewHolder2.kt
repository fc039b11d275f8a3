/*
 * Wraps a plain view for rows that bind no data.
 */
package app.deal.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder2(rootView: View) : RecyclerView.ViewHolder(rootView) {
}
