/*
 * Loads and holds the checkout state for a basket screen that it keeps only as a weak reference.
 * loadBasket reads the basket from the local AppStore when no user token is stored, and otherwise
 * fetches it from the server through FormEncoder. loadAddresses clears the current selection, then
 * fetches one page of addresses. Every callback first checks that the view still exists and is
 * ready, because the fragment may be gone by the time a response arrives.
 */
package app.basket

import app.address3.AddressListRequest.fetchAddresses
import app.basket.api.getBasket
import app.common.AppStore
import app.common.EventPoster
import app.common.UserPreferences
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JAddress
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JGiftTo
import java.lang.ref.WeakReference

class CheckoutPresenter(
    val view: WeakReference<BasketFragment>
) : BasePresenter() {

    /**
     * Stays null until loadBasket sets it, either from the local store or from the server result.
     */
    var basket: JBasket? = null
    /**
     * Replaced as a whole only when a fetched page has entries, so an empty page leaves any
     * earlier list in place.
     */
    var addresses: ArrayList<JAddress>? = null
    var gift: JGiftTo? = null
    /**
     * Reset by every loadAddresses call through selectAddress(null).
     */
    var address: JAddress? = null
    var isSignedIn: Boolean = false



    fun loadBasket() {
        val userToken =
            UserPreferences(view.get()!!.requireContext()).getUserToken()
        // A null or empty token is treated as a guest, so the basket is read at once from AppStore
        // with no network call.
        if (userToken == null || userToken.isEmpty()) {
            basket = AppStore.fromContext(view.get()!!.requireContext()).basket
            if (view.get() != null && view.get()!!.isViewReady()) {
                view.get()!!.updateBasketView()
            }
        } else {
            FormEncoder(view.get()!!.requireContext()).getBasket({
                basket = it.result
                // The event is posted before the view check, so listeners hear of the new basket
                // even when this screen is gone.
                EventPoster.sendBasketUpdated()
                if (view.get() != null && view.get()!!.isViewReady()) {
                    view.get()!!.updateBasketView()
                }
            }, {
                if (view.get() != null && view.get()!!.isViewReady()) {
                    // A fixed fallback text is shown when the server message is empty.
                    view.get()!!.showMessage(if (it.message == "") "خطای سرور" else it.message)
                }
            })
        }
    }

    fun loadAddresses(page: Int = 0) {
        // Clearing first means no address from before the reload stays selected while the new page
        // loads.
        selectAddress(null)
        val context = view.get()!!.requireContext()
        FormEncoder(context).also { fe ->
            fe.fetchAddresses(page,
                success = {
                    if (!it.result.addresses.isEmpty()) {
                        addresses = ArrayList(it.result.addresses)
                        if (view.get() != null && view.get()?.isViewReady()!!) {
                            view.get()!!.resetAdapter()
                        }
                    } else if (view.get() != null && view.get()?.isViewReady()!!) {
                        // An empty page switches the continue control instead of touching the
                        // list.
                        view.get()!!.showContinueProcessing()
                    }
                },
                failure = {
                    view.get()?.showMessage(if(it.message == "") "خطا سرور !" else it.message)
                })
        }
    }

    fun selectAddress(address: JAddress?) {
        // The view is updated even when the address is null, which is how a reload clears the
        // selection state.
        view.get()?.showContinueDefault()
        this.address = address
    }
}
