/*
 * Loads payment-success details and suggested deals for SuccessPaymentFragment through FormEncoder
 * requests. Results go back through a WeakReference, and each callback checks isViewReady first.
 * Suggested deals are stored in `deals`, which the fragment reads when showSuggestedDeals is
 * called.
 */
package app.paymentsuccess

import app.api.getSuggestedDeals
import app.network2.FormEncoder
import app.payment.fetchPaymentSuccess
import com.DalvaDex.Obranor.models.JDeal
import java.lang.ref.WeakReference

class SuccessDealsHolder(val viewRef: WeakReference<SuccessPaymentFragment>) {
    var deals = ArrayList<JDeal>()

    fun loadPaymentSuccess() {

        // The `!!` throws a NullPointerException if the fragment has been collected or has no
        // context, so this must be called while it is attached.
        FormEncoder(viewRef.get()?.context!!).fetchPaymentSuccess({ response ->
            viewRef.get()?.run {
                if (isViewReady())
                    showPaymentSuccess(response.result)
            }
        }, { response ->
            viewRef.get()?.run {
                if (isViewReady())
                    showToast(response.message)
            }
        })
    }

    /**
     * فراخوانی API برای دریافت دیل های پیشنهادی و نمایش آنها
     */
    fun loadSuggestedDeals() {
        FormEncoder(viewRef.get()?.context!!).getSuggestedDeals({
            // The list is replaced whole before the view check, so it updates even when the screen
            // cannot show it.
            deals = it.result.suggestedDeals
            viewRef.get()?.run {
                if (isViewReady())
                    showSuggestedDeals()
            }
        }, {
            // On failure the response message is shown as a toast, and `deals` keeps its previous
            // contents.
            viewRef.get()?.run {
                if (isViewReady())
                    showToast(it.message)
            }

        })
    }

}
