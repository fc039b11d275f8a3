/*
 * Requests a code of type "new" for dealId and passes it to a DiscountCodeFragment held by a weak
 * reference. The request runs only while the fragment is ready and dealId is set. On success with
 * a code, the code is stored in newCode before showDiscountCode reads it. On failure,
 * showDiscountCode still runs so progress closes, and the error message appears as a toast.
 */
package app.discount2

import android.widget.Toast
import app.network2.FormEncoder
import app.request.fetchFreeDiscountCode
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class NewCodePresenter(val view: WeakReference<DiscountCodeFragment>) : BasePresenter() {
    var dealId: String? = null
    var newCode: String? = null

    fun requestNewCode() {
        if (view.get()?.isViewReady() == true) {
            if (dealId == null) {
                return
            }

            val encoder = FormEncoder(view.get()!!.requireContext())
            encoder.fetchFreeDiscountCode(
                    dealId = dealId!!,
                    type = "new",
                    success = { r ->
                        if (r!!.result.newCode != null) {
                            newCode = r.result.newCode

                            // Checked again because the fragment may have been destroyed while the
                            // request was pending.
                            if (view.get()?.isViewReady() == true) {
                                view.get()?.showDiscountCode()
                            }
                        }
                    },
                    failure = {
                        if (view.get()?.isViewReady() == true) {
                            view.get()?.showDiscountCode()
                            Toast.makeText(view.get()?.context, it.message, Toast.LENGTH_LONG).show()
                        }
                    }
            )
        }
    }
}
