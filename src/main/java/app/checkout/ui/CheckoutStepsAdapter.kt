/*
 * Lays out the checkout screen as five fixed rows: gift details, address, a carousel of basket
 * items, a summary and a grid of payment gateways. getItemViewType turns positions 0 to 4 into
 * view types 1 to 5. onCreateViewHolder builds a row for each type, including the nested lists for
 * the carousel and gateway rows. onBindViewHolder picks the data to bind from the holder's class.
 * The setters change the balance or the amount and refresh only the row that reads that value. The
 * summary row's two callbacks work on the gift code through the fragment's checkoutState.
 */
package app.checkout.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.checkout.CheckoutFragment
import app.giftcard.CreateGiftCardDialog
import app.holders.GiftDetailsViewHolder
import app.ui.gateways.AddressViewHolder
import app.ui.gateways.BasketSummaryViewHolder
import app.ui.gateways.GatewayViewHolder2
import app.ui.gateways.ListCountViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.MyFragmentActivity
import com.DalvaDex.Obranor.app.components.RtlGridLayoutManager
import com.DalvaDex.Obranor.models.JAddress
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JGiftTo
import popup.MyPopup

/**
 * This adapter is created to show payment information filled by the user.
 * The customized adapter is used for showing payment information.
 */

class CheckoutStepsAdapter(val context: Context, val activity: Activity, private val paymentFragment: CheckoutFragment, val basket: JBasket, private var userBalance: Long,
                           private val giftTo: JGiftTo?, private var payableAmount: Long,
                           private val address: JAddress?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * With the fixed count of 5 this targets position 4, the GatewayViewHolder2 row, which is
     * bound with payableAmount.
     */
    fun refreshLastItem() {
        if (itemCount - 1 >= 0)
            notifyItemChanged(itemCount - 1)
    }

    /**
     * Only a changed amount touches the last position, the gateway row whose binding reads payableAmount.
     */
    fun setPayableAmount(payableAmount: Long) {
        if (this.payableAmount != payableAmount) {
            this.payableAmount = payableAmount
            // Any exception from the notify call is caught and dropped. The new amount stays
            // stored even when the row refresh fails, for example when it is called during a
            // layout pass.
            try {
                notifyItemChanged(itemCount - 1)
            } catch (e1: Exception) {

            }
        }

    }

    /**
     * The balance is stored even if unchanged; position 3 (5 minus 2) is the BasketSummaryViewHolder
     * row, which is bound with userBalance.
     */
    fun setUserBalance(userBalance: Long) {
        this.userBalance = userBalance
        if (itemCount - 2 >= 0)
            notifyItemChanged(itemCount - 2)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch goes by holder class, not by position, so each row gets its data from whichever
        // holder type onCreateViewHolder made for its view type.
        when (holder) {
            is GiftDetailsViewHolder -> holder.bind(giftTo)
            is AddressViewHolder -> holder.bind(address)
            is ListCountViewHolder -> holder.bind(basket.basketItems.size)
            is BasketSummaryViewHolder ->
                holder.bind(basket, userBalance, paymentFragment.checkoutState.getGiftCode(), {
                    // The first callback opens CreateGiftCardDialog as a popup anchored on
                    // main_content. The cast needs the fragment's host to be a MyFragmentActivity,
                    // and throws otherwise.
                    val act = paymentFragment.activity as MyFragmentActivity
                    val createGiftCardDialog = CreateGiftCardDialog.newInstance()
                    MyPopup.create(act, createGiftCardDialog, act.supportFragmentManager, act.findViewById<ConstraintLayout>(R.id.main_content), 0F, 0f, 0.9f)
                }) {
                    // The second callback clears the gift code and has the fragment recompute the
                    // total. It then rebinds all five rows, because the summary and the payable
                    // amount can both change.
                    paymentFragment.checkoutState.setGiftCode(null)
                    paymentFragment.refreshTotalPrice()
                    notifyDataSetChanged()
                }
            is GatewayViewHolder2 ->
                holder.bindGatewayCount(payableAmount)

        }
    }


    override fun getItemCount(): Int {
        // The count is always five, even when giftTo or address is null; those rows are still
        // shown and their binders get null.
        return 5
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_checkout_gift_details, parent, false)
                return GiftDetailsViewHolder(itemView)
            }
            2 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_checkout_address, parent, false)
                return AddressViewHolder(itemView)
            }
            3 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_checkout_list_count, parent, false)
                val listCountViewHolder = ListCountViewHolder(itemView)
                // The reversed horizontal layout starts from the end edge. PagerSnapHelper makes
                // each fling stop on one card, which suits the 1/1.1 card width set in
                // BasketItemsAdapter.
                val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)
                val snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(listCountViewHolder.recyclerView)
                listCountViewHolder.recyclerView.layoutManager = layoutManager
                // The child adapter gets the same basketItems list object as the basket, not a
                // copy.
                val adapter = BasketItemsAdapter(context, paymentFragment, activity, basket.basketItems)
                listCountViewHolder.recyclerView.adapter = adapter

                return listCountViewHolder

            }
            4 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_checkout_summary, parent, false)

                return BasketSummaryViewHolder(itemView)

            }
            5 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_checkout_gateways, parent, false)
                val gatewayViewHolder2 = GatewayViewHolder2(itemView)
                // Gateways are shown in two columns. checkoutState is passed as the
                // PaymentPresenter that GatewayListAdapter reads gateways from.
                val layoutManager = RtlGridLayoutManager(context, 2)
                gatewayViewHolder2.gatewaysList().layoutManager = layoutManager
                val gatewayListAdapter = GatewayListAdapter(context, paymentFragment.checkoutState)
                gatewayViewHolder2.gatewaysList().adapter = gatewayListAdapter
                return gatewayViewHolder2

            }
            else -> {
                // Any view type outside 1 to 5 throws. getItemViewType gives -1 only for positions
                // above 4, which a count of five never reaches.
                throw NullPointerException()
            }
        }

    }
    /**
     * The view type is always the position plus one.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            else -> -1
        }
    }

    /**
     * Returns 4 when a gift recipient is set and 3 otherwise. It does not depend on the fixed row
     * count.
     */
    fun getFooterIndex(): Int {
        return if (giftTo != null)
            4
        else
            3
    }


}
