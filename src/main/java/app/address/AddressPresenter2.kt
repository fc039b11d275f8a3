/*
 * Loads and deletes JAddress records through FormEncoder requests and reports each outcome back to
 * AddressFragment2. Callbacks reach the fragment only while the weak reference still holds it and
 * isViewReady returns true, so results arriving after the screen is gone are dropped, though
 * addresses is still updated.
 */
package app.address

import app.address3.AddressDelete.deleteAddress
import app.address3.AddressListRequest.fetchAddresses
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JAddress
import java.lang.ref.WeakReference

class AddressPresenter2(val view: WeakReference<AddressFragment2>) : BasePresenter() {
    val addresses: ArrayList<JAddress> = ArrayList()
    private var refreshing = false

     /**
      * When refreshing is set, no request is made and only the swipe spinner is stopped. On
      * success the whole list is replaced, not appended.
      */
     fun fetchAddresses() {
        if(refreshing){
            view.get()?.view?.findViewById<MySwipeRefreshLayout>(R.id.addressSwipeRefresh)?.isRefreshing = false
            return
        }
        FormEncoder(view.get()!!.requireContext()).fetchAddresses(
            0,
            success = {
                addresses.clear()
                addresses.addAll(it.result.addresses)
                view.get()?.takeIf { view -> view.isViewReady() }?.showAddresses(it.result.addresses)
            },
            failure = {
                view.get()?.takeIf { view -> view.isViewReady() }?.showError(it)
            }
        )
    }

     /**
      * position is the adapter row; it is removed from addresses only after the server succeeds.
      */
     fun deleteAddress(addressId: Int, position: Int) {
        FormEncoder(view.get()!!.requireContext()).deleteAddress(
            id = addressId,
            success = {
                addresses.removeAt(position)
                view.get()?.takeIf { view -> view.isViewReady() }?.onAddressRemoved(position)
            },
            failure = {
                view.get()?.takeIf { view -> view.isViewReady() }?.showMessage(it.message)
            }
        )
    }
}
