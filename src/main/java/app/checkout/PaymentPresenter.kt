/*
 * Holds the checkout state (address, gift recipient, gift code, chosen gateway, credit flag,
 * basket and gateway list) and starts the network calls for it through FormEncoder, sending each
 * result back to a CheckoutFragment held by a weak reference. loadBasket has to succeed before
 * submitPayment, because submitPayment reads the basket id for tracking. loadGateways picks the
 * first gateway as the default, which submitPayment needs. Each action reads the fragment with
 * viewRef.get()!! and requireContext, so it throws if the fragment is gone or detached. The
 * callbacks only use safe calls and do nothing when the fragment is missing.
 */
package app.checkout

import analytics.EventTracker
import app.api2.fetchUserCredit
import app.basket.api.getBasket
import app.common.EventPoster
import app.common.UserPreferences
import app.network2.FormEncoder
import app.payment.fetchBeforePayment
import app.payment.buyWithWallet
import app.payment.fetchGateways
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JAddress
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JGateway
import com.DalvaDex.Obranor.models.JGiftTo
import com.DalvaDex.Obranor.models.responses.JResGiftCode
import java.lang.ref.WeakReference

class PaymentPresenter(
    private val viewRef: WeakReference<CheckoutFragment>
):BasePresenter() {
    private var address: JAddress? = null
    private var giftTo: JGiftTo? = null
    private var userBalance: Long = 0
    private var gateway: JGateway? = null
    private var giftCode: JResGiftCode? = null
    private var useCredit = false
    private var selectedIndex: Int = 0
    private var payableAmount: Long = 0
    var totalAmount: Int = 0
    /**
     * Only set by setBasket, after loadBasket succeeds. Until then getBasket throws, and so does
     * submitPayment, which reads the basket id.
     */
    private lateinit var basket: JBasket
    private var gateways: ArrayList<JGateway> = arrayListOf()

    fun loadBasket() {

        val context = viewRef.get()!!.requireContext()
        val userToken = UserPreferences(context).getUserToken()
        // Without a stored token no request is made, and setup is not called from here.
        if (!userToken.isNullOrEmpty()) {
            FormEncoder(context).getBasket({ res ->

                setBasket(res.result)
                EventPoster.sendBasketUpdated()
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.setup()
                }
            }, {

                // Setup also runs on failure, so the screen is built even though basket stays
                // unset and getBasket would throw.
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.setup()
                }

            }, false)
        }
    }

    fun selectGateway(gateway: JGateway) {
        this.gateway = gateway
        // Unlike setGateway, this also redraws the list, passing false where loadGateways passes
        // true.
        viewRef.get()?.refreshList(false)
    }

    fun submitPayment() {
        val context = viewRef.get()!!.requireContext()

        // gateway!! throws when no gateway has been chosen. loadGateways avoids this by choosing
        // the first one whenever the list is non-empty.
        FormEncoder(context).fetchBeforePayment(
            useCredit,
            address?.id,
            giftCode?.code,
            gateway!!.alias ,
            null,
            null,
            giftTo,
            { res ->
                viewRef.get()?.openPaymentGateway(res.result)
            }, { error ->
                viewRef.get()?.showToast(error.message)
            }
        )

        // Tracking starts right after the request is sent and does not wait for its result, so a
        // submit is recorded even if that request fails.
        EventTracker(viewRef.get()!!.requireContext()).trackPaymentSubmit(
            gateway!!.alias,
            giftCode?.code.isNullOrBlank().not(),
            useCredit,
            getBasket().basket.id
        )
    }

    fun payWithWallet() {

        val context = viewRef.get()!!.requireContext()
        // No gateway is needed here. Results reach the view only while it reports itself ready.
        FormEncoder(context).buyWithWallet(
            giftCode?.code,
            address?.id,
            giftTo,
            { res ->
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.navigateToBuySuccess()
                }
            }, { error ->
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.showToast(error.message)
                }
            }
        )


    }

    fun loadGateways() {
        val context = viewRef.get()!!.requireContext()
        FormEncoder(context).fetchGateways(
            { res ->
                setGateways(arrayListOf())
                getGateways().addAll(res.result.gateways)
                viewRef.get()?.refreshList(true)
                // An empty result leaves the previous selection as it was. Otherwise the first
                // gateway becomes the default, set after the list was refreshed.
                if (getGateways().size > 0) {
                    setGateway(getGateways()[0])
                }
            }, { error ->
                viewRef.get()?.showToast(error.message)
            })
    }

    fun loadUserCredit() {
        val context = viewRef.get()!!.requireContext()

        // The failure callback is empty, so the balance keeps its last value, which is 0 before
        // any success.
        fetchUserCredit(
            FormEncoder(context),
            { res ->
                setUserBalance(res.result.userBalanceToman)
                viewRef.get()?.updateWalletBalance()
            }, {

            })

    }


    fun getViewRef(): WeakReference<CheckoutFragment> {
        return viewRef
    }

    fun getAddress(): JAddress? {
        return address
    }

    fun getBasket(): JBasket {
        return basket
    }

    fun getGiftCode(): JResGiftCode? {
        return giftCode
    }

    fun getGateways(): ArrayList<JGateway> {
        return gateways
    }

    fun getGiftTo(): JGiftTo? {
        return giftTo
    }

    fun getGateway(): JGateway? {
        return gateway
    }

    fun getPayableAmount(): Long {
        return payableAmount
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun isUseCredit(): Boolean {
        return useCredit
    }

    fun getUserBalance(): Long {
        return userBalance
    }


    fun setAddress(address: JAddress?) {
        this.address = address
    }

    fun setBasket(basket: JBasket) {
        this.basket = basket
    }

    fun setGiftCode(giftCode: JResGiftCode?) {
        this.giftCode = giftCode
    }

    fun setGateways(gateways: ArrayList<JGateway>) {
        this.gateways = gateways
    }

    fun setGiftTo(giftTo: JGiftTo?) {
        this.giftTo = giftTo
    }

    fun setGateway(gateway: JGateway?) {
        this.gateway = gateway
    }

    fun setPayableAmount(payableAmount: Long) {
        this.payableAmount = payableAmount
    }

    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        // This is the only setter that also updates the view, by refreshing the total price.
        viewRef.get()?.refreshTotalPrice()

    }

    fun setUseCredit(useCredit: Boolean) {
        this.useCredit = useCredit
    }

    fun setUserBalance(userBalance: Long) {
        this.userBalance = userBalance
    }
}
