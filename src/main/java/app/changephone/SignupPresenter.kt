/*
 * Sends a completeProfileSimple request with an empty confirmation code for SignupFragment. On
 * success it passes result.message to onPhoneUpdated, and on failure it shows the error in a
 * snackbar. The context is taken with !! when called, while the callbacks go through the weak
 * reference and are skipped if the fragment is gone.
 */
package app.changephone

import app.api2.completeProfileSimple
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class SignupPresenter(val view: WeakReference<SignupFragment>) : BasePresenter() {

    fun signUp(firstname :String,lastname :String,email :String,pass :String, phone :String, cityId :String, isSubscribe: String) =
        FormEncoder(view.get()!!.context!!).completeProfileSimple(
            firstname = firstname,
            lastname = lastname,
            password = pass,
            phone = phone,
            cityId = cityId,
            isSubscribe = isSubscribe,
            confirmCode = "",
            success = { result ->
                view.get()?.onPhoneUpdated(result.message)
            },
            failure = { error ->
                view.get()?.showSnackbar(error.message)
            }
        )

}
