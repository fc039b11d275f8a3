/*
 * Feeds a RecyclerView for one deal page: six fixed header rows (image slider, two info rows, a
 * segmented detail row, a questions/reviews switch and a context-dependent prompt row), then a
 * paged list of either questions or reviews, then two footer rows. `viewMode` picks which list is
 * shown, and `questionPage`/`reviewPage` let it grow three items at a time. `getItemViewType` and
 * `getItemCount` both read that state, so any change to it must be followed by a notify call.
 * `bindItem` wires each holder's callbacks back to `dealFragment`, which opens web pages, external
 * links, popups and other deal pages. `dealDetail` and `reviews` are assigned from outside and
 * only read while binding.
 */
package app.deal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.common.UserPreferences
import app.deal.holder.AuthViewHolder
import app.deal.holder.CommentViewHolder
import app.deal.holder.DealDetailViewHolder
import app.deal.holder.DealViewHolder
import app.deal.holder.DealViewHolder2
import app.deal.holder.EmptyViewHolder
import app.deal.holder.ImageSliderViewHolder
import app.deal.holder.ReviewViewHolder
import app.deal.holder.ReviewViewHolder2
import app.deal.holder.RecyclerViewHolder
import app.deal.holder.AskViewHolder
import app.deal.holder.SectionViewHolder
import app.deal.holder.SegmentedControlViewHolder
import app.deal2.CompanyMapFragment
import app.deal2.DealPageFragment
import app.ui.BaseActivity
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JComment
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JReviews
import com.DalvaDex.Obranor.models.responses.JResDealDetail
import deals.DealsAdapter
import popup.MyPopup
import webview.WebViewFragment
import java.util.Date

