/*
 * A RecyclerView adapter that always reports five rows, each inflated from the tags item layout.
 * Binding does nothing, so every row shows the layout exactly as inflated, whatever its position.
 */
package app.deal

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.deal.holder.EmptyViewHolder2
import com.DalvaDex.Obranor.R

class TagsAdapter(val context: Context) : RecyclerView.Adapter<EmptyViewHolder2>() {
    override fun onBindViewHolder(
        holder: EmptyViewHolder2,
        position: Int
    ) {

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EmptyViewHolder2 {
        // Passing attachToRoot false lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // tags item layout
        val view = inflater.inflate(R.layout.item_tags, parent, false)
        return EmptyViewHolder2(view)
    }

    override fun getItemCount(): Int {
        return 5
    }

}
