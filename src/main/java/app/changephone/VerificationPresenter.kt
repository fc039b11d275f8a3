/*
 * Sends a phone change to the server through editProfile with every other profile field null. With
 * a confirm code the call verifies the change, and without one it asks for a resend. Results go
 * back to PhoneVerificationFragment through its weak reference: a successful verification
 * navigates back, and each failure or resend result shows the server's message.
 */
package app.changephone

import app.api2.editProfile
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class VerificationPresenter(val view: WeakReference<PhoneVerificationFragment>) :
    BasePresenter() {
    fun verifyCode(
        phone: String,
        code: String
    ) {
        // The fragment must still be attached and have a context here, or the !! throws before any
        // request is made.
        val formEncoder= FormEncoder(view.get()?.context!!)
        formEncoder.editProfile(
            firstName = null, lastName = null, genderId = null, nationalCode = null, sheba = null, oldPassword = null, newPassword = null,
            phone = phone, confirmCode = code,
            success = { view.get()?.navigateBack() },
            failure = { view.get()?.showVerificationError(it.message) })
    }

    // Without a code the same call asks the server to send a new SMS
    fun resendCode(phone: String) {
        val formEncoder= FormEncoder(view.get()?.context!!)
        formEncoder.editProfile(
            firstName = null, lastName = null, genderId = null, nationalCode = null, sheba = null, oldPassword = null, newPassword = null,
            phone = phone, confirmCode = null,
            success = { view.get()?.showResendSuccess(it.message) },
            failure = { view.get()?.showResendError(it.message) })
    }
}