class DealInfoAdapter(
    private val context: Context,
    private val deal: JDeal,
    private val questions: ArrayList<JComment>,
    var reviews: JReviews?,
    val dealFragment: DealPageFragment,
    private val relatedDeals: ArrayList<JDeal>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Caches that the last question page has been reached; it is set as a side effect of
     * `isLastQuestionItem` and cleared when the list collapses back to page 1.
     */
    private var questionsDone = false
    private var reviewsDone = false

    /**
     * Per-user detail, null until set from outside; each check falls back to false or zero while
     * it is null.
     */
    var dealDetail: JResDealDetail? = null

    /**
     * Holds the most recently bound `DealViewHolder` so code outside the adapter can reach the
     * info row.
     */
    var dealInfoHolder: DealViewHolder? = null
        private set

    var selectedRating = 0

    /**
     * Pages of three items each; page 2 shows up to six questions or reviews.
     */
    private var questionPage = 1
    private var reviewPage = 1

    /**
     * 0 shows questions and 1 shows reviews; it is also the index selected in the switch at
     * position 4.
     */
    private var viewMode = 1

    /**
     * -1 means not yet initialised; otherwise it is the index selected in the detail segment
     * control, as counted in the list that control displays.
     */
    private var infoSegment = -1
    /**
     * True when the first detail segment has been removed because the deal has no description; it
     * tells `infoSegment` how far it is offset from the full segment array.
     */
    private var infoExpanded = true

    override fun getItemViewType(position: Int): Int {

        // Positions 0 to 5 are fixed header rows; list items start at position 6.
        if (position == 0) {
            return VIEW_TYPE_IMAGE_SLIDER
        } else if (position == 1) {
            return VIEW_TYPE_DEAL_INFO
        } else if (position == 2) {
            return VIEW_TYPE_DEAL_INFO_2
        } else if (position == 3) {
            return VIEW_TYPE_DEAL_BRIEF
        } else if (position == 4) {
            return VIEW_TYPE_DEAL_SEG
        } else if (position == 5) {
            return if (viewMode == 0) {
                if (UserPreferences(context).getIsLoggedIn()) {
                    VIEW_TYPE_ASK
                } else {
                    VIEW_TYPE_AUTH
                }
            } else {
                // Offers the add-review row only when the user bought the deal, has no written
                // opinion yet and is not a guest. Elvis binds tighter than `>`, so a null
                // `dealDetail` counts as zero purchases.
                if ((dealDetail?.boughtByUser ?: 0 > 0) and !(dealDetail?.userRate?.opinion?.isNotEmpty() == true) and !UserPreferences(context).getIsGuest()) {
                    VIEW_TYPE_ASK_REVIEW
                } else if (reviews?.opinions?.isEmpty() == true) {
                    VIEW_TYPE_EMPTY_REVIEWS
                } else {
                    VIEW_TYPE_EMPTY
                }
            }
        } else if (position > 5) {
            if (viewMode == 0) {
                // Rows past the fixed headers are list items only while their offset from 6 is
                // below the visible count for the current page.
                if ((position - 6) < questionCount(questionPage)) {
                    //item comment
                    return VIEW_TYPE_COMMENT
                }
            } else {
                if ((position - 6) < reviewCount(reviewPage)) {
                    //item review
                    return VIEW_TYPE_REVIEW
                }
            }
        }
        // Rows after the list: the second-to-last becomes the related-deals section only when
        // there are related deals, otherwise it falls through to an empty row; every other
        // remaining position gets the recycler type.
        if (position == itemCount - 2) {
            if (relatedDeals.isNotEmpty())
                return VIEW_TYPE_SECTION
        } else {
            return VIEW_TYPE_RECYCLER
        }
        return VIEW_TYPE_EMPTY
    }

    /**
     * Visible questions are capped at three per page. For example, 7 questions on page 2 show
     * min(7, 6) = 6.
     */
    private fun questionCount(questionPage: Int) = questions.size.coerceAtMost(questionPage * 3)

    private fun reviewCount(reviewPage: Int) = (reviews?.opinions ?: arrayOf()).size.coerceAtMost(reviewPage * 3)

    /**
     * Counts how many items the given page adds over the page before it. For 7 items, page 3 gives
     * 7 - 6 = 1, and page 4 gives 7 - 9 = -2, which means nothing is left.
     */
    private fun questionsLeft(page: Int) = questionCount(page) - ((page - 1) * 3)

    private fun reviewsLeft(page: Int) = reviewCount(page) - ((page - 1) * 3)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_IMAGE_SLIDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_deal_slider, parent, false)
                return ImageSliderViewHolder(dealFragment, view)
            }
            VIEW_TYPE_DEAL_INFO -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_deal_info, parent, false)

                return DealViewHolder(view)
            }
            VIEW_TYPE_DEAL_INFO_2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_deal_info_2, parent, false)

                return DealViewHolder2(view,
                    this::toggleLike,
                    this::onEmptyAction)
            }
            VIEW_TYPE_DEAL_BRIEF -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_deal_detail, parent, false)
                return DealDetailViewHolder(dealFragment, view)
            }
            VIEW_TYPE_DEAL_SEG -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_deal_segment, parent, false)
                return SegmentedControlViewHolder(view)
            }
            VIEW_TYPE_ASK -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_ask, parent, false)
                return AskViewHolder(view)
            }
            VIEW_TYPE_ASK_REVIEW -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_review_add, parent, false)
                return ReviewViewHolder2(view)
            }
            VIEW_TYPE_COMMENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_comment, parent, false)
                return CommentViewHolder(view)
            }
            VIEW_TYPE_REVIEW -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_review, parent, false)
                return ReviewViewHolder(view)
            }
            VIEW_TYPE_SECTION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_flex_section, parent, false)
                val holder = SectionViewHolder(view)
                // The snap helper is attached once, at creation. Attaching a second one to the
                // same RecyclerView on rebind would throw, because it already has a fling
                // listener.
                PagerSnapHelper().attachToRecyclerView(holder.recyclerView)
                return holder
            }
            // Uses the same empty layout as the fallback branch.
            VIEW_TYPE_RECYCLER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_empty, parent, false)
                return EmptyViewHolder(view)
            }
            VIEW_TYPE_EMPTY_REVIEWS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_empty_reviews_holder, parent, false)
                return EmptyViewHolder(view)
            }
            VIEW_TYPE_AUTH -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_auth, parent, false)
                return AuthViewHolder(view, dealFragment)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_empty, parent, false)
                return EmptyViewHolder(view)
            }
        }
    }

    /**
     * Pushes a full-screen web fragment onto the deal fragment's stack; the title argument is
     * added only when a title is given.
     */
    fun openWebPage(url: String, title: String? = null) {
        val webView = WebViewFragment()
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putBoolean(context.getString(R.string.key_fullscreen), true)
        title?.apply {
            bundle.putString(context.getString(R.string.KEY_TITLE), title)
        }
        webView.arguments = bundle
        dealFragment.pushFragment(webView, true)
    }

    /**
     * The only payload sent here is the Boolean from the review load-more, which forces the
     * load-more flag of the previous last row to false.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty())
            bindItem(holder, position, payloads[0] as Boolean)
        else
            bindItem(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder, position)

    fun bindItem(holder: RecyclerView.ViewHolder, position: Int, oldReview: Boolean? = null) {
        when (holder) {
            is ImageSliderViewHolder -> {

                // A missing picture list shows an empty slider instead of failing.
                val images = deal.deal.pictures ?: emptyList()

                // The finished badge is hidden only while the end date is in the future and fewer
                // items are sold than `maxLimit`. Sold counts only purchases beyond
                // `formerPurchased`. A null `maxLimit` becomes sold + 1, so the limit check
                // passes. A null end date becomes the current time, so the remaining time is not
                // positive. For example, 50 total, 10 former and a limit of 40 gives 40 < 40,
                // which is false, so the finished badge shows.
                val badge = if ((deal.deal.endDate ?: Date()).time - Date().time > 0 && deal.deal.totalPurchased - deal.deal.formerPurchased < deal.deal.maxLimit ?: deal.deal.totalPurchased - deal.deal.formerPurchased + 1)
                    null
                else
                    ContextCompat.getDrawable(holder.rootView.context, R.drawable.ic_b_finish)

                holder.bind(images, null, deal.deal.isImmediate, deal.deal.isSpecial, deal.deal.hasWarranty ?: false, badge)
            }
            is DealViewHolder -> {
                dealInfoHolder = holder
                // The last lambda lets the info row ask the fragment to refresh its property UI.
                holder.bind(deal, dealDetail, dealFragment.presenter.torobLink, this::openDealLink) {
                    dealFragment.updatePropertyUi()
                }
            }
            is DealViewHolder2 -> {
                // The first callback opens the company map in a popup, using category 0 when none
                // is set; the second opens the company page.
                holder.bind(deal, dealDetail?.isLiked ?: false, {
                    val mapFragment = CompanyMapFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("company", deal.company)
                    bundle.putInt("category_id", deal.deal.categoryId ?: 0)
                    mapFragment.arguments = bundle
                    MyPopup.launchPopupActivity(dealFragment.activity as BaseActivity, mapFragment, 0f, 0f, .9f, null, false)
                }, {
                    dealFragment.openCompanyPage()
                })
            }
            is DealDetailViewHolder -> {
                // On the first bind, `infoSegment` starts at index 1 of the full segment list.
                if (infoSegment == -1)
                    infoSegment = 1
                val list = context.resources.getStringArray(R.array.deal_info_segments).asList().toMutableList()
                // With no description, the first segment is dropped, so every displayed index
                // moves down by one. `infoSegment` is corrected only when `infoExpanded` actually
                // changes state, which keeps repeated binds from shifting it again. For example,
                // with a description the first bind moves 1 to 2; without one it stays at 1 of the
                // shorter list.
                if (deal.deal.obranorDescription?.text.isNullOrEmpty()) {
                    list.removeAt(0)
                    if (!infoExpanded) infoSegment -= 1
                    infoExpanded = true
                } else {
                    if (infoExpanded) infoSegment += 1
                    infoExpanded = false
                }
                holder.segmentedControl.setItems(list.toTypedArray(), { selectedIndex ->
                    infoSegment = selectedIndex
                    notifyInfoChanged()
                }, infoSegment)
                // Converts the displayed index back to an index in the full segment array; both
                // starting cases above become 2.
                holder.bind(deal, infoSegment + if (infoExpanded) 1 else 0, { url, external ->
                    if (external) {
                        openExternalLink(url)
                    } else
                        openWebPage(url, deal.deal.dealShortName)
                }, { _, item ->
                    when {
                        item.isVideo -> {
                            val id = item.secondaryLink
                            if (!id.isNullOrEmpty())
                                openExternalLink(id)
                        }
                        item.isOther -> {
                            val link = item.secondaryLink
                            if (!link.isNullOrEmpty())
                                openWebPage(link)
                        }
                        else -> openWebPage(item.link)
                    }

                }, { dealId ->
                    val fragment = DealPageFragment()
                    val bundle = Bundle()
                    val deal = JDeal(JDealDeal(dealId), null, null, "")
                    bundle.putParcelable("deal", deal)
                    fragment.arguments = bundle
                    this.dealFragment.pushFragment(fragment)
                })
            }
            is SegmentedControlViewHolder -> {
                // Switching between questions and reviews changes every row after position 4, so
                // the whole list is reloaded. The keyboard is hidden in case the ask row had
                // focus.
                holder.segmentedControl.setItems(context.resources.getStringArray(R.array.deal_rate_comment_segments), { selectedIndex ->
                    viewMode = selectedIndex
                    notifyDataSetChanged()
                    holder.itemView.hideKeyboard()
                }, viewMode)
            }
            is CommentViewHolder -> {
                // Load-more advances one page and inserts the rows it adds. On the very last
                // question it collapses back to page 1.
                holder.bind(questions[position - 6], isLastQuestionItem(position), isLastQuestion(position)) {
                    if (!isLastQuestion(position)) {
                        val left = questionsLeft(questionPage + 1)
                        if (left > 0) {
                            questionPage++
                            notifyItemRangeInserted(position + 1, questionsLeft(questionPage))
                        }

                    } else {
                        // Collapsing resets the page and the done flag so the load-more flags are
                        // worked out again during the reload.
                        notifyDataSetChanged()
                        questionPage = 1
                        questionsDone = false
                    }
                    return@bind true
                }
            }
            is ReviewViewHolder -> {
                val isLastReviewItem = isLastReviewItem(position)
                // A payload of false overrides the computed flag, so the row that used to end the
                // list loses its load-more control.
                holder.bind(reviews!!.opinions[position - 6], oldReview ?: isLastReviewItem, isLastReview(position), {
                    if (!isLastReview(position)) {
                        val left = reviewsLeft(reviewPage + 1)
                        if (left > 0) {
                            reviewPage++
                            notifyItemChanged(position, false)
                            notifyItemRangeInserted(position + 1, left)
                        }
                    } else {
                        notifyDataSetChanged()
                        reviewPage = 1
                        reviewsDone = false
                    }
                    return@bind true
                }, {
                    // Opens the deal the review belongs to, wrapped in a minimal `JDeal` like the
                    // related-deal case above.
                    val deal = reviews!!.opinions[position - 6].deal
                    val fragment = DealPageFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("deal", JDeal(deal, null, null, ""))
                    fragment.arguments = bundle
                    this.dealFragment.pushFragment(fragment)
                })
            }
            is AskViewHolder -> {
                holder.bind(this)
            }
            is ReviewViewHolder2 -> {
                holder.bind(this, dealDetail?.userRate?.rate)
            }
            is SectionViewHolder -> {
                // The third argument reverses the layout, so the horizontal list starts from the
                // end edge. A new layout manager and adapter are created on every bind.
                val lm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
                holder.recyclerView.layoutManager = lm
                val adapter = DealsAdapter(dealFragment, context, relatedDeals, dealFragment.activity as Activity, true, "deal-page", { index ->
                    dealFragment.openDealDetail(relatedDeals[index])
                })
                holder.recyclerView.adapter = adapter
            }
            is RecyclerViewHolder -> {
                val lm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
                holder.recyclerView?.layoutManager = lm
                val adapter = TagsAdapter(context)
                holder.recyclerView?.adapter = adapter
            }
        }
    }

    override fun getItemCount(): Int {
        // six header rows and two footer rows around the visible questions or reviews
        return 8 + if (viewMode == 0) questionCount(questionPage) else reviewCount(reviewPage)
    }

    /**
     * Opens the presenter's `torobLink` in a web fragment without the full-screen flag or a title.
     */
    private fun openDealLink() {
        val webViewFragment = WebViewFragment()
        val bundle = Bundle()
        bundle.putString("url", dealFragment.presenter.torobLink)
        webViewFragment.arguments = bundle
        dealFragment.pushFragment(webViewFragment, true)
    }

    /**
     * `FLAG_ACTIVITY_NO_HISTORY` keeps the launched activity out of the back stack. Nothing is
     * started while the fragment has no activity.
     */
    private fun openExternalLink(url: String) {
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        appIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        dealFragment.activity?.apply {
            startActivity(appIntent)
        }
    }

    /**
     * Returns true only for the last visible question, and only while a next page would add rows.
     * Once no next page would add anything, it marks the questions done and returns false from
     * then on.
     */
    private fun isLastQuestionItem(position: Int): Boolean {
        if (questionsDone)
            return false
        val left = questionsLeft(questionPage + 1)

        if (left > 0) {
            return (position - 6) == questionCount(questionPage) - 1
        } else {
            questionsDone = true
        }
        return false
    }

    private fun isLastReviewItem(position: Int): Boolean {
        if (reviewsDone) return false
        val left = reviewsLeft(reviewPage + 1)
        if (left > 0) {
            return (position - 6) == (reviewCount(reviewPage) - 1)
        } else {
            reviewsDone = true
        }
        return false
    }

    /**
     * True for the last question overall, whatever the page; its tap collapses the list instead of
     * loading more.
     */
    private fun isLastQuestion(position: Int): Boolean {
        return (position - 6) == questions.size - 1
    }

    private fun isLastReview(position: Int): Boolean {
        // With null reviews the size counts as 0, so no position matches.
        return (position - 6) == (reviews?.opinions?.size ?: 0) - 1
    }

    /**
     * Rebinds only the detail row at position 3 after its segment changes.
     */
    fun notifyInfoChanged() {
        notifyItemChanged(3)
    }

    fun onEmptyAction() {
    }

    /**
     * Returns whatever the presenter's like toggle reports, which `DealViewHolder2` receives
     * through the function reference.
     */
    fun toggleLike(): Boolean {
        return dealFragment.presenter.toggleLike()
    }

    /**
     * View type ids returned by `getItemViewType` and mapped to layouts in `onCreateViewHolder`;
     * `VIEW_TYPE_RECYCLER` and `VIEW_TYPE_EMPTY` both inflate the empty row.
     */
    companion object {
        const val VIEW_TYPE_IMAGE_SLIDER = 0
        const val VIEW_TYPE_DEAL_INFO = 1
        const val VIEW_TYPE_DEAL_INFO_2 = 2
        const val VIEW_TYPE_DEAL_BRIEF = 3
        const val VIEW_TYPE_DEAL_SEG = 4
        const val VIEW_TYPE_ASK = 5
        const val VIEW_TYPE_ASK_REVIEW = 6
        const val VIEW_TYPE_COMMENT = 7
        const val VIEW_TYPE_REVIEW = 8
        const val VIEW_TYPE_SECTION = 9
        const val VIEW_TYPE_RECYCLER = 10
        const val VIEW_TYPE_EMPTY_REVIEWS = 11
        const val VIEW_TYPE_AUTH = 12
        const val VIEW_TYPE_EMPTY = 13
    }
}
