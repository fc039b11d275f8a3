/*
 * Sends a phone change as a profile edit in which every field except the phone is null. The result
 * goes back to the fragment through its weak reference: the new number on success, the error
 * message on failure.
 */
package changephone

import app.api2.editProfile
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class PhoneVerifier(
    val viewRef: WeakReference<ChangePhoneFragment>
) : BasePresenter() {

    fun requestVerification(phone: String) {
        // The context is taken when the request starts. The !! throws if the reference is already
        // cleared, and requireContext throws if the fragment is detached.
        val context = viewRef.get()?.requireContext()!!
        FormEncoder(context).editProfile(
            firstName = null,
            lastName = null,
            genderId = null,
            nationalCode = null,
            sheba = null,
            oldPassword = null,
            newPassword = null,
            phone = phone,
            confirmCode = null,
            success = {
                viewRef.get()?.onPhoneChanged(phone)
            },
            failure = {
                viewRef.get()?.showSnackbar(it.message)
            }
        )
    }
}
