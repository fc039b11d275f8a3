/*
 * Sends a password-reset request for an email and reports the outcome to ForgotPasswordFragment,
 * but only while that fragment is alive and ready.
 */
package app.auth

import app.api2.sendForgotPassword
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class ForgotPasswordPresenter(
  val viewRef: WeakReference<ForgotPasswordFragment>
) : BasePresenter() {

  fun requestPasswordReset(email: String) {
    val context = viewRef.get()!!.context!!
    FormEncoder(context).sendForgotPassword(email, {
      viewRef.get()?.takeIf { view -> view.isViewReady() }
          ?.apply {
            // A false status keeps the form open with the message so the user can retry. A true
            // status closes it.
            if (it.status) {
              showMessageAndClose(it.message)
            } else {
              showMessage(it.message)
            }
          }
    }, {
      viewRef.get()?.takeIf { view -> view.isViewReady() }
          ?.apply {
            showMessage(it.message)
          }
    })
  }
}
