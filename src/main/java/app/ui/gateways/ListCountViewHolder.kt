/*
 * Holds a nested RecyclerView and a count label; bind refreshes whatever adapter the nested list
 * already has and shows the formatted count.
 */
package app.ui.gateways

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.formatInt

class ListCountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    private val countText: MyTextView = view.findViewById(R.id.tvCount)

    fun bind(count: Int) {
        // If no adapter is set, the refresh is skipped and only the count text is updated.
        recyclerView.adapter?.let {
            it.notifyDataSetChanged()
        }
        countText.text = count.formatInt()
    }
}
