package app.review2

import app.network2.FormEncoder
import app.review.submitRating
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResRateReview
import java.lang.ref.WeakReference

class ReviewPresenter(val view: WeakReference<RateReviewFragment>) : BasePresenter() {
    private var rating: Double = 0.0

    fun getRating() = rating

    fun setRating(value: Double) {
        rating = value
    }

    /**
     * A text that is non-empty and not the literal text "null" shows the discount code on
     * success. Otherwise the server message is shown and dismissOnSuccess is passed on as the
     * dismiss flag.
     */
    fun submitRating(dealId: Int, companyId: Int, text: String, rating: Double, dismissOnSuccess: Boolean = false) {
        // Throws if the fragment has already been released from the weak reference.
        val fe = FormEncoder(view.get()!!.requireContext())
        fe.submitRating(rating, text, dealId, companyId, { response ->
            if (text.isNotEmpty() && text != "null") {
                if (view.get()?.isViewReady() == true) {
                    view.get()?.setDiscountCode(response.result)
                }
            } else {
                if (view.get()?.isViewReady() == true) {
                    view.get()?.showMessageOnSuccess(response.message, dismissOnSuccess)
                }
            }
        }, { response ->
            if (view.get()?.isViewReady() == true) {
                view.get()?.showToastMessage(response.message)
            }
        })
    }
}
