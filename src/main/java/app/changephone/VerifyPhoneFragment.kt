/*
 * Collects a four-digit SMS code to finish a signup, sends it with the signup details through the
 * presenter, and moves to the profile tab once a response arrives. newInstance packs the signup
 * fields into the arguments, and onViewCreated reads them back into the lateinit fields, starts a
 * two-minute countdown and wires up the buttons and the code view. The presenter answers through
 * showError, showCodeError, showResendMessage or onRegisterResponse. The countdown is shared
 * state: a resend or a phone-change event cancels it and starts a new one, and it is cancelled
 * when the view is destroyed.
 */
package app.changephone

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.DalvaDex.Obranor.R
import app.account.ProfileFragment
import app.common.AppStore
import app.common.EventType
import app.common.MessageEvent
import app.common.UserPreferences
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.components.widgets.MyVerificationCodeView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import app.util.toLatinDigits
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResFastRegister
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class VerifyPhoneFragment : BaseScreenFragment() {

    companion object {
        /**
         * The bundle keys written here must match the keys read in onViewCreated; note that cityId
         * is stored under "user_city".
         */
        fun newInstance(
            phone: String,
            firstname: String,
            lastname: String,
            cityId: String,
            userImage: String,
            signupEmail: String,
            signupPass: String,
            signupIsSubscribe: String
        ): VerifyPhoneFragment {
            val verifyPhoneFragment =
                VerifyPhoneFragment()
            val bundle =
                Bundle()
            bundle.putString("user_phone", phone)
            bundle.putString("user_firstname", firstname)
            bundle.putString("user_lastname", lastname)
            bundle.putString("user_image", userImage)
            bundle.putString("user_city", cityId)
            bundle.putString("signup_email", signupEmail)
            bundle.putString("signup_pass", signupPass)
            bundle.putString("signup_is_subscribe", signupIsSubscribe)
            verifyPhoneFragment.arguments = bundle
            return verifyPhoneFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.verify_signup, container, false
        )
    }

    /**
     * Assigned in onViewCreated; reading it before then, for example to cancel it, throws because
     * it is lateinit.
     */
    lateinit var countDownTimer: CountDownTimer
    /**
     * The fragment is held weakly, so the presenter's callbacks, which use get()?., do nothing
     * once the fragment has been collected.
     */
    val presenter = VerifyPresenter(WeakReference(this))
    lateinit var phoneNumber: String
    lateinit var userFirstName: String
    lateinit var userLastName: String
    lateinit var userImage: String
    lateinit var cityId: String
    lateinit var signupEmail: String
    lateinit var signupPass: String
    lateinit var signupIsSubscribe: String
    /**
     * Dismisses the progress dialog and shows the message with Persian digits; the snackbar
     * appears only while the view and its verification_content container still exist.
     */
    fun showError(msg: String) {
        dismissProgressDialog()
        if (view?.findViewById<ConstraintLayout>(R.id.verification_content) != null)
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.verification_content),
                msg.toPersianDigits(),
                Snackbar.LENGTH_SHORT
            )
                .show()
    }

    /**
     * Hides the resend button and restarts the countdown, so the button comes back only when the
     * new timer's onFinish runs.
     */
    fun showResendMessage(msg: String) {
        requireView().findViewById<MyButton>(R.id.resend_sms_btn).visibility =
            View.GONE
        countDownTimer.cancel()
        // 2 * 60 * 1000 = 120000 ms, with a tick every 1000 ms.
        countDownTimer = startTimer(2 * 60 * 1000, 1000)
        if (view?.findViewById<ConstraintLayout>(R.id.verification_content) != null)
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.verification_content),
                msg.toPersianDigits(),
                Snackbar.LENGTH_SHORT
            )
                .show()
    }


    /**
     * A static nested class with an explicit fragment reference; every view lookup goes through
     * fragment.view?., so ticks that arrive after the view is gone change nothing.
     */
    private class CodeCountDownTimer(
        millis: Long,
        interval: Long,
        private val fragment: VerifyPhoneFragment
    ) : CountDownTimer(millis, interval) {

        override fun onTick(millisUntilFinished: Long) {
            val formattedDuration = fragment.formatMillis(millisUntilFinished)

            // Update the TextView with the remaining time
            fragment.view?.findViewById<MyTextView>(R.id.countDownTxt)?.text =
                formattedDuration.toPersianDigits()
        }

        /**
         * When time runs out, the display is set to zero and the resend button becomes visible
         * again.
         */
        override fun onFinish() {
            fragment.view?.findViewById<MyTextView>(R.id.countDownTxt)?.text =
                "00:00".toPersianDigits()
            fragment.view?.findViewById<MyButton>(R.id.resend_sms_btn)?.visibility =
                View.VISIBLE
        }
    }

    // Function to format milliseconds into MM:SS
    private fun formatMillis(millis: Long): String {
        // Example: 95000 ms gives 95 s, (95 % 3600) / 60 = 1 and 95 % 60 = 35, so "01:35"; any
        // whole hours are dropped by the % 3600.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        return String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60)
    }

    private fun startTimer(millis: Long, interval: Long): CountDownTimer {
        // start() returns the same timer, and callers store it so that it can be cancelled later.
        return CodeCountDownTimer(millis, interval, this).start()
    }

    /**
     * Used when register fails: it clears the entered digits so the user can type the code again,
     * then reports the message the same way showError does.
     */
    fun showCodeError(msg: String) {
        dismissProgressDialog()
        requireView().findViewById<MyVerificationCodeView>(R.id.validation_code).clearCode()
        if (view?.findViewById<ConstraintLayout>(R.id.verification_content) != null)
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.verification_content),
                msg.toPersianDigits(),
                Snackbar.LENGTH_SHORT
            )
                .show()
    }

    /**
     * PHONE_CHANGE carries the new number in event.input; when a sticky MessageEvent exists, the
     * number is replaced and the countdown restarts for it.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.type) {
            EventType.PHONE_CHANGE -> {

                val stickyEvent = EventBus.getDefault().getStickyEvent(
                    MessageEvent::class.java
                )
                if (stickyEvent != null) {
                    phoneNumber = event.input as String
                    countDownTimer.cancel()

                    countDownTimer = startTimer(2 * 60 * 1000, 1000)
                }
            }
            else -> {}
        }
    }

    /**
     * Cancels the timer so that no further ticks run after the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideKeyboard(view)
        // If the phone, first name or last name is missing or empty, the screen backs out instead
        // of reading the arguments.
        if (arguments?.getString("user_phone").isNullOrEmpty() || arguments?.getString("user_firstname")
                .isNullOrEmpty() || arguments?.getString("user_lastname").isNullOrEmpty()
        ) {
            activity?.onBackPressed()
        } else {

            // The remaining keys are asserted non-null with !!, so every caller of newInstance has
            // to supply them.
            phoneNumber = arguments!!.getString("user_phone")!!
            userFirstName = arguments!!.getString("user_firstname")!!
            userLastName = arguments!!.getString("user_lastname")!!
            userImage = arguments!!.getString("user_image")!!
            cityId = arguments!!.getString("user_city")!!
            signupEmail = arguments!!.getString("signup_email")!!
            signupPass = arguments!!.getString("signup_pass")!!
            signupIsSubscribe = arguments!!.getString("signup_is_subscribe")!!
        }


        countDownTimer = startTimer(2 * 60 * 1000, 1000)
        // Converts the digits that are already in the layout text to Persian digits.
        requireView().findViewById<MyTextView>(R.id.textView26).text =
            requireView().findViewById<MyTextView>(R.id.textView26).text.toString().toPersianDigits()

        requireView().findViewById<MyObranorTextView>(R.id.button_go_back)
            .setOnClickListener { this.onGoBackClick(it) }

        requireView().findViewById<MyButton>(R.id.resend_sms_btn).setOnClickListener{
            this.onResendClick(it)
        }

        requireView().findViewById<MyTextView>(R.id.editPhoneNumber).setOnClickListener {
            this.onEditPhoneClick(it)
        }

        // Register is sent only when exactly four characters have been entered, and the code is
        // converted back to Latin digits for the request.
        requireView().findViewById<MyVerificationCodeView>(R.id.validation_code).setCodeCompleteListener { isComplete ->

            if (requireView().findViewById<MyVerificationCodeView>(R.id.validation_code).textString.count() == 4) {
                showProgressHUD()
                presenter.register(
                    userFirstName,
                    userLastName,
                    signupPass,
                    phoneNumber,
                    cityId,
                    signupIsSubscribe,
                    requireView().findViewById<MyVerificationCodeView>(R.id.validation_code).textString.toLatinDigits()
                )
            }

        }

    }

    /**
     * When the token is non-empty, it is stored, the user is marked as logged in and the
     * AppStore's isReady is set to false; the server message is shown as a toast in every case.
     */
    fun onRegisterResponse(response: JResponse<JResFastRegister>) {

        if (!response.result.token.isNullOrEmpty()) {
            UserPreferences(context!!).setUserToken(response.result.token)
            UserPreferences(context!!).setLoggedIn(true)
            AppStore.fromContext(context!!).isReady = false
        }
        Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
        dismissProgressDialog()
        // popToRoot takes this screen off its activity at once, so the activity is kept first.
        val mainActivity = activity as MainActivity
        mainActivity.popToRoot()

        // After popping to the root, the profile screen is pushed only when the last entry in
        // tabHistory is tab 0.
        if (mainActivity.tabHistory.last() == 0) {
            mainActivity.pushRootFragment(ProfileFragment())
        }
    }

    private fun onGoBackClick(sender: View) {
        this.goBack()
    }

    /**
     * Sends the same details without a code; the reply arrives in showResendMessage or showError.
     */
    private fun onResendClick(sender: View) {
        presenter.resendCode(userFirstName, userLastName, signupPass, phoneNumber, cityId, signupIsSubscribe)
    }

    /**
     * Opens the signup screen prefilled with all the current values so the phone number can be
     * edited.
     */
    private fun onEditPhoneClick(sender: View) {
        this.pushFragment(
            SignupFragment.newInstance(
                phoneNumber,
                userFirstName,
                userLastName,
                cityId,
                userImage,
                signupEmail,
                signupPass,
                signupIsSubscribe
            )
        )
    }
}
