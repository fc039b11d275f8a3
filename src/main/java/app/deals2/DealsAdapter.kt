/*
 * Shows deals in a RecyclerView, with every row inflated from one layout and bound through
 * DealCardViewHolder. Binding a row near the end of the list asks the fragment for the next page,
 * so scrolling drives the paging.
 */
package app.deals2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal
import app.home.holders.DealCardViewHolder

/**
 * Holds the list by reference, so rows show whatever it contains when the adapter is next
 * notified.
 */
class DealsAdapter(
    private val context: Context,
    private val deals: ArrayList<JDeal>,
    private val dealsFragment: DealsFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dealHolder: DealCardViewHolder = holder as DealCardViewHolder
        dealHolder.bind(
            dealsFragment,
            deals[position],
            onTap = { dealsFragment.openDealDetail(deals[position]) },
            onFavTap = {}
        )
        // close to the end of the list: ask for the next page
        if (position > deals.size - 3) {
            // Only the last two positions qualify: with 20 deals, binding position 18 or 19 asks
            // for the next page, and each rebind there asks again.
            dealsFragment.loadNextPage()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_home_deal, parent, false)
        return DealCardViewHolder(view, "home-page")
    }

    override fun getItemCount(): Int {
        return deals.size
    }
}
