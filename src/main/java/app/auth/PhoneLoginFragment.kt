/*
 * Runs a guest login screen that takes an email and an optional phone and submits them through
 * FastRegisterPresenter. On success it records a login event, saves the token, the profile flag
 * and the current date, and then reveals the verification section. That happens either directly or
 * after the presenter has uploaded a non-empty local basket. resetLoginForm returns the screen to
 * its first step when the user chooses to edit the phone.
 */
package app.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import analytics.EventTracker
import app.common.InputType
import app.common.InputValidator
import app.common.UserPreferences
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import java.lang.ref.WeakReference
import java.util.Date

class PhoneLoginFragment : BaseScreenFragment() {

  val presenter: FastRegisterPresenter = FastRegisterPresenter(WeakReference(this))

  /**
   * Read only in onViewCreated, so it must be set before the view is created to relabel the login
   * button.
   */
  @JvmField
  var buttonText: String? = null

  /**
   * Cancelled on reset and when the view is destroyed, so a running countdown does not outlive the
   * form.
   */
  var countDownTimer: CountDownTimer? = null

  /**
   * The phone field takes priority. If it has any text, it must pass the phone rule, and it is
   * then sent with the email without the email being checked. Only when the phone field is empty
   * is the email validated and sent alone. Example: phone empty and email valid gives
   * submitFastRegister(email) with phone and code left empty.
   */
  fun onLoginClick(view: View) {
    when {
      requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone).text.isNotEmpty() -> {
        if (InputValidator.validateWithError(
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone).getItsEdittext(), InputType.PHONE
            )
        ) {
          showProgressHUD()
          presenter.submitFastRegister(
              requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text,
              requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone).text
          )
        }
      }
      InputValidator.validateWithError(
          requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getItsEdittext(), InputType.EMAIL
      ) -> {
        showProgressHUD()
        presenter.submitFastRegister(
            requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text
        )
      }
    }
  }

  /**
   * Re-enables both fields and clears only the phone, so the email the user typed is kept.
   */
  fun resetLoginForm() {
    requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email)
        .enable()

    requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone)
        .enable()

    requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone)
        .setText("")

    requireView().findViewById<MyTextView>(R.id.textView_editPhone)
        .visibility = View.GONE

    requireView().findViewById<MyButton>(R.id.button_login)
        .visibility = View.VISIBLE

    requireView().findViewById<LinearLayout>(R.id.verification_content)
        .visibility = View.GONE

    countDownTimer?.cancel()
  }

  override fun onDestroyView() {
    super.onDestroyView()

    countDownTimer?.cancel()
  }

  override fun onViewCreated(
    view: View, savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Only a non-empty buttonText replaces the label; null or empty text keeps the layout's own
    // label.
    if (buttonText != null && buttonText!!.isNotEmpty())
      requireView().findViewById<MyButton>(R.id.button_login)
          .setText(buttonText)

    requireView().findViewById<MyTextView>(R.id.textView_editPhone)
        .setOnClickListener { onEditPhoneClick(it) }

    requireView().findViewById<MyButton>(R.id.button_login)
        .setOnClickListener { onLoginClick(it) }
  }

  /**
   * The login button serves as the view for hiding the keyboard.
   */
  fun showVerificationStep() {
    val view = requireView().findViewById<MyButton>(R.id.button_login)

    hideKeyboard(view)

    requireView().findViewById<LinearLayout>(R.id.verification_content)
        .visibility = View.VISIBLE
  }

  /**
   * Closes the progress HUD opened in onLoginClick before showing the message.
   */
  fun showError(msg: String) {
    dismissProgressDialog()

    Toast.makeText(
        context, msg, Toast.LENGTH_SHORT
    )
        .show()
  }

  /**
   * The email and phone for the event are read from the fields as they stand, tagged as
   * guest_login.
   */
  fun onLoginSuccess(
    token: String, profileComplete: Boolean
  ) {

    EventTracker(requireContext()).trackLogin(
        requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text,
        requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone).text, "guest_login"
    )

    dismissProgressDialog()

    // Token, profile flag and login time are all written in one block on a single preferences
    // instance.
    UserPreferences(
        requireContext()
    ).apply {
      this.userToken = token
      this.profileComplete = profileComplete
      date = Date()
    }

    // A non-empty local basket is sent to the server first
    if ((UserPreferences(requireContext()).basket?.basketItems?.size ?: 0) > 0) {
      // Both upload callbacks call showVerificationStep, so this branch ends in the verification
      // step whether the upload succeeds or fails.
      presenter.uploadLocalBasket()
    } else {
      showVerificationStep()
    }
  }

  fun onEditPhoneClick(view: View) {
    resetLoginForm()
  }

  /**
   * Takes effect only if called before onViewCreated.
   */
  fun setButtonText(text: String?) {
    buttonText = text
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_login_phone, container, false)
  }
}
