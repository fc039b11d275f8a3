package app.review2

import app.network2.FormEncoder
import app.review.submitRating
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResRateReview
import java.lang.ref.WeakReference

class ReviewPresenter(val view: WeakReference<RateReviewFragment>) : BasePresenter() {
    var rating: Double = 0.0

    /**
     * A message that is non-empty and not the literal text "null" shows the discount code on
     * success. Otherwise the server message is shown and dismiss is passed on.
     */
    fun submitRating(dealId: Int, userDealId: Int, message: String, score: Double, dismiss: Boolean = false) {
        // Throws if the fragment has already been released from the weak reference.
        val fe = FormEncoder(view.get()!!.requireContext())
        fe.submitRating(score, message, dealId, userDealId, { response ->
            if (message.isNotEmpty() && message != "null") {
                if (view.get()?.isViewReady() == true) {
                    view.get()?.showDiscountCode(response.result)
                }
            } else {
                if (view.get()?.isViewReady() == true) {
                    view.get()?.showMessageAndDismiss(response.message, dismiss)
                }
            }
        }, { response ->
            if (view.get()?.isViewReady() == true) {
                view.get()?.showToast(response.message)
            }
        })
    }
}
