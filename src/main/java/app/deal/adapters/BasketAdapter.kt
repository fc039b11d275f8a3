/*
 * Feeds a RecyclerView that shows a basket result. Position 0 is a header bound to the basket id,
 * then comes one row per paid deal, then a single trailing row that holds the whole
 * suggested-deals list. Row kinds come only from the position and dealUsers.size, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on the codes 0, 1 and 2. The
 * two update methods swap in new data and ask the RecyclerView to redraw.
 */
package app.deal.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.veldaro.BasketAcceptedHolder
import app.veldaro.DealSuccessViewHolder
import app.veldaro.SuggestedDealsViewHolder

import app.ui.BaseScreenFragment

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JPaymentSuccessDeal

import java.util.ArrayList

class BasketAdapter(
    val fragment: BaseScreenFragment,
    val context: Context,
    private var basketId: String,
    private var dealUsers: ArrayList<JPaymentSuccessDeal>,
    private var suggestedDeal: ArrayList<JDeal>,
    val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An empty list or a blank id leaves the current value in place. Each accepted value triggers
     * its own full refresh, so passing both redraws the list twice.
     */
    fun updateBasket(
        basketId: String,
        dealUsers: ArrayList<JPaymentSuccessDeal>
    ) {

        if (dealUsers.isNotEmpty()) {
            this.dealUsers = dealUsers
            notifyDataSetChanged()

        }

        if (!basketId.isBlank()) {

            this.basketId = basketId
            notifyDataSetChanged()

        }

    }

    fun updateSuggestedDeals(
        suggestedDeal: ArrayList<JDeal>
    ) {

        if (suggestedDeal.isNotEmpty()) {
            this.suggestedDeal = suggestedDeal
            // The suggested row is always last, so only that position is refreshed: with three
            // deals the count is 5 and row 4 is redrawn.
            notifyItemChanged(itemCount - 1)

        }

    }

    // Header at position 0, one row per paid deal, suggested deals after them.
    override fun getItemViewType(position: Int): Int {
        var layoutNum = 0
        if (position != 0) {
            // With two deals, positions 1 and 2 get type 1 and position 3 falls through to type 2.
            if (position >= 1 && position < dealUsers.size + 1) layoutNum = 1
            if (layoutNum != 0) {
                layoutNum = 1
            } else {
                layoutNum = 2
            }
        }
        return layoutNum
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {

            is BasketAcceptedHolder ->
                holder.bind(basketId)

            is DealSuccessViewHolder ->
                holder.bind(activity, dealUsers[position - 1])

            is SuggestedDealsViewHolder ->
                holder.bindSuggestedDeals(fragment, suggestedDeal, activity)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            0 -> {
                val v1 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_payment_header, parent, false)

                viewHolder = BasketAcceptedHolder(v1)
            }

            1 -> {
                val v1 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_payment_deals_barcode, parent, false)

                viewHolder = DealSuccessViewHolder(v1)
            }

            2 -> {
                val v1 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_payment_footer, parent, false)

                viewHolder = SuggestedDealsViewHolder(v1)
            }

            else -> {
                val v1 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_payment_header, parent, false)

                viewHolder = BasketAcceptedHolder(v1)

            }
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        // The two extra rows are the header and the suggested row, which exist even when dealUsers
        // is empty.
        return dealUsers.size + 2
    }
}
