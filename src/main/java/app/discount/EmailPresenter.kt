/*
 * Sends an email subscription request and forwards the server's message to the dialog. On success
 * the message is shown and the dialog closes. On failure the message is only shown. Both paths are
 * skipped if the fragment is gone or its view is not ready.
 */
package app.discount

import app.network2.FormEncoder
import app.request.subscribeEmail
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class EmailPresenter(val view: WeakReference<EmailDialogFragment>) : BasePresenter() {
    fun sendEmail(email: String) {
        // The dialog's submit handler calls this, so the fragment is present when the request
        // starts.
        FormEncoder(view.get()!!.requireContext())
            .subscribeEmail(email,
                { response ->
                    if (view.get() != null && view.get()?.isViewReady() == true) {
                        view.get()?.showMessage(response.message)
                        view.get()?.dismissDialog()
                    }
                }, { response ->
                    if (view.get() != null && view.get()?.isViewReady() == true)
                        view.get()?.showMessage(response.message)
                })
    }
}
