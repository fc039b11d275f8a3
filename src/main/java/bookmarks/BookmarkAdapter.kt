package bookmarks

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.WishListHelper
import app.deal.list.DealViewHolder
import app.deal2.DealPageFragment
import app.wishlist.WishListFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal

/**
 * The saved deals. A tap on the heart removes the deal from the wishlist, a tap on the deal opens
 * it. The bound holders are kept so the fragment can tick their countdowns.
 */
class BookmarkAdapter(
    val context: Context,
    private val fragment: WishListFragment,
    private val deals: ArrayList<JDeal>
) : RecyclerView.Adapter<DealViewHolder>() {

    val holders = LinkedHashSet<DealViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder =
        DealViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark, parent, false))

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        holders.add(holder)
        val item = deals[position]
        holder.bind(item, {
            WishListHelper.toggleWishList(fragment, context, item.deal, "wishlist", item.zone?.name,
                item.company?.id, false, holder.favIcon) { removed ->
                val index = deals.indexOf(item)
                if (removed && index >= 0) {
                    deals.removeAt(index)
                    notifyItemRemoved(index)
                    if (deals.isEmpty()) fragment.showEmptyView()
                }
            }
        }, {
            fragment.pushFragment(DealPageFragment().apply {
                arguments = Bundle().apply { putParcelable("deal", item) }
            })
        })
        // the next page is asked for when the last rows are bound
        if (position > deals.size - 3) fragment.loadNextPage()
    }

    override fun getItemCount() = deals.size
}
