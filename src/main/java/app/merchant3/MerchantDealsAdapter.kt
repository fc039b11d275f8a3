/*
 * Shows one merchant's page as a single list: a company header row, the active deals, the expired
 * deals, then one fixed-discount footer row. The view type, the deal lookup and the section-start
 * flag all work out positions from offsets of activeDeals.size, so a change to one must be matched
 * in the others. Tapping a deal goes through openDeal, which checks guest and login state before
 * pushing DealDetailFragment through the owning fragment. The footer opens an EmailDialogFragment
 * popup, and the `expanded` flag is shared by the two header callbacks.
 */
package app.merchant3

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.DealPriceHelper
import app.common.DialogFactory
import app.common.UserPreferences
import app.deal.holders.CompanyViewHolder
import app.deal.holders.DealViewHolder
import app.discount.DiscountsAdapter
import app.discount.EmailDialogFragment
import app.discount.FixedDiscountViewHolder
import app.discount2.DealDetailFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.responses.JResMerchant
import popup.MyPopup

class MerchantDealsAdapter(
    private val context: Context,
    private val merchant: JResMerchant,
    private val fragment: MerchantFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts false and changes only when the header's first callback passes in a new value; the
     * second callback reads it back.
     */
    private var expanded = false

    // View types: 0 company header, 1 active deal, 2 expired deal, 3 fixed discount footer
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> 0
            position in 1..merchant.activeDeals.size -> 1
            // With 3 active and 2 expired deals, positions map as 0 header, 1..3 active, 4..5
            // expired and 6 footer. With no active deals the range 1..0 is empty, so position 1
            // falls into the expired range.
            position in (merchant.activeDeals.size + 1)..(merchant.activeDeals.size + merchant.expiredDeals.size) -> 2
            else -> 3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_company_merchant, parent, false)
                // The first lambda stores the value the holder reports. The second scrolls the
                // list back to the header only while expanded is true, then returns the flag to
                // the holder.
                CompanyViewHolder(view, {
                    expanded = it
                }, {
                    if (expanded)
                        fragment.scrollToPosition(0)
                    expanded
                }
                )
            }
            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_discount_merchant, parent, false)
                FixedDiscountViewHolder(view)
            } else -> {
                // Active and expired deals share this layout and holder; bindDeal tells them apart
                // at bind time.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_merchant_deal, parent, false)
                DealViewHolder(view)
            }
        }
    }

    // Deals plus the company header and the fixed discount footer
    override fun getItemCount(): Int {
        // For example, 3 active + 2 expired + header + footer gives 7, covering positions 0..6.
        return merchant.activeDeals.size + merchant.expiredDeals.size + 1 + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (holder is CompanyViewHolder) {
            // With no company, the header is left unbound for this pass.
            val company = merchant.company ?: return
            holder.bindCompany(company, merchant.activeDeals.size)
        } else if (holder is DealViewHolder) {
            val deal = getDealAt(type, position)

            // The second argument is true only for active deals, and the third marks the first row
            // of each deal section.
            holder.bindDeal(
                deal,
                type == 1, isSectionStart(type, position)
            ) {
                openDeal(
                    deal.deal.id.toString(),
                    DealPriceHelper(deal.deal).getPriceStatus() == 2
                )
            }
        } else if(holder is FixedDiscountViewHolder){
            holder.bindFixedDiscount(DiscountsAdapter.TYPE_OTHER_DISCOUNTS) {
                showInfoSheet()
            }
        }
    }

    /**
     * A guest is refused with a toast, and a user who is not logged in gets the login prompt
     * dialog. If login is not required, or the user is logged in, the detail fragment is pushed
     * with the deal id and the login flag.
     */
    fun openDeal(dealId: String, requiresLogin: Boolean) {
        if (requiresLogin)
            if (UserPreferences(context).getIsGuest()) {
                Toast.makeText(
                    context,
                    context.getString(R.string.msg_cannot_purchase_guest),
                    Toast.LENGTH_LONG
                )
                    .show()
                return
            } else if (!UserPreferences(context).getIsLoggedIn()) {
                val message = context.getString(R.string.dialog_message_purchase_login)
                DialogFactory(context).showLoginPromptDialog(fragment, message).show()
                return
            }
        val fragmentDetail = DealDetailFragment()
        val bundle = Bundle()
        // Both argument keys come from string resources, so DealDetailFragment must read them
        // under the same resource strings.
        bundle.putString(context.getString(R.string.pref_deal_id), dealId)
        bundle.putBoolean(context.getString(R.string.pref_requires_login), requiresLogin)
        fragmentDetail.arguments = bundle
        fragment.pushFragment(fragmentDetail, false)

    }

    private fun isSectionStart(type: Int, position: Int): Boolean {
        return when {
            type == 1 && position == 1 -> true
            // With 3 active deals the first expired row is position 4. With none it is position 1,
            // which is then type 2.
            type == 2 && position == merchant.activeDeals.size + 1 -> true
            else -> false
        }
    }

    private fun getDealAt(type: Int, position: Int): JDeal {
        return if (type == 1) {
            merchant.activeDeals[position - 1]
        } else {
            // With 3 active deals, position 4 maps to expiredDeals[0].
            merchant.expiredDeals[position - merchant.activeDeals.size - 1]
        }
    }

    companion object {

    }


    private fun showInfoSheet() {
        // The cast fails unless the fragment is attached to a MainActivity.
        val activity = fragment.activity as MainActivity

        val emailDialog = EmailDialogFragment()

        val fm = activity.supportFragmentManager
        // The popup is anchored to main_content, which must be a ConstraintLayout in that
        // activity's layout.
        val view: ConstraintLayout = activity.findViewById(R.id.main_content)

        MyPopup.create(
            activity,
            emailDialog,
            fm,
            view,
            heightMul = 0.90f,
        )
    }
}
