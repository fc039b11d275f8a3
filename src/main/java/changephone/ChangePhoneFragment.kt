/*
 * Shows a screen where the user enters a new phone number. The name, image and gender come in
 * through the arguments built by newInstance and are displayed in onViewCreated. The submit button
 * validates the input and passes the number to a PhoneVerifier. The verifier calls onPhoneChanged
 * on success or showSnackbar on failure. The three lateinit fields are read in onViewCreated
 * whatever happens, so the fragment must be created with a non-empty user name.
 */
package changephone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.google.android.material.snackbar.Snackbar
import de.hdodenhof.circleimageview.CircleImageView
import app.common.ApiClient
import app.common.EventPoster
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import java.lang.ref.WeakReference

class ChangePhoneFragment : BaseScreenFragment() {

    private lateinit var userFullName: String;
    private lateinit var userImage: String;
    private lateinit var genderId: String;

    /**
     * The verifier holds the fragment only weakly, and its callbacks reach the fragment through
     * ?.; they do nothing once the reference has been cleared.
     */
    private val phoneVerifier = PhoneVerifier(WeakReference(this@ChangePhoneFragment))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The image and gender are read only when a non-empty name is present, and the !! asserts
        // that both keys were also stored.
        if (!arguments?.getString("user_name").isNullOrEmpty()) {
            userFullName = arguments?.getString("user_name")!!;
            userImage = arguments?.getString("user_image")!!;
            genderId = arguments?.getString("user_gender")!!;
        }
        val usernameTxt = requireView().findViewById<MyTextView>(R.id.change_phone_username)

        usernameTxt.text = userFullName;
        var placeHolder: Int = R.drawable.big_avatar_male;
        // The gender id "2" selects the female placeholder drawable; every other id keeps the male
        // one.
        if (genderId == "2") {
            placeHolder = R.drawable.big_avatar_female;
        }
        // With an image path, the cache loader shows the placeholder until the image loads. With
        // an empty path, the placeholder is set as the view's background instead.
        if (userImage.isNotEmpty()) {
            ApiClient.getImageCache(requireContext()).load(userImage)
                .placeholder(placeHolder)
                .into(
                    requireView().findViewById(R.id.imageView_user) as CircleImageView,
                )
        } else {
            requireView().findViewById<CircleImageView>(R.id.imageView_user)
                .setBackgroundResource(placeHolder)
        }
        requireView().findViewById<MyButton>(R.id.button_submit).setOnClickListener(::onSubmitClick)
        requireView().findViewById<MyObranorTextView>(R.id.backBtn).setOnClickListener(::onBackClick)
    }

    private fun onBackClick(@Suppress("UNUSED_PARAMETER") v: View) {
        activity?.onBackPressed()
    }

    private fun onSubmitClick(@Suppress("UNUSED_PARAMETER") v: View) {
        val phoneInput = requireView().findViewById<MyEditText>(R.id.edittext_phone)
        val phoneError = requireView().findViewById<LinearLayout>(R.id.phone_error_container)
        val phoneErrorTxt = requireView().findViewById<MyTextView>(R.id.phone_error_txt)

        // The error container and text view are passed to the validator along with the phone type
        // and an 11-character minimum. The request goes out only when the validator returns true.
        if (InputValidator.validateWithMessage(
                editText = phoneInput,
                type = InputType.PHONE,
                minLength = 11,
                container = phoneError,
                textView = phoneErrorTxt
            )
        ) {
            val phone = phoneInput.text.toString()
            phoneVerifier.requestVerification(phone)
        }
    }

    /**
     * PhoneVerifier calls this after the profile edit succeeds. The change event is posted first,
     * then goBack leaves the screen.
     */
    fun onPhoneChanged(phone: String) {
        EventPoster.sendPhoneChange(phone)
        goBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.change_phone_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The bundle keys must match the ones onViewCreated reads. An empty userName means the
         * other two values are never read.
         */
        fun newInstance(userName: String, userImage: String, genderId: String): ChangePhoneFragment {
            val fragment = ChangePhoneFragment()
            val args = Bundle()
            args.putString("user_name", userName)
            args.putString("user_image", userImage)
            args.putString("user_gender", genderId)
            fragment.arguments = args
            return fragment
        }
    }

    fun showSnackbar(msg: String) {
        // view is null after the view is destroyed, so a failure that arrives late shows no
        // snackbar instead of throwing.
        val contentLayout = view?.findViewById<RelativeLayout>(R.id.change_phone_content)
        if (contentLayout != null) {
            Snackbar.make(contentLayout, msg, Snackbar.LENGTH_SHORT).show()
        }
    }
}
