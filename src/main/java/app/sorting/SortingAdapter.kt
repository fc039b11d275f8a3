package app.sorting

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sort.SortViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JSortItem
import sorting.SortFragment

/**
 * Lists the sort choices; a tap makes that item the only selected one.
 */
class SortingAdapter(
    val context: Context,
    val items: ArrayList<JSortItem>,
    val fragment: SortFragment
) : RecyclerView.Adapter<SortViewHolder>() {

    /**
     * The name (sorting map key) of the selected item, or "" when none is selected.
     */
    fun getSelectedSortingName(): String = items.firstOrNull { it.isSelected }?.sortingName ?: ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder =
        SortViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_sort, parent, false))

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
        holder.bind(items[position]) {
            items.forEach { it.isSelected = false }
            items[position].isSelected = true
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size
}
