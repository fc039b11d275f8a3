/*
 * Shows the basket's items as horizontal cards sized to the screen, and makes each card open that
 * item's deal page when tapped. The adapter reads the ArrayList it is given by position for both
 * the count and binding. Card width depends on how many items there are. A tap chooses between a
 * deal page and a discount detail page, and pushes it through the checkout fragment.
 */
package app.checkout.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.checkout.CheckoutFragment
import app.deal2.DealPageFragment
import app.discount2.DealDetailFragment
import app.ui.gateways.BasketItemViewHolder
import app.util.getScreenWidth
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JBasketItem
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal

class BasketItemsAdapter(val context: Context, val fragment: CheckoutFragment, val activity: Activity, private val basketItems: ArrayList<JBasketItem>) : RecyclerView.Adapter<BasketItemViewHolder>() {

    override fun getItemCount(): Int {
        return basketItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasketItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_checkout_basket_item, parent, false)
        setItemWidth(itemView)
        return BasketItemViewHolder(itemView)
    }

    private fun setItemWidth(itemView: View) {
        val width : Int
        // itemCount is basketItems.size. With more than one item, each card is the screen width
        // divided by 1.1 (for example 1080 px gives 981), so part of the next card shows. A single
        // item fills the full width.
        if (itemCount > 1)
            width = (itemView.getScreenWidth(activity) / 1.1).toInt()
        else
            width = itemView.getScreenWidth(activity)
        // Because inflate was given the parent with attachToRoot false, the view already carries
        // layout params from the parent, so this can change their width instead of building new
        // ones.
        val layoutParams = itemView.layoutParams
        layoutParams.width = width
        itemView.layoutParams = layoutParams
    }

    override fun onBindViewHolder(holder: BasketItemViewHolder, position: Int) {
        // The click lambda captures position and looks up basketItems[position] again when the
        // card is tapped, not when it is bound.
        holder.bind(basketItems[position]) {
            // A regular deal opens DealPageFragment with a JDeal built only from the deal id. A
            // discount opens DealDetailFragment with the id stored under the orderId string
            // resource and showBasket set to false.
            if (!basketItems[position].deal.isDiscount) {

                val deal = JDealDeal(basketItems[position].deal.id)
                val dealFragment = DealPageFragment()
                val bundle = Bundle()
                bundle.putParcelable("deal", JDeal(deal, null, null, ""))
                dealFragment.arguments = bundle

                fragment.pushFragment(dealFragment)
            } else {
                val dealFragment = DealDetailFragment()
                val bundle = Bundle()
                bundle.putString(context.getString(R.string.orderId), basketItems[position].deal.id.toString())
                bundle.putBoolean(context.getString(R.string.showBasket), false)
                dealFragment.arguments = bundle
                fragment.pushFragment(dealFragment)
            }
        }
    }
}
