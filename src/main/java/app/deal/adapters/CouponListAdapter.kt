/*
 * Lists a user's deal coupons one per row, binding each holder with the activity, its coupon, a
 * position label and the total item count.
 */
package app.deal.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.veldaro.CouponViewHolder

import app.util.formatInt

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDealUserCoupons

import java.util.ArrayList

class CouponListAdapter(
    private val activity: Activity,
    private val context: Context,
    private val dealUserCoupons: ArrayList<JDealUserCoupons>
) :
    RecyclerView.Adapter<CouponViewHolder>() {

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        // The label pairs the 1-based position with the list size, so the first of five coupons
        // gets formatInt of 1 and of 5 on either side of the separator.
        holder.bind(
            activity,
            dealUserCoupons[position],
            "${(position + 1).formatInt()}  از ${dealUserCoupons.size.formatInt()}",
            itemCount
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {

        return CouponViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_barcode, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dealUserCoupons.size
    }
}
