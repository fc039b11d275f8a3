/*
 * Binds a list of deals into rows built from the second deal layout and DealViewHolder2. Unlike
 * DealsAdapter, it applies no width adjustment and passes no type string. The price flag defaults
 * to true.
 */
package deals

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.holders.DealViewHolder2
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal

class DealsListAdapter(
    private val fragment: BaseScreenFragment,
    private val context: Context,
    private val deals: ArrayList<JDeal>,
    private val activity: Activity,
    private val showPrice: Boolean = true,
    private val onItemTap: (position: Int) -> Unit
) : RecyclerView.Adapter<DealViewHolder2>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder2 {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.deal_item_layout2, parent, false)
        return DealViewHolder2(view)
    }

    override fun onBindViewHolder(holder: DealViewHolder2, position: Int) {
        // The list is read directly by index, so changes to deals must be reported to the adapter,
        // or a stale position can be out of range.
        val deal = deals[position]
        // Each row's tap callback passes the position captured here to onItemTap.
        holder.bind(
            fragment,
            deal,
            showPrice
        ) { onItemTap(position) }
    }

    override fun getItemCount() = deals.size
}
