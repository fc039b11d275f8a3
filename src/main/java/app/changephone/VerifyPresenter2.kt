/*
 * Drives VerificationCodeFragment through three FormEncoder requests. signUp registers again with
 * an empty code and shows the server message as a resend notice. verifyCode sends the same fields
 * plus the entered code through registerAndLogin, then hands the whole result to onVerifySuccess
 * or clears the code on error. uploadLocalBasket bulk-adds the basket and then opens the main
 * screen.
 */
package app.changephone

import app.api2.registerAndLogin
import app.api2.register
import app.basket.api.bulkAdd
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class VerifyPresenter2(val view: WeakReference<VerificationCodeFragment>) : BasePresenter() {



        /**
         * Failure is handled exactly like success, so a basket upload error never keeps the user
         * out of the main screen. requireContext throws if the fragment is not attached.
         */
        fun uploadLocalBasket()=
                FormEncoder(view.get()!!.requireContext()).bulkAdd(
                        success = { result ->
                                view.get()?.openMainScreen()
                        },
                        failure = { error ->
                                view.get()?.openMainScreen()
                        }
                )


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
                view.get()?.showResendMessage(result.message)
            },
            failure = { error ->
                view.get()?.showError(error.message)
            }
        )

    /**
     * Every field except confirmCode matches what signUp sends. On error the fragment clears the
     * typed code along with showing the message.
     */
    fun verifyCode(firstname :String,lastname :String,email :String,pass :String, phone :String, cityId :String, isSubscribe: String, confirmCode:String) =
            FormEncoder(view.get()!!.context!!).registerAndLogin(
                    firstname = firstname,lastname = lastname,email = email,password = pass,phone = phone,
                    cityId = cityId,isSubscribe = isSubscribe,confirmCode = confirmCode,
                    success = { result ->
                        view.get()?.onVerifySuccess(result)
                    },
                    failure = { error ->
                        view.get()?.clearCodeAndShowError(error.message)
                    }
            )
}
