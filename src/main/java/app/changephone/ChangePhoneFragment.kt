/*
 * Shows a user's name and avatar and lets them enter a new phone number, which is then sent with
 * the signup fields to a PhoneSignupPresenter. newInstance packs every value into the arguments
 * bundle, and onViewCreated copies them into lateinit fields. submitPhone validates the typed
 * number and calls presenter.signUp with those fields, so the fields must be set before the submit
 * button is pressed. showToast and savePhone are public, and savePhone posts the number through
 * EventPoster and then leaves the screen.
 */
package app.changephone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.DalvaDex.Obranor.R
import app.common.EventPoster
import app.common.InputType
import app.common.InputValidator
import app.common.ApiClient
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.ui.BaseScreenFragment
import de.hdodenhof.circleimageview.CircleImageView
import java.lang.ref.WeakReference

class ChangePhoneFragment : BaseScreenFragment() {

    /**
     * These fields are set from the arguments in onViewCreated, and reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var userFirstName: String
    lateinit var userLastName: String
    lateinit var userImage: String
    lateinit var genderId: String

    lateinit var signup_Email: String
    lateinit var signup_Pass: String
    lateinit var signup_IsSubscribe: String
    lateinit var phone: String

    /**
     * The presenter holds this fragment only through a weak reference, so it does not stop the
     * fragment from being garbage-collected.
     */
    private val presenter: PhoneSignupPresenter = PhoneSignupPresenter(WeakReference(this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val phoneNumber = arguments?.getString("user_phone")
        val firstName = arguments?.getString("user_firstname")
        val lastName = arguments?.getString("user_lastname")
        // Only the phone and the two names are checked here. If any of them is null or empty, the
        // screen closes and every lateinit field stays unset.
        if (phoneNumber.isNullOrEmpty() || firstName.isNullOrEmpty() || lastName.isNullOrEmpty()) {
            activity?.onBackPressed()
            return
        } else {
            phone = arguments?.getString("user_phone")!!
            userFirstName = arguments?.getString("user_firstname")!!
            userLastName = arguments?.getString("user_lastname")!!
            // These keys are not checked above. Each one must be present, as newInstance puts it,
            // or !! throws NullPointerException.
            userImage = arguments?.getString("user_image")!!
            genderId = arguments?.getString("user_gender")!!

            signup_Email = arguments?.getString("signup_email")!!
            signup_Pass = arguments?.getString("signup_pass")!!
            signup_IsSubscribe = arguments?.getString("signup_is_subscribe")!!
        }

        this.requireView().findViewById<MyTextView>(R.id.change_phone_username).setText("${userFirstName} ${userLastName}")

        var placeholder = R.drawable.profile_glyph_male

        // A gender id of "2" picks the female glyph, and any other value, such as "1", keeps the
        // male glyph.
        if (genderId == "2")
            placeholder = R.drawable.profile_glyph_female

        // With a non-empty URL, the image cache loads it and shows the placeholder until it
        // arrives. With an empty string, the placeholder becomes the view's background instead.
        if (userImage.isNotEmpty()) {
            ApiClient.getImageCache(context!!)
                .load(userImage)
                .placeholder(placeholder)
                .into(this.requireView().findViewById<CircleImageView>(R.id.imageView_user))
        } else
            this.requireView().findViewById<CircleImageView>(R.id.imageView_user).setBackgroundResource(placeholder)

        val btn_submit: MyButton =
            this.requireView().findViewById(R.id.vwBottom)
        btn_submit.setOnClickListener(this::submitPhone)
        this@ChangePhoneFragment.requireView().findViewById<MyObranorTextView>(R.id.backBtn)
            .setOnClickListener(this::goBack)

    }


    private fun submitPhone(view: View) {

        var inputValidation: Boolean
        val editText: MyEditText =
            this@ChangePhoneFragment.requireView().findViewById(R.id.edittext_phone)
        val errorContainer: LinearLayout =
            this@ChangePhoneFragment.requireView().findViewById(R.id.phone_error_container)
        val errorMessage: MyTextView =
            this@ChangePhoneFragment.requireView().findViewById(R.id.phone_error_txt)
        // The error container and text view are handed to the validator along with the PHONE type,
        // and only a true result lets the sign-up call run.
        inputValidation = InputValidator.validateWithMessage(
            editText,
            InputType.PHONE,
            11,
            errorContainer,
            errorMessage,
            true
        )

        if (inputValidation) {
            // The phone sent comes from the edit text, not from the phone field read from the
            // arguments. The values follow the order first name, last name, email, password,
            // phone, gender, subscribe flag.
            presenter.signUp(
                userFirstName,
                userLastName,
                signup_Email,
                signup_Pass,
                editText.text.toString(),
                genderId,
                signup_IsSubscribe
            )
        }
    }

    fun showToast(msg: String) {
        // The toast is shown only while the fragment has a context, and is otherwise dropped.
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    fun savePhone(phone: String) {

        // The new number is posted as an event before this screen is closed.
        EventPoster.sendPhoneChange(phone)
        goBack()
    }


    private fun goBack(view: View) {
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.change_phone, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    companion object {

        fun newInstance(
            phone: String, firstname: String, lastname: String, genderId: String, userImage: String,
            signup_Email: String, signup_Pass: String, signup_IsSubscribe: String

        ): ChangePhoneFragment {
            // These keys must match the ones read in onViewCreated. Every value, including the
            // gender id and the subscribe flag, is stored as a String.
            val args = Bundle()
            val fragment = ChangePhoneFragment()
            args.putString("user_phone", phone)
            args.putString("user_firstname", firstname)
            args.putString("user_lastname", lastname)
            args.putString("user_image", userImage)
            args.putString("user_gender", genderId)
            args.putString("signup_email", signup_Email)
            args.putString("signup_pass", signup_Pass)
            args.putString("signup_is_subscribe", signup_IsSubscribe)
            fragment.arguments = args
            return fragment
        }
    }

}
