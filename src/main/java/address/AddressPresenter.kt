package address

import android.content.Context
import app.address3.AddressCreate
import app.address3.AddressEdit
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JState
import java.lang.ref.WeakReference

/**
 * Sends new or edited addresses. Results reach the fragment through a weak reference and are
 * dropped if it is gone.
 */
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
        // The fragment must still exist and be attached when this is called, or the !! throws.
        val context: Context = view.get()!!.context!!
        AddressCreate.createAddress(
            encoder = FormEncoder(context),
            state = state,
            city = city,
            mobile = mobile,
            address = address,
            national_code = national_code,
            zip_code = zip_code,
            onSuccess = {
                view.get()?.dismissForm()
            },
            onError = { error ->
                view.get()?.showErrorMessage(error.message)
            }
        )
    }

    /**
     * Same as submitAddress, but updates the existing address given by address_id.
     */
    fun submitAddressWithRegion(
        address_id: Int,
        state: Int,
        city: Int,
        mobile: String,
        address: String,
        national_code: String,
        zip_code: String
    ) {
        val context: Context = view.get()!!.context!!
        AddressEdit.editAddress(
            encoder = FormEncoder(context),
            address_id = address_id,
            state = state,
            city = city,
            mobile = mobile,
            address = address,
            national_code = national_code,
            zip_code = zip_code,
            onSuccess = {
                view.get()?.dismissForm()
            },
            onError = { error ->
                view.get()?.showErrorMessage(error.message)
            }
        )
    }
}
