/*
 * Holds a row view that needs no binding at all.
 */
package app.home.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
