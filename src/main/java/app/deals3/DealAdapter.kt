/*
 * Feeds the deals list to a RecyclerView as one header row followed by one row per deal. Position
 * 0 always gets a CountViewHolder showing the size of items. Every later position p gets a
 * DealViewHolder bound to items[p - 1], and tapping that row asks the fragment to open the deal.
 * The adapter keeps the list it is given and reads it at bind time, so whoever changes that list
 * must then call a notify method.
 */
package app.deals3

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal

class DealAdapter(val items: ArrayList<JDeal>, val fragment: DealsFragment): RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    private var filteredItems: ArrayList<JDeal>

    init {
        this.filteredItems = items.toCollection(ArrayList())
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            ViewType.Count.viewType
        else
        {
            if (1 <= position && position <= this.items.count()) {
                return ViewType.Deal.viewType
            }
            else {
                ViewType.Deal.viewType
            }
        }
    }

    /**
     * The extra 1 is the header, so an empty list still yields one row; DealsFragment.refreshList
     * treats a count of 1 as "no deals".
     */
    override fun getItemCount(): Int {
        return items.count() + 1;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CountViewHolder)
        {
            holder.setCount(this.items.count())
        }
        else if (holder is DealViewHolder) {
            // Offset by one for the header: with 3 deals, positions 1 to 3 read items[0] to
            // items[2].
            val item = this.items[position - 1]
            holder.bind(fragment,true, item, onTap = {
                fragment.openDealDetail(items[position - 1])
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType.Count.viewType) {
            val cell = LayoutInflater.from(parent.context).inflate(R.layout.viewcell_deals_count, parent, false)
            return CountViewHolder(cell)
        } else if (viewType == ViewType.Deal.viewType) {
            val cell = LayoutInflater.from(parent.context).inflate(R.layout.viewcell_deal_box_item, parent, false)
            return DealViewHolder(cell)
        } else {
            val cell = LayoutInflater.from(parent.context).inflate(R.layout.viewcell_deal_box_item, parent, false)
            return DealViewHolder(cell)
        }
    }

    enum class ViewType(val viewType: Int) {
        Count(0),
        Deal(1)
    }

}
