/*
 * Holds the state and city lists the address screen reads, and sends a new or edited address
 * through FormEncoder. It reports success or failure back to the fragment.
 */
package app.address

import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JState

import app.address3.AddressCreate.createAddress
import app.address3.AddressEdit.editAddress
import app.network2.FormEncoder

import java.lang.ref.WeakReference
import java.util.ArrayList

class AddressPresenter(val view: WeakReference<AddressFragment>) {
    val cities = ArrayList<JCity>()
    val states = ArrayList<JState>()

    /**
     * Results go back through the weak reference: success closes the screen and failure shows the
     * error message. Either is skipped once the fragment has been collected. Starting the call
     * needs the fragment, for its context.
     */
    fun submitNewAddress(
        state: Int,
        cityId: Int,
        mobile: String,
        address: String,
        nationalCode: String,
        zipCode: String,
    ) = FormEncoder(view.get()!!.requireContext()).createAddress(
        state,
        cityId,
        mobile,
        address, nationalCode,
        zipCode,
        { view.get()?.closeScreen() },
        { error -> view.get()?.showMessage(error.message) })

    /**
     * Same flow as submitNewAddress, with the id of the address being changed sent first.
     */
    fun submitEditedAddress(
        addressID: Int,
        state: Int,
        cityId: Int,
        mobile: String,
        address: String,
        nationalCode: String,
        zipCode: String
    ) = FormEncoder(view.get()!!.requireContext()).editAddress(
        addressID,
        state,
        cityId,
        mobile,
        address,
        nationalCode,
        zipCode,
        { view.get()?.closeScreen() },
        { error -> view.get()?.showMessage(error.message) })
}
