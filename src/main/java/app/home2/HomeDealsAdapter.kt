/*
 * Shows a paged deal list with a city row fixed at position 0, so deal rows sit one position after
 * their index in deals. Binding any of the last few rows asks HomeFragment to load the next page.
 * This can happen several times while they scroll into view, so the fragment must tolerate
 * repeated calls.
 */
package app.home2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeFragment
import app.home.holders.CityViewHolder
import app.home.holders.DealCardViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal

class HomeDealsAdapter(
    private val context: Context,
    private val deals: ArrayList<JDeal>,
    private val homeFragment: HomeFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DealCardViewHolder) {
            // Subtracts one because row 0 is the city header; position 1 shows deals[0].
            holder.bind(homeFragment, deals[position - 1], onTap = {
                homeFragment.openDeal(deals[position - 1])
            }) {}

            // Binding one of the last rows loads the next page. With 10 deals there are 11 rows, and
            // rows 8, 9 and 10 trigger it.
            if (position > deals.size - 3) homeFragment.loadNextPage()
        } else if (holder is CityViewHolder) holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val item =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_city, parent, false)
            CityViewHolder(item, homeFragment)
        } else {
            val item =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_deal, parent, false)
            DealCardViewHolder(item, "home-page")
        }
    }

    override fun getItemCount(): Int {
        return 1 + deals.size
    }

    /**
     * Row 0 is the city header (type 0); every other row is a deal card (type 1).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }
}
