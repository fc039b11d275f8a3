/*
 * Sends a national code for the held address through FormEncoder.editNationalCode and reports the
 * result back to a weakly held NationalCodeFragment. The submitted flag blocks a second request
 * while one is pending, and only the error callback clears it, so a failed request can be retried.
 */
package address2

import app.address3.AddressNationalCodeEdit.editNationalCode
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JAddress
import java.lang.ref.WeakReference

class AddressPresenter(val view: WeakReference<NationalCodeFragment>) : BasePresenter() {
    var submitted: Boolean = false
    /**
     * Must be assigned before submitCode runs, because the request is built from address.id.
     */
    lateinit var address: JAddress
    lateinit var code: String

    fun submitCode(code: String) {
        // Blocks duplicate requests while one is in flight, keeping the code that was sent.
        if (submitted) {
            return
        }
        this.code = code

        submitted = true
        val context = view.get()?.context
        FormEncoder(context!!).editNationalCode(
            address.id.toString(),
            code,
            {
                // The fragment may have been collected or had its view torn down while the request
                // ran, so both callbacks check it before touching the UI.
                val fragment = view.get()
                if (fragment != null && fragment.isViewReady()) {
                    view.get()?.onNationalCodeSaved()
                }
            },
            { error ->
                submitted = false
                val fragment = view.get()
                if (fragment != null && fragment.isViewReady()) {
                    view.get()?.showToast(error.message)
                }
            }
        )
    }


}
