/*
 * Binds a list of deals into cards whose width is set from the screen width, using DealViewHolder
 * with the given type string. Each bound card receives a tap callback that reports its adapter
 * position to onItemTap, and the price flag is forwarded unchanged to every holder.
 */
package deals

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.home.holders.DealViewHolder
import app.ui.BaseScreenFragment
import app.util.getScreenWidth
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal

class DealsAdapter(
    private val fragment: BaseScreenFragment,
    private val context: Context,
    private val deals: ArrayList<JDeal>,
    private val activity: Activity,
    private val showPrice: Boolean,
    private val type: String?,
    private val onItemTap: (position: Int) -> Unit
) : RecyclerView.Adapter<DealViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.deal_item_layout, parent, false)
        // The width is set once per created view, not on each bind; recycled views keep the layout
        // params they were given here.
        view.findViewById<ConstraintLayout>(R.id.content_layout).adjustWidth()
        return DealViewHolder(view, type)
    }

    private fun View.adjustWidth() {
        // Example: a screen width of 1080 gives 1080 / 1.05 ≈ 1028.57, which truncates to 1028.
        val newWidth: Int = (getScreenWidth(activity) / 1.05).toInt()
        layoutParams.apply {
            width = newWidth
            // Assigning the params back makes the view request a new layout with the changed
            // width.
            this@adjustWidth.layoutParams = this
        }
    }

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        val deal = deals[position]
        // The lambda captures the position at bind time and hands it to onItemTap when the holder
        // invokes it.
        holder.bind(
            fragment,
            deal,
            showPrice
        ) { onItemTap(position) }
    }

    override fun getItemCount() = deals.size
}
