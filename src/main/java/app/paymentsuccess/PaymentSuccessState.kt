/*
 * Runs the two network requests behind the guest success screen and keeps their results along with
 * a loaded flag for each. It forwards success data or error messages to the fragment only while
 * the fragment's view is ready.
 */
package app.paymentsuccess

import app.api.getSuggestedDeals
import app.network2.FormEncoder
import app.payment.fetchPaymentSuccess
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JPaymentSuccessDeal
import java.lang.ref.WeakReference

/**
 * This class is used to Hold [GuestPaymentSuccessFragment] state and it divides logic code from UI elements.
 */
class PaymentSuccessState(val viewRef: WeakReference<GuestPaymentSuccessFragment>) {

    /**
     * The fragment reads both flags to decide when to remove its progress view.
     */
    var paymentLoaded = false
    var suggestedLoaded = false
    var deals = ArrayList<JDeal>()
    var paymentDeals = ArrayList<JPaymentSuccessDeal>()
    var basketId = ""

    fun loadPaymentSuccess() {
        // The !! throws if the fragment has been collected or is detached, since its context is
        // then null.
        val formEncoder = FormEncoder(viewRef.get()?.context!!)
        formEncoder.fetchPaymentSuccess({
                paymentLoaded = true
                paymentDeals = it.result.dealUsers
                basketId = it.result.basketId.toString()
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.showPaymentSuccess(it.result)
                }
            }, {
                if (viewRef.get()?.isViewReady() == true)
                    viewRef.get()?.showToast(it.message)
            })
    }

    fun loadSuggestedDeals() {
        val formEncoder = FormEncoder(viewRef.get()?.context!!)
        // On success, deals is replaced with a new list rather than the old list being filled.
        formEncoder.getSuggestedDeals({
            suggestedLoaded = true
            deals = it.result.suggestedDeals
            if (viewRef.get()?.isViewReady() == true) {
                viewRef.get()?.showSuggestedDeals()
            }

        }, {
            if (viewRef.get()?.isViewReady() == true)
                viewRef.get()?.showToast(it.message)
        })
    }
}
