/*
 * Presenter for a merchant screen that loads the merchant and its reviews, toggles a like and
 * submits a rating through FormEncoder request callbacks. It holds the fragment only through a
 * WeakReference, and every callback re-reads it and acts only if the fragment is still there and
 * isViewReady() is true. Results go into the shared fields merchant and reviews, which the
 * fragment reads when asked to refresh. merchantId must be set before any request is sent, and
 * toggleLike does nothing until loadMerchant has stored a merchant.
 */
package app.merchant

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import analytics.EventTracker
import app.api.getCompany
import app.api.toggleLike
import app.common.UserPreferences
import app.network2.FormEncoder
import app.review.fetchReviews
import app.review.submitRating
import app.ui.BasePresenter
import app.util.hideKeyboardFromActivity
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JReviews
import com.DalvaDex.Obranor.models.responses.JResMerchant
import java.lang.ref.WeakReference

class MerchantPresenter(
    val view: WeakReference<MerchantFragment>
) : BasePresenter() {

    var merchant: JResMerchant? = null
    var reviews: JReviews? = null
    var reviewsLoaded: Boolean = false
    /**
     * Stays -1 until a caller assigns the real id; every request sends whatever value is here.
     */
    var merchantId: Int = -1
    /**
     * Set only in loadMerchant's success path when the view is ready; toggleLike updates
     * merchant.isLikedByUser, not this field.
     */
    var liked: Boolean = false

    fun toggleLike() {
        val fragment = view.get() ?: return
        if (fragment.context == null || merchant == null) return
        // A user who is not logged in gets a prompt and no toggle: a guest whose stored pair has
        // false as its signed flag sees the completion dialog, other guests see the alert, and
        // non-guests see the login dialog.
        if (!UserPreferences(fragment.requireContext()).getIsLoggedIn()) {
            if (UserPreferences(fragment.requireContext()).getIsGuest()) {
                val emailAndSigned = UserPreferences(fragment.requireContext()).getGuestEmailAndSigned()
                if (emailAndSigned != null && emailAndSigned.second == false) {
                    fragment.showLoginCompleteDialog()
                } else {
                    fragment.showFavoriteLoginAlert()
                }
            } else {
                fragment.showFavoriteLoginDialog()
            }
            return
        }

        val companyModel = merchant!!
        // Optimistic update: the flag and count change before the request so the UI reflects the
        // tap at once, e.g. not liked with 5 likes becomes liked with 6.
        companyModel.isLikedByUser = !companyModel.isLikedByUser!!

        if (companyModel.isLikedByUser!!) {
            companyModel.companyLikeCount = companyModel.companyLikeCount + 1
        } else {
            companyModel.companyLikeCount = companyModel.companyLikeCount - 1
        }

        val current = view.get()
        if (current != null && current.isViewReady()) {
            current.updateLikeState()
        }

        // The flag sent is the negation of the new value, so it carries the state from before the
        // tap.
        FormEncoder(view.get()!!.requireContext()).toggleLike(
            companyModel.company?.id!!, !companyModel.isLikedByUser!!,
            { },
            {
                // Revert the optimistic toggle when the request fails
                if (merchant != null) {
                    merchant?.isLikedByUser = !merchant?.isLikedByUser!!
                }
                // The failure path undoes the optimistic change: liked with 6 flips back to not
                // liked and drops to 5. The elvis fallbacks only matter if merchant became null.
                if (merchant?.isLikedByUser!!) {
                    merchant?.companyLikeCount = (merchant?.companyLikeCount ?: 0) + 1
                } else {
                    merchant?.companyLikeCount = (merchant?.companyLikeCount ?: 1) - 1
                }
                val current = view.get() ?: return@toggleLike
                if (current.isViewReady()) {
                    current.updateLikeState()
                }
            },
        )
    }

    fun loadReviews() {
        FormEncoder(view.get()!!.requireContext()).fetchReviews(merchantId,
            { response ->
                reviews = response.result
                // Set even when response.result is null, marking that the fetch finished rather
                // than that reviews exist.
                reviewsLoaded = true
                val current = view.get() ?: return@fetchReviews
                if (current.isViewReady()) {
                    current.refreshReviews()
                }
            },
            { response ->
                val current = view.get() ?: return@fetchReviews
                if (current.isViewReady()) {
                    current.showError(response)
                }
            },
        )
    }

    fun loadMerchant() {
        FormEncoder(view.get()!!.requireContext()).getCompany(merchantId,
            { response ->
                merchant = response.result
                val current = view.get() ?: return@getCompany
                if (current.isViewReady()) {
                    current.bindMerchantHeader()
                    current.refreshReviews()
                    current.updateLikeState()
                    // Uses !!, so a success response without a result or like flag throws here.
                    liked = response.result!!.isLikedByUser!!

                    // Removes the loading indicator from the bottom list once the header data is
                    // bound.
                    val vwBottom: RecyclerView? = current.view?.findViewById(R.id.vwBottom)
                    vwBottom?.let { removeProgressView(it) }

                    // The page-view event is sent only when the view was ready, so a response that
                    // arrives after the fragment is gone is not tracked.
                    EventTracker(view.get()!!.requireContext()).trackVendorPageView(merchantId, merchant?.company?.name, merchant?.company?.zone?.name, merchant?.company?.ratingAvg, merchant?.activeDeals?.size)
                }
            },
            { response ->
                val current = view.get() ?: return@getCompany
                if (current.isViewReady()) {
                    current.showError(response)
                }
            },
        )
    }

    fun submitReview(id: Int, review: String, rating: Double) {
        // Navigates back once the request has succeeded, so the callbacks still find the view.
        FormEncoder(view.get()!!.requireContext()).submitRating(rating, review, id, merchantId,
            { response ->
                val current = view.get() ?: return@submitRating
                if (current.isViewReady()) {
                    current.dismissProgressDialog()
                    current.getActivity()?.let { hideKeyboardFromActivity(it) }
                    // The literal text "null" is treated like an empty review: the user then gets
                    // only a toast with the server message instead of the review dialog.
                    if (review.isNotEmpty() && review != "null") {
                        current.showRateReview(response.result, rating)
                    } else {
                        Toast.makeText(current.requireContext(), response.message, Toast.LENGTH_SHORT).show()
                    }
                    current.goBack()
                }
            },
            { response ->
                val current = view.get() ?: return@submitRating
                // On failure the progress dialog is dismissed and the message shown, but goBack is
                // not called, so the screen stays open.
                if (current.isViewReady()) {
                    current.dismissProgressDialog()
                    Toast.makeText(current.requireContext(), response.message, Toast.LENGTH_SHORT).show()
                }
            },
        )
    }
}
