/*
 * Lists the parent filters as a menu. A tap marks only the tapped item selected, redraws every
 * row, then passes the item's name to the fragment's selectParentFilter. Selection lives in the
 * isSelected flag of the JFilterItem objects themselves.
 */
package app.ui.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.filter.FilterChoiceViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JFilterItem
import filter.FilterFragment

class FilterMenuAdapter(
    val context: Context,
    var filterItems: ArrayList<JFilterItem>,
    val fragment: FilterFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_filters_menu, parent, false)
        return FilterChoiceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterItems.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = filterItems[position]

        if (holder is FilterChoiceViewHolder) {
            holder.bind(item) {
                // Clearing every item first keeps at most one parent selected.
                filterItems.forEach { it.isSelected = false }
                item.isSelected = true
                this.notifyDataSetChanged()
                // The fragment is told after the menu has been redrawn, and it receives only the
                // name, not the item.
                fragment.selectParentFilter(item.name)
            }
        }
    }

}
