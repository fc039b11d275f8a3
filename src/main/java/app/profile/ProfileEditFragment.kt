/*
 * Lets the user view and edit their profile: every resume asks the presenter for the user, and the
 * presenter reports back through refresh, showMessage and handleUpdateResult. Both submit buttons
 * send the typed fields to presenter.updateProfile. The main button runs validateForm first, while
 * the phone button checks only the phone number. The gender field holds the selected id and is
 * shared by the selector buttons, populateForm and both submit paths. After an update, the
 * fragment either moves to PhoneVerificationFragment or copies the edited names into the AppStore
 * user and goes back.
 */
package app.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.changephone.PhoneVerificationFragment
import app.common.ApiClient
import app.common.AppStore
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R
import androidx.core.view.ViewCompat
import kotlinx.android.synthetic.main.fragment_profile_edit.*
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class ProfileEditFragment : BaseScreenFragment() {

    /**
     * The presenter gets only a weak reference to this fragment. Its user object is read by
     * populateForm, setGender and both submit handlers.
     */
    private val presenter = ProfilePresenter(WeakReference(this))
    /**
     * Holds the gender id sent with every update. It starts at "1" and only setGender changes it.
     */
    private var gender = "1"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The profile is fetched on every resume, so the form is reloaded whenever the fragment
        // comes back to the foreground.
        presenter.fetchProfile()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        ViewCompat.setElevation(first_info_container, 2.dpToPx(context).toFloat())
        ViewCompat.setElevation(sex_container, 2.dpToPx(context).toFloat())
        ViewCompat.setElevation(retype_pass_container, 2.dpToPx(context).toFloat())

        // The spinner stays up until the presenter calls refresh or showMessage, and both of those
        // dismiss it.
        showProgressHUD(true)
        maleSelectorBtn.setOnClickListener { setGender("1") }
        femaleSelectorBtn.setOnClickListener { setGender("2") }

        confirmBtn.setOnClickListener {
            if (validateForm()) {
                showProgressHUD(true)
                // For a user whose phone is already verified, the phone is sent as null. Otherwise
                // the typed number goes with the rest of the form.
                presenter.updateProfile(
                    editTextName.text.toString(),
                    editTextSurName.text.toString(),
                    gender,
                    editTextNationalCode.text.toString(),
                    editTextSheba.text.toString(),
                    if (presenter.user.verifiedPhone == true) null else editTextPhone.text.toString(),
                    editTextOldPass.text.toString(),
                    editTextNewPass.text.toString()
                )
            }
        }

        confirmPhoneBtn.setOnClickListener {
            // Only the phone is checked here, as a PHONE input with length 11. The other fields
            // are sent as typed, so an unverified number can be confirmed without the rest of the
            // form passing validateForm.
            if (InputValidator.validateWithMessage(
                    editTextPhone,
                    InputType.PHONE,
                    11,
                    phone_error_container,
                    phone_error_txt
                )
            ) {
                showProgressHUD(true)
                presenter.updateProfile(
                    editTextName.text.toString(),
                    editTextSurName.text.toString(),
                    gender,
                    editTextNationalCode.text.toString(),
                    editTextSheba.text.toString(),
                    editTextPhone.text.toString(),
                    editTextOldPass.text.toString(),
                    editTextNewPass.text.toString()
                )
            }
        }
        backBtn.setOnClickListener { activity?.onBackPressed() }
    }

    fun populateForm() {
        // The confirm-phone button is hidden first and shown again below only for a non-empty
        // phone whose verifiedPhone is exactly false. A null flag leaves the button hidden and the
        // field editable.
        confirmPhoneBtn.visibility = View.GONE
        editTextName.setText(presenter.user.firstName)
        editTextSurName.setText(presenter.user.lastName)
        user_email.setText(presenter.user.email)
        editTextPhone.setText(presenter.user.phone)

        if (presenter.user.verifiedPhone == true) {
            editTextPhone.isEnabled = false
            val color = requireContext().resolveThemeAttrData(R.attr.click_txt_gray_tint_card)
            editTextPhone.setTextColor(color)
        }
        if (presenter.user.phone.isNotEmpty() && presenter.user.verifiedPhone == false) confirmPhoneBtn.visibility = View.VISIBLE

        var defProfImage = R.drawable.male
        // The female placeholder is used only for genderId "2". Any other value, including null,
        // keeps the male one.
        if (presenter.user.genderId != "1" && presenter.user.genderId == "2") defProfImage = R.drawable.female
        
        // A non-empty image is loaded through ApiClient's image cache, with the gender placeholder
        // shown while it loads. An empty string shows the placeholder directly.
        if (presenter.user.image!!.isNotEmpty()) {
            ApiClient.getImageCache(requireContext()).load(presenter.user.image)
                .placeholder(defProfImage)
                .into(imageView_user)
        } else {
            imageView_user.setImageResource(defProfImage)
        }

        editTextNationalCode.setText(presenter.user.nationalCode)
        editTextSheba.setText(presenter.user.sheba)
        // setGender runs last so the highlighted selector and the gender field match the stored
        // id.
        setGender(presenter.user.genderId)
    }

    /**
     * The presenter uses this for messages. It also dismisses any progress dialog that is open.
     */
    fun showMessage(msg: String) { dismissProgressDialog(); Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }

    /**
     * This is the presenter's callback after an update. When verification is required,
     * PhoneVerificationFragment gets the typed phone, the name as "first last", the current gender
     * and the image, or an empty string if the image is null. Otherwise the cached AppStore user
     * takes the edited names so other screens see them, and the fragment goes back.
     */
    fun handleUpdateResult(msg: String, verificationRequired: Boolean) {
        dismissProgressDialog()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

        if (verificationRequired) {
            val username = "${editTextName.text} ${editTextSurName.text}"
            pushFragment(PhoneVerificationFragment.newInstance(editTextPhone.text.toString(), username, gender, presenter.user.image ?: ""), false)
        }
        else {
            AppStore.fromContext(requireContext()).user?.apply {
                firstName = editTextName.text.toString()
                lastName = editTextSurName.text.toString()
            }
            goBack()
        }
    }

    /**
     * Ids "1" and "2" select that gender, and any other value, including null, falls back to "1".
     * The chosen icon and label turn text_red and the other pair turns text6. When the user has no
     * remote image, the avatar also switches to the matching drawable.
     */
    private fun setGender(genderId: String?) {
        if (genderId == "1") {
            gender = "1"
            ic_sex_male.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_red))
            tv_sex_male.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_red))
            ic_sex_female.setTextColor(ContextCompat.getColor(requireContext(), R.color.text6))
            tv_sex_female.setTextColor(ContextCompat.getColor(requireContext(), R.color.text6))
            if (presenter.user.image!!.isEmpty()) imageView_user.setImageResource(R.drawable.male)
        } else if (genderId == "2") {
            gender = "2"
            ic_sex_male.setTextColor(ContextCompat.getColor(requireContext(), R.color.text6))
            tv_sex_male.setTextColor(ContextCompat.getColor(requireContext(), R.color.text6))
            ic_sex_female.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_red))
            tv_sex_female.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_red))
            if (presenter.user.image!!.isEmpty()) imageView_user.setImageResource(R.drawable.female)
        } else {
            gender = "1"
            ic_sex_male.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_red))
            tv_sex_male.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_red))
            ic_sex_female.setTextColor(ContextCompat.getColor(requireContext(), R.color.text6))
            tv_sex_female.setTextColor(ContextCompat.getColor(requireContext(), R.color.text6))
            if (presenter.user.image!!.isEmpty()) imageView_user.setImageResource(R.drawable.male)
        }
    }

    /**
     * The presenter's callback after a fetch: fill the form, then drop the spinner.
     */
    fun refresh() { populateForm(); dismissProgressDialog() }

    /**
     * Every error container is hidden first. Each check then folds into validated with "&&
     * validated", so all checks run and show their own messages instead of stopping at the first
     * failure. Only the phone and Sheba branches return early.
     */
    private fun validateForm(): Boolean {
        name_error_container.visibility = View.GONE
        surname_error_container.visibility = View.GONE
        phone_error_container.visibility = View.GONE
        nationalcode_error_container.visibility = View.GONE
        sheba_error_container.visibility = View.GONE
        password_error_container.visibility = View.GONE
        re_password_error_container.visibility = View.GONE
        old_password_error_container.visibility = View.GONE
        var validated = true

        val phoneValidatable = InputValidator.validateWithMessage(editTextPhone, InputType.PHONE, 11, phone_error_container, phone_error_txt)

        // A valid phone on a user whose verifiedPhone is exactly false stops validation here with
        // the phone-changed message, and the confirm-phone button is shown. That number can then
        // be submitted only through confirmPhoneBtn. In the else branch the same check runs again
        // and its result is folded in.
        if (phoneValidatable && presenter.user.verifiedPhone == false) {
            phone_error_container.visibility = View.VISIBLE
            phone_error_txt.text = getString(R.string.validation_phone_changed)
            confirmPhoneBtn.visibility = View.VISIBLE
            return false
        } else {
            validated = InputValidator.validateWithMessage(editTextPhone, InputType.PHONE, 11, phone_error_container, phone_error_txt) && validated
        }

        validated = InputValidator.validateWithMessage(editTextName, InputType.NAME, null, name_error_container, name_error_txt) && validated
        validated = InputValidator.validateWithMessage(editTextSurName, InputType.NAME, null, surname_error_container, surname_error_error_txt) && validated

        // The national code is optional. It is checked as a 10-length NATIONAL_CODE only when
        // filled.
        if (editTextNationalCode.text?.isNotEmpty() == true) {
            validated = InputValidator.validateWithMessage(editTextNationalCode, InputType.NATIONAL_CODE, 10, nationalcode_error_container, nationalcode_error_txt) && validated
        }

        // The old password is required as soon as either new-password field has text. For example,
        // new "abcdef" with an empty old password raises the enter-old error.
        if ((editTextNewPass.text?.isEmpty() == true && editTextReTypeNewPass.text?.isEmpty() == true).not()) {
            if (editTextOldPass.text?.isEmpty() == true) {
                old_password_error_txt.text = getString(R.string.validation_pass_enter_old)
                old_password_error_container.visibility = View.VISIBLE
                validated = false
            }
        }
        // A non-blank new password needs at least 6 characters. "abc" fails with the
        // minimum-length message.
        if (editTextNewPass.text.isNullOrBlank().not()) {
            if ((editTextNewPass.text?.length ?: 0) < 6) {
                password_error_txt.text = getString(R.string.validation_pass_min_6)
                password_error_container.visibility = View.VISIBLE
                validated = false
            }
        }
        // A retyped password under 6 characters shows the same minimum-length message, though a
        // branch below may replace that text.
        if (editTextReTypeNewPass.text.isNullOrBlank().not()) {
            if ((editTextReTypeNewPass.text?.length ?: 0) < 6) {
                re_password_error_txt.text = getString(R.string.validation_pass_min_6)
                re_password_error_container.visibility = View.VISIBLE
            }
        }

        // These three branches exclude each other. Empty new with a filled retype asks for the new
        // password. A filled new with an empty retype asks for the retype. When both are filled
        // they must match exactly. When both are empty, no error is shown.
        if (editTextNewPass.text?.isEmpty() == true && editTextReTypeNewPass.text?.isEmpty() != true) {
            re_password_error_txt.text = getString(R.string.validation_pass_enter_new)
            re_password_error_container.visibility = View.VISIBLE
            validated = false
        }
        else
        if (editTextNewPass.text?.isEmpty() != true && editTextReTypeNewPass.text?.isEmpty() == true) {
            re_password_error_txt.text = getString(R.string.validation_pass_replay_new)
            re_password_error_container.visibility = View.VISIBLE
            validated = false
        }
        else
        if (editTextNewPass.text?.isEmpty() != true && editTextReTypeNewPass.text?.isEmpty() != true) {
            if (editTextNewPass.text.toString() != editTextReTypeNewPass.text.toString()) {
                re_password_error_txt.text = getString(R.string.validation_pass_not_match)
                re_password_error_container.visibility = View.VISIBLE
                validated = false
            }
        }

        // The Sheba number is optional. A value starting with "IR" in any case and longer than 3
        // characters must be 26 long with only digits after the prefix. A bare 24-digit value gets
        // "IR" prepended and is accepted. Anything else shows the invalid-Sheba error.
        if (editTextSheba.text?.isNotEmpty() == true) {
            if ((editTextSheba.text?.length ?: 0) > 3 && editTextSheba.text?.subSequence(0, 2).toString().uppercase() == "IR") {
                if (editTextSheba.text?.length == 26 && (editTextSheba.text?.subSequence(2, editTextSheba.text?.length ?: 2)?.toString() ?: "").all { it.isDigit() }){
                    // Sheba is the last check, so returning validated here keeps the results of
                    // all the earlier checks.
                    return validated
                }
                else {
                    sheba_error_container.visibility = View.VISIBLE
                    sheba_error_txt.text = getString(R.string.validation_invalid_sheba)
                    return false
                }
            }
            else if (editTextSheba.text?.length == 24 && (editTextSheba.text  ?: "").all { it.isDigit() }) {
                // The field is rewritten so that confirmBtn, which reads the fields after
                // validateForm returns, sends the value with its prefix. For example, 24 digits
                // become "IR" plus those digits, 26 characters in all.
                editTextSheba.setText("IR${editTextSheba.text}")
                return validated
            }
            else {
                sheba_error_container.visibility = View.VISIBLE
                sheba_error_txt.text = getString(R.string.validation_invalid_sheba)
                validated = false
            }
        }
        return validated
    }

    /**
     * This only delegates to the base class. No view references are cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
