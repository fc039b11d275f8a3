/*
 * Runs the wallet screen's network calls and keeps its gateway state: the list of gateways and the
 * one chosen for payment. Each request builds a FormEncoder from the fragment's context and routes
 * success or failure back to WalletFragment methods. GatewayAdapter and GatewayViewHolder read the
 * gateway list and selection directly.
 */
package app.wallet

import app.api2.requestCredit
import app.api2.requestCreditWithCode
import app.network2.FormEncoder
import app.payment.fetchBeforePayment
import app.payment.fetchGateways
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JGateway
import java.lang.ref.WeakReference

/**
 * Callbacks that update views check isViewReady() first, so late responses after the view is
 * destroyed are dropped.
 */
class WalletLogic(val viewRef: WeakReference<WalletFragment>) : BasePresenter() {
    /**
     * Set to the first gateway when gateways load and replaced by taps on a row; while it is null,
     * requestPayment uses the fallback alias.
     */
    var selectedGateway: JGateway? = null

    var gateways = ArrayList<JGateway>()

    fun selectGateway(gateway: JGateway) {
        selectedGateway = gateway
        viewRef.get()?.refreshGateways()
    }

    /**
     * Each request dereferences the fragment with !! and calls requireContext, so it must be
     * called while the fragment is attached; only the callbacks tolerate a cleared reference.
     */
    fun applyCoupon(couponCode: String) {

        FormEncoder(viewRef.get()!!.requireContext()).requestCreditWithCode(
            couponCode,
            success = {
                viewRef.get()?.takeIf { it.isViewReady() }?.showCreditResult(it.result.balance, it.message)
            }, failure = {
                viewRef.get()?.takeIf { it.isViewReady() }?.showMessage(it.message)
            })
    }

    fun loadCreditBalance() {
        FormEncoder(viewRef.get()!!.requireContext()).requestCredit(
            success = {
                viewRef.get()?.takeIf { it.isViewReady() }?.showBalance(it.result.userBalance)
            }, failure = {
                viewRef.get()?.takeIf { it.isViewReady() }?.showToast("دسترسی به شبکه موجود نیست")
            })
    }

    fun requestPayment(amountRial: String) {
        // Falls back to the default gateway when none is selected
        val gatewayAlias = selectedGateway?.alias ?: "saman"
        FormEncoder(viewRef.get()!!.requireContext()).fetchBeforePayment(
            null,
            null,
            null,
            gatewayAlias,
            "wallet",
            amountRial,
            null,
            success = { jResponse ->
                viewRef.get()?.takeIf { it.isViewReady() }?.openPaymentPage(jResponse.result.hash)
            },
            failure = { jResponse ->
                viewRef.get()?.takeIf { it.isViewReady() }?.showMessage(jResponse.message)
            }
        )
    }

    fun loadGateways() {
        FormEncoder(viewRef.get()?.requireContext()!!).fetchGateways(
            success = { gateWaysResponse ->
                gateways = ArrayList()
                gateways.addAll(gateWaysResponse.result.gateways)
                viewRef.get()?.takeIf { it.isViewReady() }?.showGateways()
                if (gateways.size > 0) {
                    // Each successful non-empty load replaces any earlier selection with the first
                    // gateway; an empty result leaves the previous selection in place.
                    selectedGateway = gateways[0]
                }
            },
            failure = {}
        )
    }

}
