/*
 * Shows a fixed list of deals in a RecyclerView for the deal map screen. One item layout is
 * inflated per row, and each DealViewHolder gets its deal, the fragment and a tap callback that
 * opens that deal's detail through the fragment.
 */
package app.deals4

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.deals.DealViewHolder
import app.dealmap.DealMapFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal

class DealsAdapter(
    private val context: Context,
    private val deals: List<JDeal>,
    private val fragment: DealMapFragment
) : RecyclerView.Adapter<DealViewHolder>() {

    fun getFragment(): DealMapFragment = fragment
    fun getDeals(): List<JDeal> = deals

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        // The callback indexes the list with the position captured at bind time, so it opens the
        // deal that was bound to this row.
        holder.bind(getFragment(), deals[position]) {
            getFragment().openDealDetail(getDeals()[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_map_deal, parent, false)
        return DealViewHolder(view)
    }

    override fun getItemCount(): Int = deals.size
}
