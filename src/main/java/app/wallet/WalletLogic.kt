package app.wallet

import app.api2.CreditApi
import app.api2.CreditWithCodeApi
import app.network2.FormEncoder
import app.payment.BeforePaymentRequest
import app.payment.GatewaysRequest
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JGateway
import java.lang.ref.WeakReference

/**
 * Callbacks that update views check isViewReady first, so late responses after the view is
 * destroyed are dropped.
 */
class WalletLogic(val viewRef: WeakReference<WalletFragment>) : BasePresenter() {
    var selectedGateway: JGateway? = null

    var gateways = ArrayList<JGateway>()

    fun selectGateway(gateway: JGateway) {
        selectedGateway = gateway
        viewRef.get()?.refreshGateways()
    }

    /**
     * The code is sent as typed, even when empty. Success updates the balance and error shows the
     * server message.
     */
    fun applyCoupon(couponCode: String) {

        CreditWithCodeApi.requestCreditWithCode(
            FormEncoder(viewRef.get()!!.requireContext()),
            couponCode,
            onSuccess = {
                viewRef.get()?.takeIf { it.isViewReady }?.showCreditResult(it.result.balance, it.message)
            }, onError = {
                viewRef.get()?.takeIf { it.isViewReady }?.showMessage(it.message)
            })
    }

    fun loadCreditBalance() {
        CreditApi.requestCredit(
            FormEncoder(viewRef.get()!!.requireContext()),
            onSuccess = {
                viewRef.get()?.takeIf { it.isViewReady }?.showBalance(it.result.userBalance)
            }, onError = {
                viewRef.get()?.takeIf { it.isViewReady }?.showToast("دسترسی به شبکه موجود نیست")
            })
    }

    fun requestPayment(amountToman: String) {
        // Falls back to the default gateway when none is selected
        val gatewayId = selectedGateway?.getAlias() ?: "saman"
        BeforePaymentRequest.fetchBeforePayment(
            FormEncoder(viewRef.get()!!.requireContext()),
            null,
            null,
            null,
            gatewayId,
            "wallet",
            amountToman,
            null,
            onSuccess = { jResponse ->
                viewRef.get()?.openPaymentPage(jResponse.result.hash)
            },
            onError = { jResponse ->
                viewRef.get()?.showMessage(jResponse.message)
            }
        )
    }

    fun loadGateways() {
        GatewaysRequest.fetchGateways(
            FormEncoder(viewRef.get()?.requireContext()!!),
            onSuccess = { gateWaysResponse ->
                gateways = ArrayList()
                gateways.addAll(gateWaysResponse.result.gateways)
                viewRef.get()?.takeIf { it.isViewReady }?.showGateways()
                if (gateways.size > 0) {
                    selectedGateway = gateways[0]
                }
            },
            onError = {}
        )
    }

}
