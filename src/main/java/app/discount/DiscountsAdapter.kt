/*
 * Shows discount companies in one list: active rows, a fixed get-company-discount row, expired
 * rows, then a fixed other-discounts row. Each of the two lists is shown in pages of 15.
 * activePage and expiredPage count how many pages are visible, and every count and position is
 * worked out from them and the list sizes. A row's display-more action raises its page and inserts
 * the new rows. The exhausted flags are set as a side effect of binding, once no further page
 * exists, and are cleared again when the list goes back to one page. Clicks push a merchant screen
 * or a web view, or open an email popup, through the host fragment.
 */
package app.discount

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import app.merchant3.MerchantFragment
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JDiscountCompany
import popup.MyPopup
import webview.WebViewFragment

class DiscountsAdapter(
    private val context: Context,
    private var activeDiscounts: ArrayList<JDiscountCompany>,
    private var expiredDiscounts: ArrayList<JDiscountCompany>,
    private val discountsFragment: DiscountListFragment

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pages of 15 items shown per list, so at first up to 15 active and 15 expired rows appear.
     */
    private var activePage = 1
    private var expiredPage = 1
    /**
     * Once set, isLastActiveItem returns false without checking again, until displayMore resets
     * the page.
     */
    private var activeExhausted = false
    private var expiredExhausted = false

    companion object {
        /**
         * getItemViewType maps positions to these types from the visible counts.
         */
        const val TYPE_ACTIVE_ITEM = 0
        const val TYPE_GET_COMPANY_DISCOUNT = 1
        const val TYPE_EXPIRED_ITEM = 2
        const val TYPE_OTHER_DISCOUNTS = 3

    }

    /**
     * Both list types share the company layout and both fixed rows share the fixed layout. Any
     * other type falls back to the company layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ACTIVE_ITEM, TYPE_EXPIRED_ITEM -> {
                DiscountCompanyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_discount_company, parent, false)
                )
            }

            TYPE_GET_COMPANY_DISCOUNT, TYPE_OTHER_DISCOUNTS -> {
                FixedDiscountViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_discount_fixed, parent, false)
                )
            }

            else -> {

                DiscountCompanyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_discount_company, parent, false)
                )
            }
        }
    }




    override fun getItemCount(): Int {
        val activeCount = activeCountUpTo(activePage)
        val expiredCount = expiredCountUpTo(expiredPage)
        // Each fixed row adds one. Example: 20 active, 3 expired, both on page 1: 15 + 1 + 3 + 1 =
        // 20.
        return activeCount + 1 + expiredCount + 1
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder, position, expanded = null)
    }
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // The first payload is taken as the expanded flag. It replaces the computed
            // showDisplayMore, and displayMore sends false to hide it on the tapped row.
            val expanded = payloads[0] as Boolean
            bindItem(holder, position, expanded)
        } else {
            bindItem(holder, position, expanded = null)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val active = activeCountUpTo(activePage)
        // Example with 15 visible active rows and 3 expired: 0–14 active, 15 get-company-discount,
        // 16–18 expired, 19 other-discounts.
        return when {
            position in 0 until active -> TYPE_ACTIVE_ITEM
            position == active -> TYPE_GET_COMPANY_DISCOUNT
            position in (active+1) until (active+1+expiredCountUpTo(expiredPage)) -> TYPE_EXPIRED_ITEM
            position == (active+1+expiredCountUpTo(expiredPage)) -> TYPE_OTHER_DISCOUNTS
            else -> TYPE_ACTIVE_ITEM
        }
    }

    private fun bindItem(holder: RecyclerView.ViewHolder, position: Int, expanded: Boolean?) {
        val viewType = getItemViewType(position)
        if (holder is DiscountCompanyViewHolder) {
            when (viewType) {
                TYPE_ACTIVE_ITEM-> {
                    // Active rows start at position 0, so the position is their index in
                    // activeDiscounts.
                    val discount = activeDiscounts[position]
                    // evaluated even when a payload is given, since it may mark the list as exhausted
                    val lastActiveItem = isLastActiveItem(position)
                    holder.bind(
                        discount,
                        TYPE_ACTIVE_ITEM,
                        position == 0,
                        showDisplayMore = expanded ?: lastActiveItem,
                        isLastActiveIndex(position),
                        displayMore = {
                            if (!isLastActiveIndex(position)) {
                                // Example with 40 active: on page 1, min(40, 30) − 15 = 15 rows
                                // are inserted after the tapped row. On page 2, min(40, 45) − 30 =
                                // 10.
                                val nextCount = activeCountForPage(activePage+1)
                                if (nextCount > 0) {
                                    // The page only grows if the next page has items. The false
                                    // payload collapses the row that offered more. The rows below
                                    // move down and are bound again for their new positions.
                                    activePage++
                                    notifyItemChanged(position, false)
                                    notifyItemRangeInserted(position + 1, nextCount)
                                    // itemCount already counts the new page. Example with 40
                                    // active and 3 expired, tapping position 14: itemCount is 30 +
                                    // 1 + 3 + 1 = 35, rows 15–29 are inserted, and 35 − 14 − 1 −
                                    // 15 = 5 rows (30–34) are rebound.
                                    notifyItemRangeChanged(position + 1 + nextCount, itemCount - position - 1 - nextCount)
                                }
                            } else {
                                // When the tapped row is the last active item overall, the list is
                                // redrawn with one page and the flag is cleared, so the more
                                // button can be offered again.
                                notifyDataSetChanged()
                                activePage=1
                                activeExhausted=false

                            }
                            true
                        },
                        onItemClick = { openDiscountDetail(discount.id)}
                    )

                }
                TYPE_EXPIRED_ITEM -> {
                        // Skips the visible active rows and the fixed row. Example: 15 visible
                        // active, so position 16 gives index 0.
                        val idx = position - (activeCountUpTo(activePage) + 1)
                        val discount = expiredDiscounts[idx]
                        // evaluated even when a payload is given, since it may mark the list as exhausted
                        val lastExpiredItem = isLastExpiredItem(position)
                        holder.bind(
                            discount,
                            TYPE_EXPIRED_ITEM,
                            position == activeCountUpTo(activePage) + 1,
                            showDisplayMore =expanded?:lastExpiredItem,
                            isLastExpiredIndex(position),
                            displayMore = {
                                if (!(isLastExpiredIndex(position))) {

                                    // Same paging as the active branch, but only the inserted
                                    // range is announced.
                                    val nextCount = expiredCountForPage(expiredPage+1)
                                    if (nextCount > 0) {
                                        expiredPage++
                                        notifyItemChanged(position, false)
                                        notifyItemRangeInserted(position + 1, nextCount)
                                    }

                                } else {
                                    notifyDataSetChanged()
                                    expiredPage=1
                                    expiredExhausted=false

                                }
                                true
                            },
                            onItemClick={openDiscountDetail(discount.id)}
                        )
                    }
            }
        } else if (holder is FixedDiscountViewHolder) {
            // The get-company-discount row opens a web page and the other-discounts row opens the
            // email dialog.
            holder.bindFixedDiscount(
                viewType,
                onButtonClick = {
                    if (viewType== TYPE_GET_COMPANY_DISCOUNT) {

                        openUrl("https://deals.example/getCompanyDiscount?app")
                    } else if (viewType== TYPE_OTHER_DISCOUNTS) {

                        showEmailDialog()
                    }
                }

            )
        }

    }
    private fun activeCountForPage(page: Int): Int {
        // Items on one page. Example with 20 active: page 2 gives min(20, 30) − 15 = 5, and page 3
        // gives 20 − 30 = −10. A value of zero or less means the page does not exist.
        return  activeCountUpTo(page)-(page-1)*15
    }

    private fun expiredCountForPage(page: Int): Int {
        return  expiredCountUpTo(page)-(page-1)*15
    }

    /**
     * Capped at the list size, so a partial last page counts only its real items.
     */
    private fun activeCountUpTo(page: Int): Int = minOf(activeDiscounts.size, page * 15)
    private fun expiredCountUpTo(page: Int): Int = minOf(expiredDiscounts.size, page * 15)

    private fun isLastActiveIndex(position: Int): Boolean = position == activeDiscounts.size-1
    /**
     * Turns the adapter position into an expired index the same way bindItem does, then checks it
     * against the whole list.
     */
    private fun isLastExpiredIndex(position: Int): Boolean = (position -activeCountUpTo(activePage)-1) == expiredDiscounts.size-1

    /**
     * True only for the last visible active row while a further page exists. When no further page
     * exists it sets activeExhausted and returns false.
     */
    private fun isLastActiveItem(position: Int): Boolean {
        if (activeExhausted) return false
        val nextCount = activeCountForPage(activePage+1)
        if (nextCount <= 0) {
            activeExhausted = true
            return false
        }
        val total = activeCountUpTo(activePage)
        return position == total - 1
    }
    private fun isLastExpiredItem(position: Int): Boolean {
        if (expiredExhausted) return false
        val nextCount = expiredCountForPage(expiredPage+1)
        if (nextCount <= 0) {
            expiredExhausted =true
            return false
        }
        val total = expiredCountUpTo(expiredPage)
        // Turns the position into an index within the expired list before comparing it with the
        // last visible one.
        return (position -(activeCountUpTo(activePage)+1) )==  total-1
    }

    fun openUrl(url: String) {

        val webViewFragment = WebViewFragment()
        val bundle = Bundle()
        // The web view fragment reads the address from its arguments under "url".
        bundle.putString("url", url)
        webViewFragment.arguments = bundle
        discountsFragment.pushFragment(webViewFragment, true)

    }
    fun showEmailDialog() {
        // The as cast throws unless the list's fragment is hosted by MainActivity.
        val hostActivity = discountsFragment.activity as MainActivity
        val emailDialog = EmailDialogFragment()

        // The email form opens in a popup placed in the activity's main_content container, with
        // heightMul 0.9.
        MyPopup.create(
            activity = hostActivity,
            fragment = emailDialog,
            fragmentManager = hostActivity.supportFragmentManager,
            rootContainer = hostActivity.findViewById<ConstraintLayout>(R.id.main_content),
            heightMul = 0.9f,
        )

    }
    fun openDiscountDetail(discountId :Int) {
        val fragment = MerchantFragment()
        val bundle = Bundle()
        // The id is passed as a string under the key the merchant screen reads.
        bundle.putString(context.getString(R.string.pref_slug), discountId.toString())
        fragment.arguments = bundle
        discountsFragment.pushFragment(
            fragment,
            false,
        )
    }

}
