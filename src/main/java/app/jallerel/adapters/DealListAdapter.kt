/*
 * Feeds a RecyclerView with one header row showing the result count, followed by one row per deal.
 * Position 0 gets the Count view type and is bound with items.size. Every later position gets the
 * Deal view type and is bound through DealViewHolder with the deal one index lower. Tapping a deal
 * row hands that deal to the fragment's openDealDetail.
 */
package app.jallerel.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.deals3.CountViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDealDeal

class DealListAdapter(val fragment: SearchFragment,
                      var items:ArrayList<JDealDeal>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ListItemType(val viewType: Int) {
        Count(0), Deal(1)
    }

    // one extra row for the result count header
    override fun getItemCount(): Int = items.count() + 1


    /**
     * Only position 0 is the header. Every other position, including one past items.size, falls
     * through to Deal. For example, with 3 items, positions 1 to 3 are deal rows.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0)
            return ListItemType.Count.viewType

        if (position in 1..items.size)
            return ListItemType.Deal.viewType

        return ListItemType.Deal.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is CountViewHolder -> {
                // The header shows the number of deals, not getItemCount, so 3 deals show 3, not
                // 4.
                holder.setCount(items.size)
            }

            is DealViewHolder -> {
                // Positions are shifted by one for the header, so position 1 binds items[0].
                // Passing true for keepLayoutColors skips the black-text branch in bind.
                holder.bind(fragment, true, items[position - 1]) {
                    // The lambda keeps this bind's position and reads items again when tapped, so
                    // it opens whatever deal sits at that index at tap time.
                    fragment.openDealDetail(items[position - 1])
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the Count type inflates the header layout. Any other view type value gets a deal
        // row.
        if (viewType == ListItemType.Count.viewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.count_view_holder, parent, false)
            return CountViewHolder(view)
        }

        if (viewType == ListItemType.Deal.viewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.deal_item_3, parent, false)
            return DealViewHolder(view)
        }


        val view = LayoutInflater.from(parent.context).inflate(R.layout.deal_item_3, parent, false)
        return DealViewHolder(view)

    }

}
