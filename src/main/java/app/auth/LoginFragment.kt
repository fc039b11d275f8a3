/*
 * Shows a login screen that uses email and password when the typed identifier contains '@', and a
 * one-time code otherwise. The login button validates the fields and calls either presenter.login
 * or presenter.verifyLoginCode under a progress HUD; public callbacks such as onCodeSent,
 * onLoginSuccess and showError dismiss that dialog and update the views. passwordLogin is the
 * shared switch between the two paths, set by the text watcher and by the email_address argument.
 * The verification countdown lives in countDownTimer, which setupVerification replaces and which
 * showLoginForm and onDestroyView cancel.
 */
package app.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.EventTracker
import app.account.ProfileFragment
import app.common.AppStore
import app.common.EventPoster
import app.common.InputType
import app.common.UserPreferences
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import app.util.toLatinDigits
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.components.widgets.MyVerificationCodeView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResLogin
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import popup.MyPopup

class LoginFragment : BaseScreenFragment() {
    /**
     * The presenter holds the fragment only through a WeakReference.
     */
    private val presenter = LoginPresenter(WeakReference(this))
    /**
     * Read only by the login button's click handler to pick the password path or the code path.
     */
    private var passwordLogin: Boolean = false
    /**
     * Holds at most one running countdown so that every later cancel call can reach it.
     */
    private var countDownTimer: CountDownTimer? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)

    }

    /**
     * Kotlin's Boolean `and` does not short-circuit, so the password field is still validated when
     * the email check fails.
     */
    fun validateInputs() :Boolean{
        val isEmailValid = InputValidator.validateCustomField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email), null, InputType.EMAIL)
        val isPasswordValid = InputValidator.validateCustomField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_password), 5, InputType.PASSWORD)
        return isEmailValid and isPasswordValid
    }

    /**
     * Requires the host activity to be MainActivity; the cast throws otherwise.
     */
    fun showBottomSheet(){
        val main = this.activity as MainActivity
        val detailFragment = ForgotPasswordFragment()
        MyPopup.create(activity = main,
                fragment = detailFragment,
                fragmentManager = main.supportFragmentManager,
                rootContainer = main.findViewById<ConstraintLayout>(R.id.main_content),
                heightMul = 0.9F)
    }

    /**
     * Starts a 120000 ms countdown that ticks every 1000 ms, so it runs for two minutes. The
     * resend button repeats the first request, which sends only the identifier. The code view's
     * listener sends the identifier plus the code.
     */
    fun setupVerification() {
        // Cancelling first keeps an earlier timer from writing to the same countdown text.
        countDownTimer?.cancel()
        countDownTimer = startTimer(120000, 1000)
        val tx = requireView().findViewById<MyTextView>(R.id.textView_verification_title)
        tx.setText(tx.text.toString().toPersianDigits())
        requireView().findViewById<MyButton>(R.id.resend_sms_btn).setOnClickListener {
            showProgressHUD()
            presenter.verifyLoginCode(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText())
        }

        requireView().findViewById<MyVerificationCodeView>(R.id.validation_code).setCodeCompleteListener(object : MyVerificationCodeView.CodeCompleteListener {
            override fun onCodeComplete(isComplete: Boolean) {
                val code = requireView().findViewById<MyVerificationCodeView>(R.id.validation_code)
                // The listener ignores isComplete and relies on the length alone, so only an
                // exactly four-character code is sent. It is converted to Latin digits before
                // sending.
                if (code.textString.length == 4) {
                    showProgressHUD()
                    presenter.verifyLoginCode(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText(), code.textString.toLatinDigits())
                }


            }
        })

    }

    /**
     * Locks the identifier field and swaps the login button for the verification block and an edit
     * link. It then starts the countdown and records two tracking events.
     */
    fun onCodeSent(response: JResponse<JResLogin>) {
        dismissProgressDialog()
        Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
        requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).disable()
        requireView().findViewById<MyTextView>(R.id.textView_editPhone).visibility = View.VISIBLE
        requireView().findViewById<MyButton>(R.id.button_login).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.verification_content).visibility = View.VISIBLE
        setupVerification()
        EventTracker(this@LoginFragment.requireContext()).trackLogin(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText(), " ", "mobile_login")
        EventTracker(this@LoginFragment.requireContext()).trackLoginSubmit(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText(), null)
    }

    /**
     * Also closes the progress dialog, so every failure path clears the HUD.
     */
    fun showError(msg: String) {
        dismissProgressDialog()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Saves the token and the logged-in flag before tracking, and then either uploads the local
     * basket or finishes.
     */
    fun onLoginSuccess(response: JResponse<JResLogin>) {
        dismissProgressDialog()

        UserPreferences(this@LoginFragment.requireContext()).setUserToken(response.result.user.token)
        UserPreferences(this@LoginFragment.requireContext()).setLoggedIn(true)
        AppStore.fromContext(requireContext()).isReady = false
        // Tracked first: finishLogin leaves this screen at once.
        EventTracker(this@LoginFragment.requireContext()).trackLoginSubmit(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText(), requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText())
        EventTracker(this@LoginFragment.requireContext()).trackLogin("", requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText(), "email_login")
        // A missing basket counts as 0. A non-empty basket calls uploadLocalBasket, and finishLogin is
        // not called from this method.
        val basketItems = UserPreferences(this@LoginFragment.requireContext()).getBasket()?.basketItems?.size ?: 0
        if ( basketItems > 0) {
                presenter.uploadLocalBasket()
        } else {
            finishLogin()

        }
    }

    /**
     * Hides the keyboard, posts the login events and pops this screen. Afterwards, if the last
     * entry in MainActivity's tabHistory is tab 0, it pushes a ProfileFragment.
     */
    fun finishLogin() {
        hideKeyboard(requireView().findViewById<MyButton>(R.id.button_login))
        EventPoster.sendLogin()
        // A null user or a null verifiedPhone skips the prompt; only an explicit false posts it.
        if (AppStore.fromContext(requireContext()).user?.verifiedPhone == false)
            EventPoster.sendStickyPromotVerification()
        goBack()
        if(this.activity is MainActivity){
            val mainAct = this.activity as MainActivity
            val currentTab = mainAct.tabHistory.last()
            if(currentTab == 0){
                mainAct.pushRootFragment(ProfileFragment())
            }
        }
    }

    /**
     * Undoes the view changes made by onCodeSent and stops the countdown, so the identifier can be
     * edited and sent again.
     */
    fun showLoginForm() {
        requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).enable()
        requireView().findViewById<MyTextView>(R.id.textView_editPhone).visibility = View.GONE
        requireView().findViewById<MyButton>(R.id.button_login).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.verification_content).visibility = View.GONE
        countDownTimer?.cancel()
    }


    /**
     * The value is truncated to whole seconds. For example, 75500 ms gives 75 s, which is 75 %
     * 3600 / 60 = 1 minute and 75 % 60 = 15 seconds, so the result is "01:15". Hours are dropped
     * by the % 3600.
     */
    private fun formatTime(millisUntilFinished: Long) : String{
        val secUntilFinished = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        return "%02d:%02d".format(secUntilFinished % 3600 / 60, secUntilFinished % 60)
    }

    // Shows the remaining time and reveals the resend button once it runs out
    class ResendTimer(millisecondsToCount: Long, millisecondInterval: Long, private val fragment: LoginFragment) :
            CountDownTimer(millisecondsToCount, millisecondInterval) {
        /**
         * Looks up views through fragment.view with safe calls, so a finish after the view is gone
         * changes nothing.
         */
        override fun onFinish() {
            val t = fragment.view?.findViewById<TextView>(R.id.countDownTxt)
            t?.text = "00:00".toPersianDigits()

            fragment.view?.findViewById<MyButton>(R.id.resend_sms_btn)?.visibility = View.VISIBLE

        }

        /**
         * Each tick shows the remaining time as mm:ss in Persian digits.
         */
        override fun onTick(millisUntilFinished: Long) {

            val time = fragment.formatTime(millisUntilFinished)
            val t = fragment.view?.findViewById<TextView>(R.id.countDownTxt)
            t?.text = time.toPersianDigits()
        }
    }

    /**
     * CountDownTimer.start returns the same timer, so the caller gets a handle it can cancel.
     */
    private fun startTimer(millisecondsToCount: Long, millisecondsInterval: Long): CountDownTimer {
        val timer = ResendTimer(millisecondsToCount, millisecondsInterval, this@LoginFragment)
        return timer.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops ticks from arriving after the view is destroyed.
        countDownTimer?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MyTextView>(R.id.textView_editPhone).setOnClickListener { showLoginForm() }
        requireView().findViewById<MyButton>(R.id.button_login).setOnClickListener {
            requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).sanitizeText()

            // passwordLogin follows the latest text-watcher result, or the argument prefill.
            if (passwordLogin) {
                if (validateInputs()) {
                    showProgressHUD(true)
                    presenter.login(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText(), requireView().findViewById<MyEditTextWithError>(R.id.input_layout_password).getText())

                }
            } else {
                // In code mode only the identifier field is checked, as either a phone number or
                // an email.
                val isEmailValid = InputValidator.validateCustomField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email), null, InputType.PHONE_EMAIL)
                if (isEmailValid) {
                    showProgressHUD(true)
                    presenter.verifyLoginCode(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getText())
                }
            }
        }
        requireView().findViewById<MyTextView>(R.id.button_forget_password).setOnClickListener { showBottomSheet() }


        // Each edit re-evaluates the mode. For example, "a@b" shows the password field and the
        // forgot-password link, while "0912" hides them and selects code login.
        requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getItsEdittext().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.contains('@')) {
                    requireView().findViewById<MyEditTextWithError>(R.id.input_layout_password).visibility = View.VISIBLE
                    requireView().findViewById<MyTextView>(R.id.button_forget_password).visibility = View.VISIBLE
                    setPasswordMode(true)
                } else {
                    requireView().findViewById<MyEditTextWithError>(R.id.input_layout_password).visibility = View.GONE
                    requireView().findViewById<MyTextView>(R.id.button_forget_password).visibility = View.GONE
                    setPasswordMode(false)
                }
            }
        })

        // setText fires the watcher above, so an address with '@' reveals the password field.
        // passwordLogin is then forced to true even when the text has no '@'.
        if (arguments?.getString("email_address") != null) {
            requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).getItsEdittext().setText(arguments?.getString("email_address") ?: "")
            passwordLogin = true
        }

    }

    fun setPasswordMode(isPasswordMode: Boolean) {
        passwordLogin = isPasswordMode
    }

    companion object {
        /**
         * Arguments are attached only for a non-null email, under the same "email_address" key
         * that onViewCreated reads.
         */
        fun newInstance(email: String?): LoginFragment {
            val myFragment = LoginFragment()
            if (email != null) {
                val args = Bundle()
                args.putString("email_address", email)
                myFragment.arguments = args
            }
            return myFragment
        }
    }

}
