package changephone

import app.api2.EditProfileApi
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class PhoneVerifier(
    val viewRef: WeakReference<ChangePhoneFragment>
) : BasePresenter() {

    fun requestVerification(phone: String) {
        // Must be called while the fragment is attached. If the fragment is gone or detached, this
        // line throws.
        val context = viewRef.get()?.requireContext()!!
        // Only the phone field is given a value here.
        EditProfileApi.editProfile(
            formEncoder = FormEncoder(context),
            firstName = null,
            lastName = null,
            placeName = null,
            cityId = null,
            description = null,
            serviceFees = null,
            termsOfUse = null,
            phone = phone,
            imageFile = null,
            onSuccess = {
                viewRef.get()?.sendVerification(phone)
            },
            onError = {
                viewRef.get()?.showSnackbar(it.message)
            }
        )
    }
}
