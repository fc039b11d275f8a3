/*
 * Shows a deal's detail as one list, with a header row at position 0 and then one row per entry of
 * discountCodes.formerCodes. The row count and the position-to-index mapping both assume that
 * single leading header. View type 0 inflates the header layout and every other type inflates the
 * code layout.
 */
package app.discount2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.deals.DealViewHolder
import app.ui.deals.DiscountCodeViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.responses.JResDealDetail
import com.DalvaDex.Obranor.models.responses.JResFreeDiscountCode

/**
 * dealDetail must hold a non-null deal by the time the header is bound. If discountCodes is null,
 * the list has only the header row.
 */
class DealDetailAdapter(val context: Context, val isMember: Boolean, val dealDetail: JResDealDetail?, val discountCodes: JResFreeDiscountCode?, val fragment: DealDetailFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deal_detail_header, parent, false)
                DealViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deal_detail_code, parent, false)
                DiscountCodeViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deal_detail_code, parent, false)
                DiscountCodeViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DealViewHolder) {
            // The !! throws if dealDetail or its deal is null.
            holder.bindDeal(dealDetail?.deal!!, isMember)
        } else if (holder is DiscountCodeViewHolder) {
            // Position 0 is the deal header, so codes start at position 1
            holder.bindDiscountCode(discountCodes?.formerCodes!![position - 1], position == 1)
        }
    }

    override fun getItemCount(): Int {
        // For example, three former codes give 4 rows, and null codes or a null list give 1.
        return 1 + (discountCodes?.formerCodes?.size ?: 0)
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 maps to type 0; every other position maps to type 1.
        if (position == 0) return 0
        else if (position >= 1 && position < 1 + (discountCodes?.formerCodes?.size ?: 0)) return 1
        else return 1
    }

    companion object

}
