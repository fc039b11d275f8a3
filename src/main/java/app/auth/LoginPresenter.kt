/*
 * Drives LoginFragment's logins: email and password login, two-step mobile login, and the basket
 * upload that follows a login. Each request gets a success callback and a failure callback. These
 * reach the fragment only if it still exists and isViewReady() is true, and every failure ends in
 * showError with the failure's message.
 */
package app.auth

import app.api2.loginByMobile
import app.api2.login
import app.basket.api.bulkAdd
import app.network2.FormEncoder
import app.ui.BasePresenter
import app.util.encodeCredentials
import java.lang.ref.WeakReference

class LoginPresenter(
  val viewRef: WeakReference<LoginFragment>
) : BasePresenter() {

  /**
   * The password is not passed on its own; only encodeCredentials(email, pass) is sent, alongside
   * the plain email.
   */
  fun login(email: String, pass: String) {
    FormEncoder(viewRef.get()!!.requireContext()).login(email,
        encodeCredentials(email, pass), {
          viewRef.get()?.takeIf { view -> view.isViewReady() }
              ?.apply {
                onLoginSuccess(it)
              }
        }, {
          viewRef.get()?.takeIf { view -> view.isViewReady() }
              ?.apply {
                showError(it.message)
              }
        })
  }

  // Sends the local basket; the view finishes the login whether or not it succeeds
  fun uploadLocalBasket() {
    val context = viewRef.get()!!.requireContext()
    FormEncoder(context).bulkAdd({
      viewRef.get()?.takeIf { view -> view.isViewReady() }
          ?.apply {
            finishLogin()
          }
    }, {
      viewRef.get()?.takeIf { view -> view.isViewReady() }
          ?.apply {
            finishLogin()
          }
    })
  }

  /**
   * Used twice per mobile login: first with the default empty code to ask for a code, then with
   * the code the user entered.
   */
  fun verifyLoginCode(phone: String, confirmCode: String = "") {
    FormEncoder(viewRef.get()!!.requireContext()).loginByMobile(phone,
        confirmCode, {
          viewRef.get()?.takeIf { view -> view.isViewReady() }
              ?.apply {
                // The code decides the step. With the default empty code, the response goes to
                // onCodeSent; with any other code, it goes to onLoginSuccess.
                if (confirmCode == "") {
                  onCodeSent(it)
                } else {
                  onLoginSuccess(it)
                }
              }
        }, {
          viewRef.get()?.takeIf { view -> view.isViewReady() }
              ?.apply {
                showError(it.message)
              }
        })
  }
}
