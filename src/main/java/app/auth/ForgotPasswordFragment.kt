/*
 * Shows a password-reset form. Accepting validates the email field, shows a progress HUD and hands
 * the address to ForgotPasswordPresenter. The presenter calls back showMessage or
 * showMessageAndClose; both hide the progress dialog and toast the text, and the closing variant
 * also goes back through the host activity. The presenter is created together with the fragment
 * and holds it weakly.
 */
package app.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import java.lang.ref.WeakReference

class ForgotPasswordFragment : BaseScreenFragment() {
  val presenter: ForgotPasswordPresenter = ForgotPasswordPresenter(WeakReference(this))

  /**
   * Two checks must pass in order: the widget's own checkValidAndFocus, then InputValidator's
   * email rule. If either fails, nothing is sent and no HUD appears.
   */
  fun onAcceptClick(view: View) {
    if (requireView()
            .findViewById<MyEditTextWithError>(R.id.input_layout_email)
            .checkValidAndFocus
    ) {
      if (InputValidator.validateWithError(
              requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getItsEdittext(), InputType.EMAIL
          )
      ) {
        showProgressHUD(false)

        val email = requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text

        presenter.requestPasswordReset(email)
      }
    }
  }

  /**
   * Does nothing once the fragment is detached and context is null. The cast requires the host
   * activity to be a BaseActivity.
   */
  fun showMessageAndClose(msg: String) {
    if (this.context != null) {
      dismissProgressDialog()
      Toast.makeText(this.context, msg, Toast.LENGTH_SHORT)
          .show()

      (activity as BaseActivity).onBackPressed()
    }
  }

  override fun onViewCreated(
    view: View, savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Listeners are attached here because the buttons exist only after onCreateView has inflated
    // the layout.
    requireView().findViewById<MyButton>(R.id.button_accept)
        .setOnClickListener(View.OnClickListener { onAcceptClick(it) })
    requireView().findViewById<MyObranorTextView>(R.id.button_close_popup)
        .setOnClickListener(View.OnClickListener { onClosePopupClick(it) })
  }

  fun showMessage(msg: String) {
    if (this.context != null) {
      dismissProgressDialog()
      Toast.makeText(this.context, msg, Toast.LENGTH_SHORT)
          .show()
    }
  }

  /**
   * Closing goes through screenController; when it is null, the click has no effect.
   */
  fun onClosePopupClick(view: View) {
    screenController?.dismiss()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_forgot_password, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
