/*
 * Shows a list of the user's deals as recycler rows and connects each row's actions to the hosting
 * fragment and activity. Each row can open a rating popup, the coupon detail, a deal page, or an
 * external coupon view. `onBindViewHolder` builds new closures for every bind, so each closure
 * captures the item at that position. Binding a row near the end of the list asks the fragment to
 * load more. `welvaNix` is a `var` that the host can replace, and both the item count and the
 * paging check read its current size.
 */
package app.welvanix

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.UserPreferences
import app.deal2.DealPageFragment
import app.discount2.DealDetailFragment
import popup.MyPopup
import app.review2.RateReviewFragment
import app.util.toInt
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.MyFragmentActivity
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JUserDeal
import java.net.URLDecoder

class UserDealAdapter(
    val context: Context,
    val fragment: WelvaNixFragment,
    var welvaNix: ArrayList<JUserDeal>
) : RecyclerView.Adapter<UserDealViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserDealViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_deal, parent, false)
        return UserDealViewHolder(view)
    }

    /**
     * A recycled holder receives fresh closures on every bind, so a row's actions always refer to
     * the item currently shown in it.
     */
    override fun onBindViewHolder(holder: UserDealViewHolder, position: Int) {
        val item = welvaNix[position]
        // The float given to `openAddReview` comes from the holder and becomes the popup's last
        // argument. The host activity must be a `MainActivity` or a `MyFragmentActivity`, because
        // any other type fails the cast.
        holder.bind(
            true,
            item,
            openAddReview = {
                val activity =
                    if (fragment.activity is MainActivity)
                        fragment.activity as MainActivity
                    else (fragment.activity as MyFragmentActivity)
                val popup = RateReviewFragment.newInstance(item)
                MyPopup.create(
                    activity,
                    popup,
                    activity.supportFragmentManager,
                    activity.findViewById<ConstraintLayout>(R.id.main_content),
                    0f,
                    0f,
                    it
                )
            },
            openCouponDetail = { fragment.openDeal(it) },
            openDeal = {
                if (item.company.isDiscount == true) {
                    // Companies flagged `isDiscount` open `DealDetailFragment`. It receives the
                    // deal id as a string, under the key stored in `R.string.discountId`.
                    val dealDetailFragment = DealDetailFragment()
                    val bundle = Bundle()
                    bundle.putString(
                        context.getString(R.string.discountId),
                        "${item.dealId}"
                    )
                    dealDetailFragment.arguments = bundle
                    fragment.pushFragment(dealDetailFragment)
                } else {
                    // Other deals open `DealPageFragment` with a parcelable `JDeal` that carries
                    // only the deal id. The remaining fields are null or empty.
                    val pageFragment = DealPageFragment()
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "deal", JDeal(JDealDeal(item.dealId), null, null, "")
                    )
                    pageFragment.arguments = bundle
                    fragment.pushFragment(pageFragment)
                }
            },
            downloadCoupon = {
                val viewCouponUrl = Uri.Builder()
                    .scheme("https")
                    .authority("shop.example")
                    .appendPath("dealUsers")
                    .appendPath("appViewCoupon")
                    .appendQueryParameter("code", item.id.toString())
                    .appendQueryParameter("token", UserPreferences(context).userToken!!)
                    .appendQueryParameter(
                        "is_fast_register", toInt(UserPreferences(context).isGuest).toString()
                    )
                    .build().toString()

                val url = URLDecoder.decode(viewCouponUrl, "UTF-8")
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // The coupon URL carries the row id as `code`, the stored user token, and the
                    // guest flag as 0 or 1. If the fragment is detached, `activity` is null and no
                    // browser is started.
                    fragment.activity?.startActivity(this)
                }

            }
        )
        // For 10 items, positions 8 and 9 trigger `loadMore`. For a list of 2 the threshold is -1,
        // so every bound position triggers it. The call repeats each time such a row is bound
        // again.
        if (position > welvaNix.size - 3)
            fragment.loadMore()
    }

    override fun getItemCount() = welvaNix.size
}
