/*
 * Feeds one vertical RecyclerView for a merchant page. Position 0 is the info header and position
 * 1 the company map, followed by one card per active deal, an optional horizontal row of expired
 * deals, a rate-a-deal header and the opinions. getItemViewType, getItemCount and bind all derive
 * these ranges from the same counts, so they must change together. Opinions are revealed three per
 * page through the page field, and a row's show-more callback either grows the list with range
 * inserts or resets it with a full refresh.
 */
package app.merchant2

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.common.UserPreferences
import app.deal.holder.ReviewViewHolder
import app.deal.holder.SectionViewHolder
import app.deal2.CompanyMapFragment
import app.deal2.DealPageFragment
import app.home.holders.DealCardViewHolder
import app.merchant.MerchantFragment
import app.merchant.ui.MerchantInfoViewHolder
import app.merchant.ui.MerchantMapViewHolder
import app.merchant.ui.ReviewDealViewHolder
import app.util.dpToPx
import com.DalvaDex.Obranor.R
import app.ui.BaseActivity as MyActivity
import app.ui.SpaceItemDecoration
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JReviews
import com.DalvaDex.Obranor.models.responses.JResMerchant
import deals.DealsAdapter
import popup.MyPopup
import kotlin.math.min

class MerchantAdapter(
    private val context: Context,
    val merchantFragment: MerchantFragment,
    val response: JResMerchant?,
    var reviews: JReviews?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Read and written only through the two lambdas handed to MerchantInfoViewHolder.
     */
    private var descriptionExpanded = false
    /**
     * Latched by isLastOpinionOnPage once no further page exists; from then on no row is reported
     * as last on its page until the collapse callback clears it.
     */
    private var reviewsExhausted = false
    /**
     * One-based count of revealed opinion pages; getItemCount shows min(size, page * 3) opinions.
     */
    private var page = 1

    @SuppressLint("NotifyDataSetChanged")
    private fun bind(holder: RecyclerView.ViewHolder, position: Int, showMoreOverride:Boolean?=null) {
        if (holder is MerchantInfoViewHolder) {

            response?.let { merchant ->
                holder.bind(merchant)
            }

        } else if (holder is MerchantMapViewHolder) {

            response?.company?.let { company ->
                holder.bind(company) {
                    // The popup gets the company and its category id, with 0 used when the id is
                    // absent.
                    val activity = (merchantFragment.activity as MyActivity)
                    val companyMapFragment = CompanyMapFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("company", response?.company)
                    bundle.putInt("category_id", response?.company?.categoryId ?: 0)
                    companyMapFragment.arguments = bundle
                    MyPopup.launchPopupActivity(activity, companyMapFragment, heightMul = 0.9f)
                }
            }

        } else if (holder is DealCardViewHolder) {

            // Deal cards start after the info and map rows, so position 2 maps to activeDeals[0].
            val deal = response?.activeDeals!![position - 2]
            holder.bind(merchantFragment, deal, false, {
                merchantFragment.openDealDetail(response!!.activeDeals!![position - 2])
            }, {})

        } else if (holder is SectionViewHolder) {

            // A new reverse-laid horizontal manager and DealsAdapter are built on every bind, but
            // the spacing decoration is added once because recycled holders keep their
            // decorations.
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)
            if (holder.recyclerView.itemDecorationCount == 0) holder.recyclerView.addItemDecoration(SpaceItemDecoration(dpToPx(5, context)))
            holder.recyclerView.layoutManager = layoutManager
            val expiredDeals = response?.expiredDeals!!
            val adapter = DealsAdapter(merchantFragment, context, expiredDeals, merchantFragment.requireActivity(), false, "merchant-page") {
                merchantFragment.openDealDetail(response!!.expiredDeals!![it])
            }
            holder.recyclerView.adapter = adapter

        } else if (holder is ReviewDealViewHolder) {

            // The unrated-deal list is bound only for logged-in users with at least one unrated
            // deal, and the first one's rating is passed as text.
            if (UserPreferences(context).getIsLoggedIn() && response?.dealsHaveNoRate!!.isNotEmpty()) {
                holder.bind(this, response!!.dealsHaveNoRate!!, response.dealsHaveNoRate!![0].rating.toString(), !response.dealsHaveNoRate!!.isEmpty())
            }
            holder.setReviewTitleHidden(reviews?.opinions.isNullOrEmpty())

        } else if (holder is ReviewViewHolder) {

            // Always evaluated: it also marks the reviews as exhausted when no further page exists
            val isLastOnPage = isLastOpinionOnPage(position)
            // Opinion index example: with 2 active deals and an expired row, the first opinion
            // sits at position 2 + 2 + 1 + 1 = 6.
            holder.bind(reviews!!.opinions!![position - (2 + getActiveDealCount() + getExpiredDealCount() + getHeaderCount())], showMoreOverride ?: isLastOnPage, isLastOpinionAt(position), {
                // With 7 opinions on page 1, page 2 holds min(7, 6) - 3 = 3. So page becomes 2,
                // this row is rebound with payload false to drop its show-more flag, and 3 rows
                // are inserted after it.
                if (!isLastOpinionAt(position)) {
                    if (remainingOpinionsOnPage(page + 1) > 0) {
                        page++
                        notifyItemChanged(position, false)
                        notifyItemRangeInserted(position + 1, remainingOpinionsOnPage(page))
                    }
                } else {
                    // On the overall last opinion the list collapses back to page 1 with a full
                    // refresh.
                    page = 1
                    reviewsExhausted = false
                    notifyDataSetChanged()
                }
                true

            }, {
                // The index is recomputed at click time from the bound position, and the opinion's
                // deal is wrapped in a JDeal for the deal page.
                val deal = reviews!!.opinions!![position - (2 + getActiveDealCount() + getExpiredDealCount() + getHeaderCount())].deal
                val dealPageFragment = DealPageFragment()
                val bundle = Bundle()
                bundle.putParcelable("deal", JDeal(deal, null, null, ""))
                dealPageFragment.arguments = bundle
                merchantFragment.pushFragment(dealPageFragment)
            })

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder, position, null)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is read and it is cast to Boolean, matching the false sent by
        // notifyItemChanged in the show-more callback.
        if(payloads.isNotEmpty()) {
            bind(holder, position, payloads[0] as Boolean)
        }else bind(holder, position, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 has no branch of its own and falls through to the map holder.
        return when (viewType) {

            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_merchant_info, parent, false)
                // The descriptionExpanded flag lives in the adapter, so it outlives any single holder.
                MerchantInfoViewHolder(view, {
                    descriptionExpanded = it
                }, { descriptionExpanded })
            }

            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_deal, parent, false)
                DealCardViewHolder(view, "merchant-page")
            }

            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deal_box, parent, false)
                val viewHolder = SectionViewHolder(view)
                // Attached once at creation, so recycled rows keep snapping one expired card at a
                // time.
                PagerSnapHelper().attachToRecyclerView(viewHolder.recyclerView)
                viewHolder.titleView.text = context.getString(R.string.expired_deals)
                viewHolder
            }

            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_merchant_comment, parent, false)
                ReviewDealViewHolder(view)
            }

            5 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_deal_review, parent, false)
                ReviewViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_merchant_place, parent, false)
                MerchantMapViewHolder(view)
            }

        }
    }

    private fun getActiveDealCount() = response?.activeDeals?.size ?: 0
    /**
     * Expired deals take at most one row, the horizontal section.
     */
    private fun getExpiredDealCount() = if (response?.expiredDeals?.isNotEmpty() == true) 1 else 0
    private fun getHeaderCount() = 1
    fun isLastOpinionAt(position: Int): Boolean {
        // Compares the one-based opinion number with the total. With the first opinion at 6 and 7
        // opinions, position 12 gives 12 - 5 = 7, which is last. With no opinion list the right
        // side is -1.
        return position - (1 + getActiveDealCount() + getExpiredDealCount() + getHeaderCount()) == reviews?.opinions?.size ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> 0
            position == 1 -> 1
            position in 2..(1 + getActiveDealCount()) -> 2
            position in (2 + getActiveDealCount())..(1 + getActiveDealCount() + getExpiredDealCount()) -> 3
            // The rate-a-deal header always follows the deal ranges, so opinions start one
            // position after it.
            position == 2 + getActiveDealCount() + getExpiredDealCount() -> 4
            else -> 5
        }
    }

    private fun remainingOpinionsOnPage(selectedPage: Int): Int {
        // Counts the opinions on selectedPage alone. 7 opinions give 3 for page 2, 1 for page 3
        // and -2 for page 4, so callers test for > 0.
        return opinionCountForPage(page = selectedPage) - (selectedPage - 1) * 3
    }

    override fun getItemCount(): Int {
        return 2 + getActiveDealCount() + getExpiredDealCount() + getHeaderCount() + opinionCountForPage(page)
    }

    private fun opinionCountForPage(page: Int): Int {
        val allOpinion = reviews?.opinions ?: emptyArray()
        // Three opinions per page, and an absent list counts as empty.
        return min(allOpinion.size, page * 3)
    }

    private fun isLastOpinionOnPage(position: Int): Boolean {
        if (reviewsExhausted) return false

        val remaining = remainingOpinionsOnPage(page + 1)


        // A row is last on its page only while the next page still has opinions. When it has none,
        // the exhausted flag is set as a side effect and false is returned.
        return if (remaining > 0) {
            ((position - (2 + getActiveDealCount() + getExpiredDealCount() + getHeaderCount()) == (opinionCountForPage(page = page) - 1)))
        } else {
            reviewsExhausted = true
            return false
        }
    }
}
