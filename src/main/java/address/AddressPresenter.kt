/*
 * Sends an address form to the server, either as a new address or as an edit of an existing one,
 * and reports the result back to the form fragment. Both submit methods take the fragment's
 * Context through the weak reference and pass the fields to the createAddress or editAddress
 * extension on FormEncoder. On success they call dismissForm, and on failure they call
 * showErrorMessage with the error's message. Because the fragment is held weakly, a callback that
 * arrives after it is gone does nothing.
 */
package address

import android.content.Context
import app.address3.AddressCreate.createAddress
import app.address3.AddressEdit.editAddress
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JState
import java.lang.ref.WeakReference

class AddressPresenter(val view: WeakReference<AddressFormFragment>) : BasePresenter() {
    var selectedId = -1
    val cities = ArrayList<JCity>()
    val states = ArrayList<JState>()

    fun submitAddress(
        state: Int,
        city: Int,
        mobile: String,
        address: String,
        national_code: String,
        zip_code: String
    ) {
        // This throws NullPointerException if the fragment has been collected or has no context,
        // so submit only while the fragment is attached.
        val context: Context = view.get()!!.context!!
        FormEncoder(context).createAddress(
            stateId = state,
            cityId = city,
            mobile = mobile,
            address = address,
            nationalCode = national_code,
            zipCode = zip_code,
            success = {
                view.get()?.dismissForm()
            },
            failure = { error ->
                view.get()?.showErrorMessage(error.message)
            }
        )
    }

    fun submitAddressEdit(
        address_id: Int,
        state: Int,
        city: Int,
        mobile: String,
        address: String,
        national_code: String,
        zip_code: String
    ) {
        val context: Context = view.get()!!.context!!
        // This passes the same fields as submitAddress plus the existing address id.
        FormEncoder(context).editAddress(
            id = address_id,
            stateId = state,
            cityId = city,
            mobile = mobile,
            address = address,
            nationalCode = national_code,
            zipCode = zip_code,
            success = {
                view.get()?.dismissForm()
            },
            failure = { error ->
                view.get()?.showErrorMessage(error.message)
            }
        )
    }
}
