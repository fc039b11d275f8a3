/*
 * Runs the SMS-code step of a pending signup: it reads the user's signup details from string
 * arguments, hands them with the typed four-digit code to a VerifyPresenter2, and updates the
 * screen through public result handlers. The arguments are written by Factory.newInstance and read
 * once in onViewCreated. They are then reused for verifying, resending and moving to
 * ChangePhoneFragment. A two-minute CountDownTimer shows the time left and reveals the resend
 * button when it ends. It is restarted after a resend message or a PHONE_CHANGE event, and
 * cancelled in onDestroyView.
 */
package app.changephone

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.DalvaDex.Obranor.R
import analytics.EventTracker
import app.account.ProfileFragment
import app.common.EventPoster
import app.common.EventType
import app.common.MessageEvent
import app.common.UserPreferences
import com.DalvaDex.Obranor.app.components.widgets.MyVerificationCodeView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import app.util.toLatinDigits
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResLogin
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_verification_code.*
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class VerificationCodeFragment : BaseScreenFragment() {
    /**
     * These lateinit fields are filled only in the else branch of onViewCreated; reading one
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var phoneNumber: String
    lateinit var userFirstName: String
    lateinit var userLastName: String
    lateinit var userImage: String
    lateinit var cityId: String
    lateinit var signup_Email: String
    lateinit var signup_Pass: String
    lateinit var signup_IsSubscribe: String
    /**
     * The presenter is created with the fragment and holds it only through a WeakReference.
     */
    val verifier = VerifyPresenter2(WeakReference(this))
    /**
     * Each restart cancels the current timer before assigning a new one, so only one timer updates
     * countDownTxt.
     */
    lateinit var countDownTimer: CountDownTimer

    private fun backClicked(view: View) {
        goBack()
    }

    /**
     * Resend sends signUp again with the stored details; the timer is restarted later, in
     * showResendMessage, not here.
     */
    private fun resendClicked(view: View) {
        verifier.signUp(
                userFirstName,
                userLastName,
                signup_Email,
                signup_Pass,
                phoneNumber,
                cityId,
                signup_IsSubscribe
        )
    }

    private fun editPhoneClicked(view: View) {

        // Every stored detail, userImage included, is forwarded; onMessageEvent takes a
        // replacement number from a sticky PHONE_CHANGE event.
        pushFragment(ChangePhoneFragment.newInstance(phoneNumber, userFirstName, userLastName, cityId,userImage,
                signup_Email,signup_Pass,signup_IsSubscribe))
    }


    /**
     * Pops the host's back stack to its root, then pushes ProfileFragment as a root fragment only
     * when the last tabHistory entry is 0.
     */
    fun openMainScreen() {
        EventPoster.sendLogin()
        val mainActivity = activity as MainActivity
        mainActivity.popToRoot()
        if (mainActivity.tabHistory.last() == 0)
            mainActivity.pushRootFragment(ProfileFragment())
    }

    /**
     * The token and the logged-in flag are saved before the basket check, so both branches run
     * with them already stored.
     */
    fun onVerifySuccess(response: JResponse<JResLogin>) {

        EventTracker(requireContext()).trackSignUp(response.result.user.firstName,
                response.result.user.lastName,
                response.result.user.phone,
                response.result.user.email
        )

        UserPreferences(requireContext()).firstName = response.result.user.firstName


        dismissProgressDialog()

        UserPreferences(requireContext()).userToken = response.result.user.token
        UserPreferences(requireContext()).isLoggedIn = true

        val basket = UserPreferences(requireContext()).getBasket()
        // A null basket counts as empty; a non-empty basket takes the uploadLocalBasket path instead of
        // opening the main screen.
        if ((basket?.basketItems?.size ?: 0) > 0) {
            verifier.uploadLocalBasket()
        } else {
            openMainScreen()
        }


    }

    /**
     * The synthetic view lookup returns null once the view is gone, so the Snackbar is shown only
     * while verification_content exists.
     */
    fun showError(msg: String) {
        dismissProgressDialog()
        if (verification_content != null) {
            Snackbar.make(verification_content, msg.toPersianDigits(), Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides resend and restarts a fresh 120000 ms timer; the button reappears only when that new
     * timer's onFinish runs.
     */
    fun showResendMessage(msg: String) {
        resend_sms_btn.visibility = View.GONE
        countDownTimer.cancel()
        this@VerificationCodeFragment.countDownTimer = startTimer(120000, 1000)
        if (verification_content != null) {
            Snackbar.make(verification_content, msg.toPersianDigits(), Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Gives mm:ss only. For example, 95000 ms becomes 95 s, 95 % 3600 = 95, 95 / 60 = 1 and 95 %
     * 60 = 35, which gives "01:35"; 120000 ms gives "02:00".
     */
    private fun formatTime(timeInMilliSeconds: Long): String {


        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliSeconds)
        val minutesleft = seconds % 3600 // remove the hours from the seconds
        return String.format("%02d:%02d", minutesleft / 60,
                seconds % 60)
    }

    fun startTimer(timeInMilliSeconds: Long, timedInterval: Long): CountDownTimer {
        // start() returns the same timer, so the caller keeps a handle that it can cancel later.
        return ResendTimer(timeInMilliSeconds, timedInterval, this).start()
    }

    /**
     * Clearing the code lets the user type four new digits, which fires onCodeComplete again.
     */
    fun clearCodeAndShowError(msg: String) {
        dismissProgressDialog()
        validation_code.clearCode()
        if (verification_content != null) {
            Snackbar.make(verification_content, msg.toPersianDigits(), Snackbar.LENGTH_SHORT).show()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Stops ticks once the view is destroyed; ResendTimer also reaches its views through
        // null-checked access.
        countDownTimer.cancel()
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.type) {
            EventType.PHONE_CHANGE -> {
                // the number was edited: take the new one and restart the countdown
                EventBus.getDefault().getStickyEvent(MessageEvent::class.java)?.let {
                    // The sticky event's input is cast to String; any other type throws
                    // ClassCastException.
                    phoneNumber = it.input as String
                    countDownTimer.cancel()
                    countDownTimer = startTimer(120000, 1000)
                }
            }
            else -> {}
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.hideKeyboard()

        // Only phone, first name and last name are checked; if any is null or empty, the screen
        // backs out.
        if (arguments?.getString("user_phone").isNullOrEmpty() || arguments?.getString("user_firstname").isNullOrEmpty() || arguments?.getString("user_lastname").isNullOrEmpty()) {
            activity?.onBackPressed()
        } else {
            // The remaining keys are read with !!, so each must be present in the arguments.
            phoneNumber = arguments?.getString("user_phone")!!
            userFirstName = arguments?.getString("user_firstname")!!
            userLastName = arguments?.getString("user_lastname")!!
            userImage = arguments?.getString("user_image")!!
            cityId = arguments?.getString("user_city")!!
            signup_Email = arguments?.getString("signup_email")!!
            signup_Pass = arguments?.getString("signup_pass")!!
            signup_IsSubscribe = arguments?.getString("signup_is_subscribe")!!
        }



        // 120000 ms with a 1000 ms interval gives one tick per second for two minutes.
        countDownTimer = startTimer(120000, 1000)
        // Rewrites the label's existing digits in Persian form.
        textView26.text = textView26.text.toString().toPersianDigits()
        button_go_back.setOnClickListener { backClicked(it) }
        resend_sms_btn.setOnClickListener { resendClicked(it) }
        editPhoneNumber.setOnClickListener { editPhoneClicked(it) }
        validation_code.setCodeCompleteListener(object : MyVerificationCodeView.CodeCompleteListener {
            override fun onCodeComplete(isComplete: Boolean) {
                // The isComplete flag is ignored; verification starts only when exactly four
                // characters are entered, and they are sent as Latin digits.
                if (validation_code.textString.length == 4) {
                    showProgressHUD()

                    verifier.verifyCode(
                            userFirstName,
                            userLastName,
                            signup_Email,
                            signup_Pass,
                            phoneNumber,
                            cityId,
                            signup_IsSubscribe,
                            validation_code.textString.toLatinDigits()
                    )
                }
            }


        })
    }


    /**
     * Holds a strong reference to the fragment. Each tick writes the formatted remaining time; at
     * the end it shows "00:00" and makes resend visible.
     */
    private class ResendTimer(timeInMilliSeconds: Long, timedInterval: Long, val fragment: VerificationCodeFragment) : CountDownTimer(timeInMilliSeconds, timedInterval) {
        override fun onFinish() {
            fragment.countDownTxt?.text = "00:00".toPersianDigits()
            fragment.resend_sms_btn?.visibility = View.VISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {
            val formattedTime = fragment.formatTime(millisUntilFinished)
            fragment.countDownTxt?.text = formattedTime.toPersianDigits()
        }

    }

    /**
     * The view is inflated unattached; the synthetic properties used in onViewCreated resolve
     * against it.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_verification_code, container, false)


    /**
     * All eight values are stored as strings under the keys that onViewCreated reads, including
     * the optional-looking image and subscription fields.
     */
    companion object Factory {
        // The keys must match those read in onViewCredited.
        fun newInstance(
                phone: String,
                firstname: String,
                lastname: String,
                cityId: String,
                userImage: String,
                signup_Email: String,
                signup_Pass: String,
                signup_IsSubscribe: String
        ): VerificationCodeFragment {
            val fragment = VerificationCodeFragment()
            val bundle = Bundle()
            bundle.putString("user_phone", phone)
            bundle.putString("user_firstname", firstname)
            bundle.putString("user_lastname", lastname)
            bundle.putString("user_image", userImage)
            bundle.putString("user_city", cityId)
            bundle.putString("signup_email", signup_Email)
            bundle.putString("signup_pass", signup_Pass)
            bundle.putString("signup_is_subscribe", signup_IsSubscribe)

            fragment.arguments = bundle
            return fragment
        }
    }
}
