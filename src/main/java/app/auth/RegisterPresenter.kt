/*
 * Sends the registration form through `FormEncoder.register` and routes its result back to the
 * fragment. A success message goes to `onRegisterSuccess` and a failure message to
 * `showErrorToast`, each only while the fragment is still referenced and `isViewReady` returns
 * true.
 */
package app.auth

import app.api2.register
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class RegisterPresenter(val view: WeakReference<RegisterFragment>) : BasePresenter() {

    fun register(
        firstname: String, lastname: String, email: String, pass: String,
        phone: String, cityId: String, isSubscribe: String
    ) {
        // Needs the fragment alive at call time, which holds because `onRegisterClicked` triggers
        // it; the not-null assertion throws otherwise.
        FormEncoder(view.get()!!.requireContext()).register(
            firstname, lastname, email, pass, phone, cityId, isSubscribe, "",
            { data ->
                if (view.get()?.isViewReady() == true) {
                    view.get()?.onRegisterSuccess(data.message)
                }
            },
            { data ->
                if (view.get()?.isViewReady() == true) {
                    view.get()?.showErrorToast(data.message)
                }
            })

    }
}
