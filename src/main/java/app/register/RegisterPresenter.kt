/*
 * Sends the registration form through FormEncoder and passes the outcome back to RegisterFragment.
 * Both methods read the Context from the fragment when called and give callbacks that reach the
 * fragment only if it still exists and isViewReady. registerUser sends the phone and, on success,
 * asks for phone verification; fastRegister sends an empty phone and finishes the registration
 * directly.
 */
package app.register

import app.api2.completeProfile
import app.api2.completeProfileSimple
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class RegisterPresenter(val view: WeakReference<RegisterFragment>) : BasePresenter() {

    fun registerUser(
        firstname: String,
        lastname: String,
        pass: String,
        phone: String,
        cityId: String,
        isSubscribe: String
    ) {
        // Both !! operators throw if the fragment was collected or detached before the call.
        val context = view.get()!!.context!!
        FormEncoder(context).completeProfileSimple(
            firstname, lastname, pass, phone, cityId, isSubscribe, "",
            { response ->
                view.get()?.takeIf { it.isViewReady() }?.onPhoneVerificationRequired(response.message)

            },
            { error ->
                view.get()?.takeIf { it.isViewReady() }?.onRegisterError(error.message)
            }
        )

    }

    fun fastRegister(
        firstname: String, lastname: String,
        pass: String, cityId: String, isSubscribe: String
    ) {
        val context = view.get()!!.context!!
        // Uses completeProfile rather than completeProfileSimple, with an empty string for the
        // phone and for the last text argument.
        FormEncoder(context).completeProfile(
            firstname, lastname, pass, "", cityId, isSubscribe, "",
            { response ->
                view.get()?.takeIf { it.isViewReady() }?.onRegisterSuccess(response)

            },
            { error ->
                view.get()?.takeIf { it.isViewReady() }?.onRegisterError(error.message)
            }
        )
    }
}
