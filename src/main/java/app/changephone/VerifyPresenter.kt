/*
 * Sends the requests for the verification screen through FormEncoder and passes each success or
 * failure back to the fragment held by weak reference. register posts the entered code, and
 * resendCode posts the same details with an empty code.
 */
package app.changephone

import app.api2.completeProfile
import app.api2.completeProfileSimple
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class VerifyPresenter(private val viewRef: WeakReference<VerifyPhoneFragment>): BasePresenter() {


    fun register(
        firstname: String,
        lastname: String,
        pass: String,
        phone: String,
        cityId:String,
        isSubscribe:String,
        confirmCode:String
    ) {
        // The fragment and its context are asserted non-null when the request starts; only the
        // callbacks tolerate a fragment that has been collected.
        FormEncoder(this.viewRef.get()!!.context!!).completeProfile(
            firstname,lastname,pass,phone,cityId,isSubscribe,confirmCode, {
                // Success is delivered only while isViewReady is true; a failure goes to
                // showCodeError, which clears the entered code.
                if (this.viewRef.get()?.isViewReady() == true) {
                    this.viewRef.get()?.onRegisterResponse(it)
                }
            }, {
                this.viewRef.get()?.showCodeError(it.message)
            })

    }

    fun resendCode(
        firstname: String,
        lastname: String,
        pass: String,
        phone: String,
        cityId:String,
        isSubscribe:String
    ) {
        FormEncoder(this.viewRef.get()!!.context!!).completeProfileSimple(
            firstname,lastname,pass,phone,cityId,isSubscribe,"", {
                    this.viewRef.get()?.showResendMessage(it.message)

            }, {
                this.viewRef.get()?.showError(it.message)
            })
    }
}
