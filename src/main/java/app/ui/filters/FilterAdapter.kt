/*
 * Lists the options under one parent filter, taken from filtersMap by name. updateFilters swaps in
 * the list for the given parent and redraws. The price parent draws every row with the price
 * holder, and any other parent uses the check holder. Rows hold the same JFilterItem objects as
 * the map, so selection changes made here also show in filtersMap.
 */
package app.ui.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.filter.CheckFilterViewHolder
import app.filter.PriceFilterViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.FilterItemType
import com.DalvaDex.Obranor.models.JFilterItem
import filter.FilterFragment

class FilterAdapter(
    val context: Context,
    val filtersMap: HashMap<String, ArrayList<JFilterItem>>,
    val fragment: FilterFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val showingFilters = ArrayList<JFilterItem>()
    /**
     * Starts empty, so until updateFilters runs, every row would get view type 1.
     */
    private var parentFilterName: String = ""

    fun updateFilters(parentFilterName: String) {
        showingFilters.clear()

        this.parentFilterName = parentFilterName
        // An unknown parent name leaves the list empty, so nothing is shown.
        filtersMap[parentFilterName]?.let { showingFilters.addAll(it) }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_filters_price, parent, false)
            PriceFilterViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_filters_filter, parent, false)
            CheckFilterViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return showingFilters.size
    }

    // 0 for the price filter, 1 for every other filter
    override fun getItemViewType(position: Int): Int {
        // The type depends only on the current parent, not on position, so all rows in one list
        // share a holder type.
        return if (parentFilterName != FilterItemType.PRICE.filterName) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = showingFilters[position]
        if (holder is CheckFilterViewHolder) {
            holder.bind(showingFilters[position]) {
                // SEX options act as single choice: clearing all and marking the tapped one leaves
                // exactly one selected. Other types toggle on their own.
                if (item.type == FilterItemType.SEX) {
                    showingFilters.forEach { it.isSelected = false }
                    item.isSelected = true
                } else item.isSelected = !item.isSelected

                // Redraws the whole list because a single-choice tap can clear rows other than the
                // tapped one.
                notifyDataSetChanged()
            }
        } else if (holder is PriceFilterViewHolder)
            holder.bind(showingFilters[position], 100) {}
    }

}
