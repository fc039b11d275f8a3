package app.changephone

import app.api2.EditProfileApi
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

/**
 * Callbacks reach the fragment only while it is still referenced.
 */
class VerificationPresenter(val view: WeakReference<PhoneVerificationFragment>) :
    BasePresenter() {
    fun verifyCode(
        phone: String,
        code: String
    ) {
        // This throws if the fragment is gone or has no context.
        val formEncoder= FormEncoder(view.get()?.context!!)
        EditProfileApi.editProfile(
            formEncoder = formEncoder,
            firstName = null, lastName = null, genderId = null, address = null, storeName = null, tagLine = null, longDescription = null,
            phone = phone, code = code,
            onSuccess = { view.get()?.navigateBack() },
            onError = { view.get()?.showVerificationError(it.message) })
    }

    // Without a code the same call asks the server to send a new SMS
    fun resendCode(phone: String) {
        val formEncoder= FormEncoder(view.get()?.context!!)
        EditProfileApi.editProfile(
            formEncoder = formEncoder,
            firstName = null, lastName = null, genderId = null, address = null, storeName = null, tagLine = null, longDescription = null,
            phone = phone, code = null,
            onSuccess = { view.get()?.showResendSuccess(it.message) },
            onError = { view.get()?.showResendError(it.message) })
    }
}
