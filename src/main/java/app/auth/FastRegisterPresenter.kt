/*
 * Submits a quick registration for PhoneLoginFragment and, after that, uploads the local basket,
 * routing each outcome back to the fragment. The fragment is held only weakly. Each callback
 * reaches it only while it still exists and isViewReady() is true, so late results are dropped.
 */
package app.auth

import android.os.Build
import app.api2.fastRegister
import app.basket.api.bulkAdd
import app.common.UserPreferences
import app.network2.FormEncoder
import app.ui.BasePresenter
import java.lang.ref.WeakReference

class FastRegisterPresenter(
  val viewRef: WeakReference<PhoneLoginFragment>
) : BasePresenter() {

  /**
   * Phone and verificationCode default to empty, so an email-only call sends blank values. The
   * stored device UUID and the SDK level as text go with every request.
   */
  fun submitFastRegister(email: String, phone: String = "", verificationCode: String = "") {
    // The fragment must be alive and attached when this is called, because both the reference and
    // its context are force-unwrapped.
    val context = viewRef.get()!!.context!!
    FormEncoder(context).fastRegister(email, phone, verificationCode,
        UserPreferences(context).getUuid(), (Build.VERSION.SDK_INT).toString(), {
          viewRef.get()
              ?.takeIf { view -> view.isViewReady() }
              ?.apply {
                // hasCompleteProfile is force-unwrapped, so a success result must carry it.
                onLoginSuccess(
                    it.result.token.toString(), it.result.hasCompleteProfile!!
                )
              }

        }, {
          viewRef.get()?.takeIf { view -> view.isViewReady() }
              ?.apply {
                showError(it.message)
              }
        })
  }

  // Sends the local basket; the view continues whether or not it succeeds
  fun uploadLocalBasket() {
    val context = viewRef.get()!!.context!!
    FormEncoder(context).bulkAdd({
      viewRef.get()?.takeIf { view -> view.isViewReady() }
          ?.apply {
            showVerificationStep()
          }
    }, {
      viewRef.get()?.takeIf { view -> view.isViewReady() }
          ?.apply {
            showVerificationStep()
          }
    })
  }
}
