/*
 * Submits a registration request with an empty confirmation code on behalf of a
 * ChangePhoneFragment. On success it asks the fragment to save the submitted phone, and on failure
 * it toasts the error message.
 */
package app.changephone

import app.api2.register
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class PhoneSignupPresenter(val view: WeakReference<ChangePhoneFragment>) : BasePresenter() {


    /**
     * The fragment must be alive and attached when this is called, because its context is taken
     * with !!. The callbacks use ?. instead, so a response that arrives after the fragment is
     * collected is dropped.
     */
    fun signUp(firstname :String,lastname :String,email :String,pass :String, phone :String, cityId :String, isSubscribe: String) =
        FormEncoder(view.get()!!.context!!).register(
            firstname = firstname,
            lastname = lastname,
            email = email,
            password = pass,
            phone = phone,
            cityId = cityId,
            isSubscribe = isSubscribe,
            confirmCode = "",
            success = { result ->
                view.get()?.savePhone(phone)
            },
            failure = { error ->
                view.get()?.showToast(error.message)
            }
        )

}
