/*
 * Drives a two-step phone check that ends by showing a discount code. The user enters a phone
 * number and submit asks the presenter to send a code. The presenter then calls back onCodeSent,
 * showResendSuccess, showSendError, onVerifySuccess or showVerifyError on this fragment. A
 * 120-second ResendCountDownTimer shows the time left and, when it ends, sets the presenter's
 * resendAllowed flag so the next submit resends instead of verifying. The presenter's codeSent,
 * resendAllowed and editingPhone flags are the shared state that decides what each click does, and
 * views are looked up through findChildView, which caches them until the view is destroyed.
 */
package app.verification

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.AppStore
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.util.formatInt
import app.util.hideKeyboard
import app.util.parseDoubleToInt
import app.util.prependRtlMark
import app.util.toLatinDigits
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.components.widgets.MyVerificationCodeView
import com.DalvaDex.Obranor.models.responses.JResPromotVerification
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class PhoneVerificationFragment : BaseScreenFragment() {

    /**
     * Given only a weak reference, so its network callbacks can reach the fragment without keeping
     * it alive; it lives as long as this fragment instance, not just the current view.
     */
    val presenter = VerificationPresenter(WeakReference(this))
    /**
     * First assigned in onCodeSent; showResendSuccess cancels and replaces it, so a timer must
     * already have been started before a resend succeeds.
     */
    lateinit var countDownTimer: CountDownTimer
    /**
     * Maps view ids to views found in the current layout; emptied in onDestroyView so views from a
     * destroyed layout are not returned later.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_verification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs when the code view reports completion; like the last branch of onSubmitClick, it
        // checks for exactly four characters and converts the digits to Latin ones before
        // verifying.
        val codeCompleteListener = object : MyVerificationCodeView.CodeCompleteListener {

            override fun onCodeComplete(mobileCode: Boolean) {
                if (findChildView<MyVerificationCodeView>(R.id.validation_code)!!.textString.length == 4) {
                    this@PhoneVerificationFragment.showProgressHUD()
                    presenter.verifyCode(
                        this@PhoneVerificationFragment.findChildView<MyVerificationCodeView>(R.id.validation_code)!!.textString.toLatinDigits()
                    )
                }
            }
        }

        // With no stored user or phone, the field starts empty.
        val phone = AppStore.fromContext(requireContext()).user?.phone ?: ""
        findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.setText(phone)
        findChildView<MyVerificationCodeView>(R.id.validation_code)!!.setCodeCompleteListener(codeCompleteListener)
        findChildView<RelativeLayout>(R.id.vwSubmit)!!.setOnClickListener { onSubmitClick(it) }
        findChildView<RelativeLayout>(R.id.vwDiscard)!!.setOnClickListener { onDiscardClick(it) }
        findChildView<MyObranorTextView>(R.id.button_close_popup)!!.setOnClickListener { onCloseClick(it) }
        findChildView<MyTextView>(R.id.tvEditBtn)!!.setOnClickListener { onEditClick(it) }
        findChildView<RelativeLayout>(R.id.vwCopy)!!.setOnClickListener { onCopyClick(it) }
    }

    private fun onCloseClick(view: View) {
        activity?.onBackPressed()
    }

    private fun onDiscardClick(view: View) {
        activity?.onBackPressed()
    }

    private fun onSubmitClick(view: View) {
        // Branch order matters: before any code is sent, submit requests one; once the timer has
        // finished, it resends; otherwise it verifies the entered code. For example, after
        // onCodeSent and before the timer ends, codeSent is true and resendAllowed is false, so
        // the else branch runs.
        when {
            !presenter.codeSent -> {
                if (isFieldValid(findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!, type = InputType.PHONE)) {
                    hideKeyboard(findChildView<RelativeLayout>(R.id.vwSubmit)!!)
                    showProgressHUD()
                    presenter.requestCode(findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.text)
                }
            }

            // resendCode clears resendAllowed at once, so a second tap during the request falls
            // through to the verify branch.
            presenter.resendAllowed -> {
                if (isFieldValid(findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!, type = InputType.PHONE)) {
                    findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.disable()
                    findChildView<MyTextView>(R.id.tvEditBtn)!!.text = """ویرایش"""
                    showProgressHUD()
                    presenter.resendCode(findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.text)
                }
            }

            else -> {
                // Only a four-character code is sent; shorter input shows a prompt toast instead.
                if (findChildView<MyVerificationCodeView>(R.id.validation_code)!!.textString.length == 4) {
                    hideKeyboard(findChildView<RelativeLayout>(R.id.vwSubmit)!!)
                    showProgressHUD()
                    presenter.verifyCode(findChildView<MyVerificationCodeView>(R.id.validation_code)!!.textString.toLatinDigits())
                } else {
                    Toast.makeText(context, "کد ارسال شده را وارد نمایید", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Toggles between editing and sending. The first tap enables the phone field and relabels the
     * button; the next tap clears editingPhone and, if the number is valid, resends a code to it.
     * If validation fails the flag is still cleared, so the following tap enables the field again.
     */
    private fun onEditClick(view: View) {
        if (presenter.editingPhone) {
            presenter.editingPhone = false
            if (isFieldValid(findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!, type = InputType.PHONE)) {
                hideKeyboard(findChildView<RelativeLayout>(R.id.vwSubmit)!!)
                showProgressHUD()
                presenter.resendCode(findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.text)
            }
        } else {
            presenter.editingPhone = true
            findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.enable()
            findChildView<MyTextView>(R.id.tvEditBtn)!!.text = """ثبت"""
        }
    }

    /**
     * Copies the gift code the presenter stored after a successful verification; before then it
     * copies the presenter's initial value.
     */
    private fun onCopyClick(view: View) {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("Dealhub discount gift code", presenter.giftCode)
        clipboard!!.setPrimaryClip(clip)
        Toast.makeText(context, "کد تخفیف کپی شد.", Toast.LENGTH_LONG).show()
    }

    /**
     * Called by the presenter when a resend succeeds: locks the phone field again and restarts the
     * 120-second countdown, whose finish will set resendAllowed once more.
     */
    fun showResendSuccess(msg: String) {
        dismissProgressDialog()
        findChildView<MyTextView>(R.id.button_submit)?.text = """تایید"""
        findChildView<MyTextView>(R.id.tvEditBtn)!!.text = """ویرایش"""
        findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.disable()

        countDownTimer.cancel()
        countDownTimer = startTimer(120000, 1000)

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showSendError(msg: String) {
        dismissProgressDialog()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showVerifyError(msg: String) {
        dismissProgressDialog()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called after the first code request succeeds; reveals the countdown, code entry and edit
     * button, starts the first timer and sets codeSent, which moves later submits out of the
     * request branch.
     */
    fun onCodeSent() {
        dismissProgressDialog()

        findChildView<MyTextView>(R.id.countDownText)!!.visibility = View.VISIBLE
        countDownTimer = startTimer(120000, 1000)
        findChildView<MyTextView>(R.id.countDownDescription)!!.visibility = View.VISIBLE
        findChildView<MyVerificationCodeView>(R.id.validation_code)!!.visibility = View.VISIBLE
        findChildView<MyTextView>(R.id.tvEditBtn)!!.visibility = View.VISIBLE
        findChildView<MyEditTextWithError>(R.id.input_layout_phone)!!.disable()

        presenter.codeSent = true

        Toast.makeText(context, getText(R.string.verification_code_sent_msg), Toast.LENGTH_SHORT)
            .show()
    }

    fun onVerifySuccess(jResPromotVerification: JResPromotVerification) {
        dismissProgressDialog()
        showDiscount(jResPromotVerification)
    }

    /**
     * Swaps the verification form for the discount panel and builds the description from up to
     * three optional parts, each added only if its value parses to a non-zero number; null or
     * unparsable values count as 0.0 and are left out.
     */
    fun showDiscount(jResPromotVerification: JResPromotVerification) {
        findChildView<ConstraintLayout>(R.id.layout_verification)!!.visibility = View.GONE
        findChildView<RelativeLayout>(R.id.vwDiscard)!!.visibility = View.GONE
        findChildView<RelativeLayout>(R.id.vwSubmit)!!.visibility = View.GONE
        findChildView<RelativeLayout>(R.id.vwCopy)!!.visibility = View.VISIBLE
        findChildView<LinearLayoutCompat>(R.id.layout_discount_code)!!.visibility = View.VISIBLE
        findChildView<MyTextView>(R.id.textView_discount_code)!!.text =
            jResPromotVerification.giftCode

        val percentage = try {
            jResPromotVerification.percentage?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }

        val minimumBasket = try {
            jResPromotVerification.minimomBasket?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }

        val maxValue = try {
            jResPromotVerification.maxValue?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }

        // Example: percentage "10", maxValue "50000" and a null minimomBasket give the percent
        // part, the fixed label and the ceiling part, with no basket part. With no percentage, the
        // text starts with the space before the label.
        var discountDescription = ""
        if (percentage != 0.0) {
            discountDescription += "${jResPromotVerification.percentage!!.toPersianDigits()}%"
        }
        discountDescription += " کد تخفیف"
        if (maxValue != 0.0) {
            discountDescription += " تا سقف ${jResPromotVerification.maxValue!!.parseDoubleToInt().formatInt()} تومان"
        }
        if (minimumBasket != 0.0) {
            discountDescription += " برای سبد های بالای ${jResPromotVerification.minimomBasket!!.parseDoubleToInt().formatInt()} تومان"
        }
        findChildView<MyTextView>(R.id.textView_discount_title)!!.text = discountDescription.prependRtlMark()
    }

    /**
     * Timer used in verify phone screen for resend code functionality.
     *  holds a reference to its caller ([PhoneVerificationFragment]).
     *  */
    class ResendCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val fragment: PhoneVerificationFragment,
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Shows the time left as mm:ss in Persian digits; the safe call skips the update when
         * findChildView returns null after the view is gone.
         */
        override fun onTick(millisUntilTick: Long) {
            fragment.findChildView<MyTextView>(R.id.countDownText)?.text =
                fragment.formatMillis(millisUntilTick).toPersianDigits()
        }

        /**
         * Setting resendAllowed here is what lets the next submit take the resend branch.
         */
        override fun onFinish() {
            fragment.findChildView<MyTextView>(R.id.countDownText)?.text = "00:00".toPersianDigits()
            fragment.findChildView<MyTextView>(R.id.button_submit)?.text = "ارسال مجدد"
            fragment.presenter.resendAllowed = true
        }

    }

    /**
     * formats given milliSeconds to this format:
     * {mm:ss}
     * */
    private fun formatMillis(millisUntilTick: Long): String {
        // Seconds are truncated: 95,500 ms becomes 95 s, shown as 01:35, and the full 120,000 ms
        // shows 02:00. The % 3600 drops whole hours, so the minutes stay below 60.
        val duration = TimeUnit.MILLISECONDS.toSeconds(millisUntilTick)
        return String.format(
            "%02d:%02d",
            duration % 3600 / 60,
            duration % 60
        )
    }

    /**
     * Returns the timer already started, so callers can keep it and cancel it later.
     */
    private fun startTimer(countDownTime: Long, countDownInterval: Long): CountDownTimer {
        return ResendCountDownTimer(
            countDownTime,
            countDownInterval,
            this@PhoneVerificationFragment
        ).start()
    }

    /**
     * On failure, moves focus to the field and shows its error; on success, hides the error. min
     * and type are passed unchanged to InputValidator.validateCustomField.
     */
    private fun isFieldValid(
        editText: MyEditTextWithError,
        min: Int? = null,
        type: InputType? = null,
    ): Boolean {
        return if (!InputValidator.validateCustomField(editText, min, type)) {
            editText.requestFocus()
            editText.setErrorVisibility(true)

            false
        } else {
            editText.setErrorVisibility(false)

            true
        }
    }

    /** Finds a view of this fragment's layout by id, caching it for later lookups. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findChildView(id: Int): T? {
        val cached = viewCache[id]
        // The cast is unchecked, so a wrong type argument only fails where the caller uses the
        // result.
        if (cached != null) return cached as T
        // Misses are not cached: a lookup before the view exists returns null and is retried on
        // the next call.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here means lookups on a newly inflated layout go through findViewById again.
        viewCache.clear()
    }

}
