/*
 * Sends phone-code requests and code verification for PhoneVerificationFragment, and keeps the
 * flow's state: the last phone number used, the flags the fragment reads to choose what submit
 * does, and the gift code returned on success. requestCode or resendCode must run before
 * verifyCode, because verifyCode sends the phone number they stored. Each result is handed back to
 * a single fragment method.
 */
package app.verification

import app.network2.FormEncoder
import app.verification2.verifyPhone
import app.verification2.verifyPromoPhone
import java.lang.ref.WeakReference

/**
 * The fragment is held weakly so a pending request does not keep a destroyed fragment alive. Each
 * callback reads the reference again and checks isViewReady() before touching the view.
 */
class VerificationPresenter(val viewRef: WeakReference<PhoneVerificationFragment>) {

    private var phone: String? = null
    var codeSent: Boolean = false
    var editingPhone: Boolean = false
    var resendAllowed: Boolean = false
    var giftCode: String = ""

    fun requestCode(phone: String) {
        this.phone = phone
        // The fragment must still be alive when this is called; if the weak reference has been
        // cleared, the !! throws.
        val context = viewRef.get()?.requireContext()!!

        FormEncoder(context).verifyPhone(phone, null, {
            val view = viewRef.get()
            if (view != null && view.isViewReady()) {
                viewRef.get()?.onCodeSent()
            }
        }, {
            val view = viewRef.get()
            if (view != null && view.isViewReady()) {
                viewRef.get()?.showSendError(it.message)
            }
        })
    }

    fun resendCode(phone: String) {
        this.phone = phone
        // Cleared before the request, so the fragment's submit stops taking the resend branch
        // until the timer finishes again.
        this.resendAllowed = false
        val context = viewRef.get()?.requireContext()!!

        FormEncoder(context).verifyPhone(phone, null, {
            val view = viewRef.get()
            if (view != null && view.isViewReady()) {
                viewRef.get()?.showResendSuccess(it.message)
            }
        }, {
            val view = viewRef.get()
            if (view != null && view.isViewReady()) {
                viewRef.get()?.showSendError(it.message)
            }
        })
    }

    fun verifyCode(code: String) {
        val context = viewRef.get()?.requireContext()!!

        FormEncoder(context).verifyPromoPhone(phone.orEmpty(), code, { response ->
            val view = viewRef.get()
            if (view != null && view.isViewReady()) {
                // Stored only when the view is ready, alongside showing the code, so copying uses
                // the code that is on screen.
                giftCode = response.result.giftCode
                viewRef.get()?.onVerifySuccess(response.result)
            }

        }, {
            val view = viewRef.get()
            if (view != null && view.isViewReady()) {
                viewRef.get()?.showVerifyError(it.message)
            }
        })
    }
}
