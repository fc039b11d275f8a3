/*
 * Presenter for a deal page that keeps the page's state and sends each request through FormEncoder
 * calls that take a success and a failure callback. The deal must be assigned before any method
 * runs. loadDealDetail replaces the deal and company, recomputes the quantity fields and hands the
 * result to the DealInfoAdapter. It then starts loadReviews and, for non-product categories,
 * loadRelatedDeals. Callbacks store state first and touch the fragment only when isViewReady
 * holds, except that loadComments checks isDetached instead and loadTorobLink never touches the
 * view.
 */
package app.deal2

import android.widget.Toast
import app.api.addComment
import app.api.getComments
import app.api.getDealDetail
import app.api.getSuggestedNearDeal
import app.api.getTorobMinPrice
import app.api.toggleLike as toggleLikeRequest
import app.basket.BasketAdder
import app.common.UserPreferences
import app.deal.DealInfoAdapter
import app.network2.FormEncoder
import app.review.fetchReviews
import app.review.submitRating as submitRatingRequest
import app.ui.BasePresenter
import app.util.hideKeyboardFromActivity
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JComment
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JReviews
import java.lang.ref.WeakReference
import kotlin.math.max

class DealDetailPresenter(val viewRef: WeakReference<DealPageFragment>) : BasePresenter() {
    /**
     * Every method reads this, so it must be assigned before any call.
     */
    lateinit var deal: JDeal
    var reviews: JReviews? = null

    var comments = ArrayList<JComment>()
    /**
     * Set before the like request goes out and cleared in both of its callbacks, so toggleLike
     * refuses a second toggle while one is in flight.
     */
    var likePending = false
    var hasTorobLink: Boolean = false
    /**
     * The value "-" means no link. hasTorobLink only ever becomes true here, so a later empty or
     * failed load leaves it true.
     */
    var torobLink: String = "-"

    var deals = ArrayList<JDeal>()

    var selectedZentaRelGroupId: Int? = null

    // Quantity control
    var quantity = 1
    /**
     * Stays 0 when the deal has no maxQuantityLimit.
     */
    var maxQuantity = 0
    /**
     * Stays -1 until loadDealDetail succeeds.
     */
    var orderQuantity = -1

    //BasketAdder - Cart
    val cart = BasketAdder()

