/*
 * Runs the SMS confirmation screen of a phone change. It reads the phone and user details from its
 * arguments, shows a two-minute countdown, and sends the four-digit code to VerificationPresenter
 * once the code view is full. The presenter reports back through navigateBack,
 * showVerificationError, showResendSuccess and showResendError, which dismiss the progress dialog,
 * show a toast or restart the countdown. Editing the number opens ChangePhoneFragment over this
 * hidden screen. A later PHONE_CHANGE event swaps in the new number and restarts the timer.
 */
package app.changephone

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.EventType
import app.common.MessageEvent
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import app.util.toLatinDigits
import app.util.toPersianDigits
import changephone.ChangePhoneFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.components.widgets.MyVerificationCodeView
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class PhoneVerificationFragment : BaseScreenFragment() {

    companion object Factory {

        /**
         * phone is stored as user_phone and userFullName as user_name. onViewCreated leaves the screen if
         * either is null or empty.
         */
        fun newInstance(phone: String, userFullName: String, genderId: String, userImage: String): PhoneVerificationFragment {
            val fragment = PhoneVerificationFragment ()
            val bundle = Bundle()
            bundle.putString("user_phone", phone)
            bundle.putString("user_name", userFullName)
            bundle.putString("user_image", userImage)
            bundle.putString("user_gender", genderId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These three are set only in the else branch of onViewCreated, and because they are lateinit,
     * reading any of them before that throws.
     */
    lateinit var genderId: String
    lateinit var userFullName: String
    lateinit var userImage: String
    /**
     * verifyCode and resendCode send an empty string when this is null, and a PHONE_CHANGE event
     * replaces it.
     */
    var phone: String? = null
    /**
     * Assigned in onViewCreated and reassigned on every restart; onMessageEvent, showResendSuccess
     * and onDestroyView all cancel it, so each needs onViewCreated to have run first.
     */
    lateinit var countDownTimer: CountDownTimer
    /**
     * The fragment is held weakly, so presenter callbacks that arrive after it has been collected
     * are dropped by the null-safe calls.
     */
    val presenter = VerificationPresenter (WeakReference(this))

    // Shows the remaining time and re-enables the resend button when it runs out
    private class CountDownTicker(
        private val fragment: PhoneVerificationFragment,
        millisInFuture: Long,
        countDownInterval: Long,
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        // When time runs out, the display is pinned to 00:00 and the resend button appears;
        // showResendSuccess hides it again. Both lookups go through view?, so nothing happens once
        // the view is gone.
        override fun onFinish() {
            fragment.view?.findViewById<MyTextView>(R.id.countDownTxt)?.text = "00:00"
            fragment.view?.findViewById<MyButton>(R.id.resend_sms_btn)?.apply {
                visibility = View.VISIBLE
            }
        }
        // Each tick rewrites the label in Persian digits, e.g. 65000 ms left becomes 01:05.
        override fun onTick(millisUntilFinished: Long) {
            val formattedTime = fragment.formatTime(millisUntilFinished)
            fragment.view?.findViewById<MyTextView>(R.id.countDownTxt)?.text =
                formattedTime.toPersianDigits()
        }
    }

    /**
     * start returns the timer itself, so the caller gets a running ticker that it can keep for
     * cancelling.
     */
    private fun timer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return PhoneVerificationFragment.CountDownTicker(this, millisInFuture, countDownInterval).start()
    }

    /**
     * Whole hours are dropped and the rest is split into minutes and seconds: 119500 ms truncates
     * to 119 s, giving 01:59.
     */
    private fun formatTime(millis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60
        return String.format("%02d:%02d", minutes, remainingSeconds)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val phone = arguments?.getString("user_phone")
        val userFullName = arguments?.getString("user_name")
        // If the phone or the name is missing, the activity's back action is triggered. Otherwise
        // the fields are copied, and the image and gender must then be present because of the !!
        // checks.
        when{
            phone.isNullOrEmpty() || userFullName.isNullOrEmpty() -> {
                activity?.onBackPressed()
            }
            else -> {
                this.phone = phone
                this.userFullName = userFullName
                this.userImage = arguments?.getString("user_image")!!
                this.genderId = arguments?.getString("user_gender")!!
            }
        }
        // Rewrites the label's current text in place with Persian digits.
        requireView().findViewById<MyTextView>(R.id.textView26).text =
            requireView().findViewById<MyTextView>(R.id.textView26).text.toString()
                .toPersianDigits()
        // Two-minute countdown before the code can be resent
        countDownTimer = timer(120000L, 1000L)

        requireView().findViewById<MyObranorTextView>(R.id.button_go_back)
            .setOnClickListener {
                onBackClicked(it)
            }
        requireView().findViewById<MyButton>(R.id.resend_sms_btn).setOnClickListener {
            onResendClicked(it)
        }

        requireView().findViewById<MyTextView>(R.id.editPhoneNumber).setOnClickListener {
            onEditPhoneClicked(view, it)
        }

        // Submits the code as soon as all four digits have been entered
        val codeFinishListener = object : MyVerificationCodeView.CodeCompleteListener {
            // The isComplete flag is ignored and the length of the entered text decides. Digits
            // are converted to Latin before sending, so a code typed in Persian digits reaches the
            // server in Latin form.
            override fun onCodeComplete(isComplete: Boolean) {
                if (requireView().findViewById<MyVerificationCodeView>(
                        R.id.validation_code
                    ).getTextString().length == 4
                ) {
                    showProgressHUD()
                    presenter.verifyCode(
                        this@PhoneVerificationFragment.phone ?: "",
                        requireView().findViewById<MyVerificationCodeView>(
                            R.id.validation_code
                        ).getTextString().toLatinDigits()
                    )
                }
            }
        }
        requireView().findViewById<MyVerificationCodeView>(R.id.validation_code)
            .setCodeCompleteListener(codeFinishListener)
    }

    /**
     * After a PHONE_CHANGE event, the new number comes from the sticky MessageEvent's input, which
     * must be a String, and the countdown restarts from two minutes.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if (event.type == EventType.PHONE_CHANGE) {
            val messageEvent = EventBus.getDefault().getStickyEvent(MessageEvent::class.java)
            if (messageEvent != null) {
                phone = messageEvent.input as String
                countDownTimer.cancel()
                countDownTimer = timer(120000L, 1000L)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.verify_phone_fragment, container, false)
    }

    fun onBackClicked(view: View) {
        goBack()
    }

    fun onResendClicked(view: View) {
        presenter.resendCode(phone ?: "")
    }

    fun onEditPhoneClicked(view: View, clickedView: View) {
        hideKeyboard(view)
        replaceFragment(ChangePhoneFragment.newInstance(userFullName, userImage, genderId))
    }

    fun navigateBack() {
        dismissProgressDialog()
        activity?.onBackPressed()
    }

    /**
     * Hides this screen instead of removing it, so this fragment and its fields stay in place
     * while the new screen is on top. Popping the editPhone back stack entry shows this screen
     * again.
     */
    fun replaceFragment(fragment: BaseScreenFragment) {
        val ft = fragmentManager?.beginTransaction()
        ft?.hide(this)
        ft?.add(android.R.id.content, fragment)
        ft?.addToBackStack("editPhone")
        ft?.commit()
    }

    /**
     * Clears the entered digits so the user starts the code over. The toast appears only while
     * verification_content is found in the view.
     */
    fun showVerificationError(msg: String) {
        dismissProgressDialog()
        requireView().findViewById<MyVerificationCodeView>(R.id.validation_code)
            .clearCode()
        if (view?.findViewById<ConstraintLayout>(R.id.verification_content) != null) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showResendError(msg: String) {
        dismissProgressDialog()
        if (view?.findViewById<ConstraintLayout>(R.id.verification_content) != null) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showResendSuccess(msg: String) {
        requireView().findViewById<MyButton>(R.id.resend_sms_btn).visibility =
            View.GONE
        // The earlier timer may still be running, so it is cancelled before this restarts it.
        countDownTimer.cancel()
        countDownTimer = timer(120000L, 1000L)
        if (view?.findViewById<ConstraintLayout>(R.id.verification_content) != null) {
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops the ticker so it no longer tries to update a view that has been torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer.cancel()
    }

}
