/*
 * Collects a phone number to finish a signup whose other details arrive as fragment arguments.
 * newInstance packs those details into a Bundle, and onViewCreated unpacks them into lateinit
 * fields, shows the user's name and avatar, and wires the buttons. On submit the phone is
 * validated and passed with the stored details to SignupPresenter. The presenter calls back
 * showSnackbar on failure or onPhoneUpdated on success, which posts the phone change and leaves
 * the screen.
 */
package app.changephone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.ApiClient
import app.common.EventPoster
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.signup_container.*
import java.lang.ref.WeakReference

class SignupFragment : BaseScreenFragment() {

    /**
     * These fields are assigned only in onViewCreated from the arguments. Reading one before that,
     * or after the early return there, throws UninitializedPropertyAccessException.
     */
    lateinit var userPhone : String
    lateinit var userFirstName : String
    lateinit var userLastName : String
    lateinit var userImage : String
    lateinit var genderId : String
    lateinit var signup_Email : String
    lateinit var signup_Pass : String
    lateinit var signup_IsSubscribe :String
    /**
     * The presenter holds this fragment through a WeakReference, so its pending network callbacks
     * do not keep the fragment alive.
     */
    private val presenter = SignupPresenter(WeakReference(this))


    /**
     * Only a phone accepted by InputValidator reaches the presenter. Otherwise the empty else
     * branch makes the click do nothing further.
     */
    fun onPhoneSubmit(view: View)=if (InputValidator.validateWithMessage(
            edittext_phone, InputType.PHONE, 11,
            phone_error_container, phone_error_txt, true
        )) presenter.signUp(userFirstName, userLastName, signup_Email, signup_Pass, edittext_phone.text.toString(), genderId, signup_IsSubscribe) else {
    }

    fun showSnackbar(msg: String) {
        // The synthetic view lookup can be null once the view is gone, for example when a late
        // callback arrives, and then no snackbar is shown.
        if(change_phone_content != null)
            Snackbar.make(change_phone_content, msg, Snackbar.LENGTH_SHORT).show()
    }
    /**
     * SignupPresenter calls this on success. It hands the value to EventPoster first and then
     * leaves the screen with goBack.
     */
    fun onPhoneUpdated(phone: String) {
        EventPoster.sendPhoneChange(phone)
        goBack()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only phone, first name and last name are checked for presence. If any is null or empty,
        // the screen pops itself by back press and returns before touching any view.
        if (!arguments?.getString("user_phone").isNullOrEmpty() &&
            !arguments?.getString("user_firstname").isNullOrEmpty() &&
            !arguments?.getString("user_lastname").isNullOrEmpty()
        ) {
            userPhone = arguments?.getString("user_phone")!!
            userFirstName = arguments?.getString("user_firstname")!!
            userLastName = arguments?.getString("user_lastname")!!
            // The remaining keys are read with !! without a check, so each must have been stored
            // non-null, as newInstance does.
            userImage = arguments?.getString("user_image")!!
            genderId = arguments?.getString("user_gender")!!
            signup_Email = arguments?.getString("signup_email")!!
            signup_Pass = arguments?.getString("signup_pass")!!
            signup_IsSubscribe  = arguments?.getString("signup_is_subscribe")!!

        } else {
            activity?.onBackPressed()
            return
        }


        change_phone_username.text=userFirstName + " " + userLastName

        // The avatar depends on genderId: "2" selects ic_male_user_avatar, and any other value,
        // such as "1", keeps ic_profile.
        var icon = R.drawable.ic_profile
        if (genderId == "2") {
            icon = R.drawable.ic_male_user_avatar
        }
        // A non-empty image URL is loaded through the ApiClient image cache with the chosen icon
        // as placeholder. An empty URL shows the icon directly as the background.
        if (userImage.isNotEmpty()){
            ApiClient
                .getImageCache(this.context!!)
                .load(userImage)
                .placeholder(icon)
                .into(imageView_user)
        }
        else{
            imageView_user.setBackgroundResource(icon);
        }

        vwBottom.setOnClickListener(this::onPhoneSubmit)
        backBtn.setOnClickListener(this::onBackClick)
    }

    fun onBackClick(view: View) {
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.signup_container, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Stores all eight values under the exact keys onViewCreated reads. A fragment created without
     * these arguments closes itself at the presence check.
     */
    companion object SignupFragmentFactory {
        fun newInstance(
            phone: String,
            firstname: String,
            lastname: String,
            genderId: String,
            userImage: String,
            signup_Email: String,
            signup_Pass: String,
            signup_IsSubscribe: String
        ): SignupFragment {
            val args = Bundle()
            val fragment = SignupFragment()
            args.putString("user_phone", phone)
            args.putString("user_firstname", firstname)
            args.putString("user_lastname", lastname)
            args.putString("user_image", userImage)
            args.putString("user_gender", genderId)
            args.putString("signup_email", signup_Email)
            args.putString("signup_pass", signup_Pass)
            args.putString("signup_is_subscribe",signup_IsSubscribe)

            fragment.arguments = args
            return fragment
        }
    }
}