    fun submitComment(comment: String) {
        // The caller must keep the fragment reachable and attached, because the reference is
        // dereferenced with !! and requireContext before the request starts.
        FormEncoder(viewRef.get()!!.requireContext()).addComment(
            dealId = deal.deal.id,
            comment = comment,
            { response ->
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.activity?.let { hideKeyboardFromActivity(it) }
                    Toast.makeText(viewRef.get()?.requireContext(), response.message, Toast.LENGTH_SHORT).show()
                }
            },
            { error ->
                if (viewRef.get()?.isViewReady() == true) {
                    Toast.makeText(viewRef.get()?.requireContext(), error.message, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    fun submitRating(comment: String, rating: Double) {
        // A deal without a company cannot be rated, so this shows a toast and sends no request.
        if (deal.company == null) {
            Toast.makeText(viewRef.get()?.requireContext(), viewRef.get()!!.requireContext().getString(R.string.they_cant_rate), Toast.LENGTH_SHORT).show()
            return
        }
        FormEncoder(viewRef.get()!!.requireContext()).submitRatingRequest(
            rate = rating,
            opinion = comment,
            dealId = deal.deal.id,
            companyId = deal.company!!.id,
            { response ->
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.activity?.let { hideKeyboardFromActivity(it) }
                    // A non-empty comment that is not the literal text "null" opens the review
                    // dialog with the server result. A bare rating only shows the server message.
                    if (comment.isNotEmpty() && comment != "null") {
                        viewRef.get()?.showReviewDialog(response.result, rating)
                    } else {
                        Toast.makeText(viewRef.get()?.requireContext(), response.message, Toast.LENGTH_SHORT).show()
                    }
                }
            },
            { error ->
                if (viewRef.get()?.isViewReady() == true) {
                    Toast.makeText(viewRef.get()?.requireContext(), error.message, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Loads the deal detail from API
     * This method should be called when we have a valid WeakReference to the view
     */
    fun loadDealDetail() {
        // Returns without a request when the view is not ready, so nothing on the page changes.
        if (viewRef.get()?.isViewReady() != true) return

        FormEncoder(viewRef.get()!!.requireContext()).getDealDetail(
            dealId = deal.deal.id,
            { response ->
                if (response.result.deal != null && response.result.company != null) {
                    deal.deal = response.result.deal!!
                    deal.company = response.result.company!!

                    // Update quantity controls
                    quantity = response.result.boughtByUser ?: 0
                    // With minQuantityLimit 3 and 1 bought, orderQuantity is 2. With 5 bought,
                    // max(-2, 1) gives 1, so at least one unit is always ordered.
                    orderQuantity = max(deal.deal.minQuantityLimit - quantity, 1)
                    maxQuantity = deal.deal.maxQuantityLimit ?: 0

                    // The state above is kept even when the view is gone. Only the adapter and UI
                    // updates wait for readiness.
                    if (viewRef.get()?.isViewReady() == true) {
                        // Update detail in adapter
                        (viewRef.get()?.getRecyclerView()?.adapter as? DealInfoAdapter)?.dealDetail = response.result
                        (viewRef.get()?.getRecyclerView()?.adapter as? DealInfoAdapter)?.notifyDataSetChanged()
                        viewRef.get()?.getRecyclerView()?.let { removeProgressView(it) }
                        // Runs after the company was replaced, so reviews are fetched for the
                        // fresh company id.
                        loadReviews()

                        // The deal was checked for null above, so the !! here holds. Related deals
                        // load only for categories other than CAT_ID_PRODUCT.
                        if (response.result.deal?.categoryId!! != JCat.CAT_ID_PRODUCT) loadRelatedDeals()

                        // Refresh the deal view
                        viewRef.get()?.refreshDealView()
                    }
                } else {
                    if (viewRef.get()?.isViewReady() == true) {
                        viewRef.get()?.showErrorDialog(response)
                    }
                }
            },
            { error ->
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.showErrorDialog(error)
                }
            }
        )
    }

    /**
     * Toggle like status for the current business
     * @return true if the like action was initiated successfully
     */
    fun toggleLike(): Boolean {
        // Returns false while a previous like request is pending.
        if (likePending) return false

        val dealInfoAdapter = viewRef.get()?.getRecyclerView()?.adapter as? DealInfoAdapter
        val dealDetail = dealInfoAdapter?.dealDetail

        // Needs a context, a company and an adapter that already holds a detail, since the like
        // flag lives on that detail.
        if (viewRef.get()?.context == null || deal.company == null || dealDetail == null) return false

        // Check if user is logged in
        if (!UserPreferences(viewRef.get()!!.requireContext()).getIsLoggedIn()) {
            // A guest with a stored email whose second value is false sees the complete-info
            // dialog. Any other guest, including one with no stored pair, sees the login prompt. A
            // non-guest sees the favourite login dialog.
            if (UserPreferences(viewRef.get()!!.requireContext()).getIsGuest()) {
                val emailAndSigned = UserPreferences(viewRef.get()!!.requireContext()).getGuestEmailAndSigned()
                if (emailAndSigned != null && !emailAndSigned.second) {
                    viewRef.get()?.showCompleteInfoDialog()
                } else {
                    viewRef.get()?.showLoginPrompt()
                }
            } else viewRef.get()?.showFavLoginDialog()
            // Every login branch returns false without changing the like state.
            return false
        }
        
        // Toggle like status
        dealDetail.isLiked = !dealDetail.isLiked

        // Updates the count before the server answers. A missing count counts as 0 on like (giving
        // 1) and as 1 on unlike (giving 0).
        if (dealDetail.isLiked) {
            deal.company!!.likeCount = (deal.company!!.likeCount ?: 0) + 1
        } else {
            deal.company!!.likeCount = (deal.company!!.likeCount ?: 1) - 1
        }

        likePending = true

        // isUnLike comes from the already flipped flag, so a deal that is now liked sends isUnLike
        // false.
        FormEncoder(viewRef.get()!!.requireContext()).toggleLikeRequest(
            companyId = deal.company!!.id,
            isUnLike = !dealDetail.isLiked,
            { _ ->
                likePending = false
            },
            { _ ->
                // Revert UI on error
                dealDetail.isLiked = !dealDetail.isLiked

                // The count was set in the update before the request, so !! holds here. This flips
                // the flag back and undoes the count change, then refreshes the view. Success only
                // clears the pending flag.
                if (dealDetail.isLiked) {
                    deal.company!!.likeCount = deal.company!!.likeCount!! + 1
                } else {
                    deal.company!!.likeCount = deal.company!!.likeCount!! - 1
                }
                likePending = false

                // Refresh the view
                viewRef.get()?.refreshDealView()
            }
        )

        // True means the request was sent, not that the server accepted it.
        return true
    }

    /**
     * Load related deals for the current deal
     */
    fun loadRelatedDeals() {
        if (viewRef.get()?.isViewReady() != true) return

        FormEncoder(viewRef.get()!!.requireContext()).getSuggestedNearDeal(
            dealId = deal.deal.id,
            { response ->
                if(response.result.size >= 4) {
                    // Results are added only when there are at least four. Fewer leaves the list
                    // as it was, and the list is appended to, not cleared.
                    deals.addAll(response.result)
                    if (viewRef.get()?.isViewReady() == true) {
                        viewRef.get()?.refreshDealView()
                    }
                }
            },
            {
                // Errors are ignored
            }
        )
    }

    /**
     * Load Torob link
     */
    fun loadTorobLink() {
        // This request takes the deal id as a string.
        FormEncoder(viewRef.get()!!.requireContext()).getTorobMinPrice(deal.deal.id.toString(),
            { response ->
                val torobLink = response.result.torobLink
                // A null, empty or literal "null" link is stored as "-".
                if ( torobLink.isNullOrEmpty() || torobLink == "null" ) {
                    this.torobLink = "-"
                } else {
                    hasTorobLink = true
                    this.torobLink = torobLink
                }
            },
            {
                // A failure resets the link text but leaves hasTorobLink unchanged.
                this.torobLink = "-"
            }
        )
    }

    /**
     * Load comments for the deals
     */
    fun loadComments() {
        FormEncoder(viewRef.get()!!.requireContext()).getComments(deal.deal.id,
            { response ->
                comments.clear()
                // Clearing first replaces the list instead of adding to it on each reload.
                comments.addAll(response.result)

                // Only refresh the view if the fragment is attached
                if (viewRef.get()?.isDetached == false) {
                    // Gated on isDetached rather than isViewReady, unlike the other loaders.
                    viewRef.get()?.refreshDealView()
                }
            },
            {
                // Errors are ignored
            }
        )
    }

    /**
     * Load reviews for the current company
     */
    fun loadReviews() {
        // Without a company, the request is sent with company id 0. The result is stored even if
        // the view is gone, but reaches the adapter only when the view is ready.
        FormEncoder(viewRef.get()!!.requireContext()).fetchReviews(
            companyId = deal.company?.id ?: 0,
            success = { response ->
                reviews = response.result
                // Update adapter with review data
                if (viewRef.get()?.isViewReady() == true) {
                    (viewRef.get()?.getRecyclerView()?.adapter as? DealInfoAdapter)?.reviews = reviews
                    // Refresh the view to show reviews data
                    viewRef.get()?.refreshDealView()
                }
            },
            failure = { _ ->
                // Errors are ignored
            }
        )
    }
}
