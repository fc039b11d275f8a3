/*
 * Registration screen: on view creation it fills the email from stored guest preferences as
 * read-only, hides the phone field when the guest already has a phone, and fills a city spinner
 * whose first entry is a placeholder. The accept button acts only when the terms checkbox is
 * checked; it validates the form and calls the presenter, using fastRegister when the phone came
 * from preferences and registerUser otherwise. The presenter answers through onRegisterSuccess,
 * onRegisterError or onPhoneVerificationRequired, and each of them dismisses the progress dialog
 * and shows a toast. Views are looked up through a cache that is tied to the current view
 * hierarchy and cleared in onDestroyView.
 */
package app.register

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.account.ProfileFragment
import app.changephone.VerifyPhoneFragment
import app.common.AppStore
import app.common.DropDownAdapter
import app.common.InputType
import app.common.InputValidator
import app.common.UserPreferences
import app.ui.BaseScreenFragment
import app.ui.LinkTouchHandler
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyCompatCheckBox
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResFastRegister
import java.lang.ref.WeakReference
import webview.WebViewFragment

/**
 * register screen.
 */
class RegisterFragment : BaseScreenFragment() {
    /**
     * The presenter keeps only a weak reference to this screen, so a result that arrives after the
     * fragment is gone or its view is not ready is dropped.
     */
    private val presenter = RegisterPresenter(WeakReference(this))
    lateinit var spinner: Spinner
    /**
     * Set only when preferences supplied a phone; it chooses both the validation method and the
     * presenter call in onAcceptClicked.
     */
    var isPhoneFilled: Boolean = false
    /**
     * An empty value means no city is chosen; the spinner listener sets it from cities[position -
     * 1], and validateCity rejects it while empty.
     */
    var cityId: String = ""
    /**
     * Lazy because requireContext only works once the fragment is attached; the copy made on first
     * access fixes the list, and entry i appears at spinner position i + 1.
     */
    private val cities by lazy {
        ArrayList(AppStore.fromContext(requireContext()).cities)
    }

    /**
     * Shows the city names, with the placeholder first, in the spinner using the given item
     * layout.
     */
    class CityAdapter(list: ArrayList<String>, c: Context) :
        DropDownAdapter<String>(c, R.layout.item_pager_indicator_text, list)

    /**
     * Every field is validated into its own val before the results are combined, so every invalid
     * field shows its error at once; each failing field requests focus in turn, so the last
     * failing one keeps it.
     */
    private fun validateFormWithPhone(): Boolean {
        val phoneValid =
            getCachedView<MyEditTextWithError>(R.id.input_layout_phone)!!.validateField(
                type = InputType.PHONE
            )
        val passwordValid =
            getCachedView<MyEditTextWithError>(R.id.input_layout_password)!!.trim.validateField(
                5,
                InputType.PASSWORD
            )
        val firstNameValid =
            getCachedView<MyEditTextWithError>(R.id.input_layout_name)!!.trim.validateField(1)
        val lastNameValid =
            getCachedView<MyEditTextWithError>(R.id.input_layout_lastname)!!.trim.validateField(
                1
            )
        /**
         * Boolean.and does not short-circuit, so validateCity also runs and marks the spinner even
         * when an earlier field failed.
         */
        return phoneValid
            .and(passwordValid)
            .and(firstNameValid)
            .and(lastNameValid)
            .and(validateCity())
    }

    /**
     * Same checks as validateFormWithPhone without the phone field, used when the phone was filled
     * and hidden from preferences.
     */
    private fun validateFormWithoutPhone(): Boolean {
        val passwordValid =
            getCachedView<MyEditTextWithError>(R.id.input_layout_password)!!.trim.validateField(
                5,
                InputType.PASSWORD
            )
        val firstNameValid =
            getCachedView<MyEditTextWithError>(R.id.input_layout_name)!!.trim.validateField(1)
        val lastNameValid =
            getCachedView<MyEditTextWithError>(R.id.input_layout_lastname)!!.trim.validateField(
                1
            )
        return passwordValid
            .and(firstNameValid)
            .and(lastNameValid)
            .and(validateCity())
    }

    /**
     * Reached after fastRegister succeeds; the login state is saved only when the response carries
     * a non-empty token, but the toast and navigation happen either way.
     */
    internal fun onRegisterSuccess(response: JResponse<JResFastRegister>) {
        if (response.result.token != null && response.result.token!!.isNotEmpty()) {
            UserPreferences(requireContext()).userToken = response.result.token
            UserPreferences(requireContext()).isLoggedIn = true
            // Marks the app store as not ready after the token changes.
            AppStore.fromContext(requireContext()).isReady = false
        }
        Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()

        dismissProgressDialog()
        // popToRoot takes this screen off its activity at once, so the activity is kept first.
        val mainActivity = activity as MainActivity
        mainActivity.popToRoot()
        // Only when the most recent tab in the history is tab 0 is a ProfileFragment pushed as its
        // root; otherwise the user stays on the root of that tab.
        if (mainActivity.tabHistory.last() == 0) {
            mainActivity.pushRootFragment(ProfileFragment())
        }
    }

    /**
     * Shared failure path for both presenter calls: it closes the progress dialog and shows the
     * server or error message.
     */
    internal fun onRegisterError(message: String) {
        dismissProgressDialog()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reached after registerUser succeeds; it hands the form values to VerifyPhoneFragment in the
     * order phone, first name, last name, city, an empty string, email, password and the
     * daily-inform flag as "1" or "0".
     */
    internal fun onPhoneVerificationRequired(message: String) {
        dismissProgressDialog()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        pushFragment(
            VerifyPhoneFragment.newInstance(
                getCachedView<MyEditTextWithError>(R.id.input_layout_phone)!!.text,
                getCachedView<MyEditTextWithError>(R.id.input_layout_name)!!.text,
                getCachedView<MyEditTextWithError>(R.id.input_layout_lastname)!!.text,
                cityId,
                "",
                getCachedView<MyEditTextWithError>(R.id.input_layout_email)!!.text,
                getCachedView<MyEditTextWithError>(R.id.input_layout_password)!!.text,
                if (getCachedView<MyCompatCheckBox>(R.id.checkbox_daily_inform)!!.isChecked) "1" else "0"
            ), false
        )
    }

    // extension function of MyEditTextWithError
    private fun MyEditTextWithError.validateField(
        value: Int? = null,
        type: InputType? = null
    ): Boolean {
        // Returns the result of InputValidator and keeps the error display in step with it: on
        // failure the field takes focus and shows its error, and on success any earlier error is
        // hidden.
        return if (!InputValidator.validateCustomField(this, value, type)) {
            requestFocus()
            setErrorVisibility(true)
            false
        } else {
            setErrorVisibility(false)
            true
        }

    }

    /**
     * With no city chosen, this writes an error text in the error color into the spinner's first
     * child, which is the view that shows the current selection; it assumes the spinner has
     * already laid out that child.
     */
    private fun validateCity(): Boolean {
        if (cityId.isEmpty()) {
            (spinner.getChildAt(0) as TextView).text = context?.getString(R.string.city_empty)
            (spinner.getChildAt(0) as TextView).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.error_color
                )
            )
            return false
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = UserPreferences(requireContext())
        // Stored guest email data must exist here, because !! throws otherwise; the email shown is
        // the first value of the pair, and the field is disabled so it cannot be edited.
        val guestEmailAndSigned = prefs.guestEmailAndSigned!!
        getCachedView<MyEditTextWithError>(R.id.input_layout_email)!!.apply {
            text = guestEmailAndSigned.first
            disable()
        }
        val guestPhoneAndHasPhone = prefs.guestPhoneAndHasPhone
        // The phone field is filled, disabled and hidden only when the stored pair exists and its
        // second value is true; in every other case it stays editable and isPhoneFilled stays
        // false.
        if (guestPhoneAndHasPhone != null && guestPhoneAndHasPhone.second) {
            isPhoneFilled = true
            getCachedView<MyEditTextWithError>(R.id.input_layout_phone)!!.apply {
                this.text = guestPhoneAndHasPhone.first
                disable()
                visibility = View.GONE
            }
        }
        // The real Spinner is nested inside the spinner_cities container view.
        spinner = (getCachedView<View>(R.id.spinner_cities))!!.findViewById(R.id.spinner)
        setupCities()
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the placeholder, so it clears the choice; for example, position 3
                // picks cities[2]. Picking a real city also restores the normal title color after
                // validateCity turned it red.
                if (position != 0) {
                    (getCachedView<View>(R.id.spinner_cities))!!.isEnabled = true
                    cityId = cities[position - 1].cityId.toString()
                    val t = parent?.getChildAt(0) as TextView?
                    t?.setTextColor(
                        resolveThemeAttrData(
                            context!!,
                            R.attr.item_title_color
                        )
                    )
                } else {
                    cityId = ""
                }
            }
        }
        // The button is always clickable; onAcceptClicked checks the terms checkbox itself.
        getCachedView<MyButton>(R.id.button_accept)!!.setOnClickListener { button ->
            onAcceptClicked(
                button
            )
        }
        setupTermsCheckbox()
        getCachedView<MyObranorTextView>(R.id.btnBack)!!.setOnClickListener { textView ->
            onBackClicked(
                textView
            )
        }

    }

    /**
     * Inserting the placeholder at index 0 shifts every city one position later than in cities,
     * which the spinner listener undoes with position - 1.
     */
    private fun setupCities() {
        val cityNames = ArrayList(cities.map { it.cityName })
        // The !! throws if the fragment is detached at this point.
        cityNames.add(0, context?.getString(R.string.city_SelectOption)!!)
        val adapter = CityAdapter(cityNames, requireContext())
        spinner.adapter = adapter
    }

    private fun setupTermsCheckbox() {
        // Toggling the terms checkbox only recolors the accept button; it does not enable or
        // disable it.
        getCachedView<MyCompatCheckBox>(R.id.checkbox_accept_policy)!!.checkBox.setOnCheckedChangeListener { button, isChecked ->
            updateAcceptButtonColor(
                button,
                isChecked
            )
        }
        //links
        val spannableString = SpannableString(getString(R.string.registerFragment_terms_desc))
        // Tapping the linked part of the terms text opens a WebViewFragment with the terms title
        // and a fixed terms URL.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            // click handling
            override fun onClick(textView: View) {
                val fragment = WebViewFragment()

                val bundle = Bundle()
                // The title is stored under a key read from resources, while the URL uses the
                // literal key "url".
                bundle.putString(getString(R.string.webview_key_title), getString(R.string.terms))
                bundle.putString(
                    "url",
                    "https://deals.example/page/term-and-conditions?app"
                )
                fragment.arguments = bundle
                pushFragment(fragment, true)
            }

            // deleting the underlining
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the default link drawing, such as the link color, but removes the
                // underline.
                ds.isUnderlineText = false
            }
        }
        val color = ForegroundColorSpan(
            ContextCompat.getColor(
                requireContext(),
                R.color.primary_color
            )
        )

        // Both spans cover the characters at indexes 0 to 14, so the terms string must be at least
        // 15 characters long or setSpan throws.
        spannableString.setSpan(clickableSpan, 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(color, 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        getCachedView<MyCompatCheckBox>(R.id.checkbox_accept_policy)!!.setText(
            spannableString)
        // Without this movement method, the ClickableSpan in the checkbox text would not receive
        // taps.
        getCachedView<MyCompatCheckBox>(R.id.checkbox_accept_policy)!!.textView.movementMethod =
            LinkTouchHandler.instance
    }


    /**
     * updates `Accept` button color based
     * one whether accepting terms checkbox
     * is checked or not
     */
    private fun updateAcceptButtonColor(button: CompoundButton?, isChecked: Boolean) {
        // The checked state gets the tint_checked color and the unchecked state gets button_color.
        if (isChecked) {
            ViewCompat.setBackgroundTintList(
                getCachedView<MyButton>(R.id.button_accept)!!,
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.tint_checked)
                )
            )
        } else
            ViewCompat.setBackgroundTintList(
                getCachedView<MyButton>(R.id.button_accept)!!,
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.button_color)
                )
            )
    }

    /**
     * called when accept button is pressed
     */
    private fun onAcceptClicked(view: View?) {
        // With the terms unchecked, a tap does nothing and gives no message.
        if (getCachedView<MyCompatCheckBox>(R.id.checkbox_accept_policy)!!.isChecked) {
            if (isPhoneFilled) {
                if (validateFormWithoutPhone())
                    // Sends no phone, because in this case the phone was already stored.
                    presenter.fastRegister(
                        getCachedView<MyEditTextWithError>(R.id.input_layout_name)!!.text,
                        getCachedView<MyEditTextWithError>(R.id.input_layout_lastname)!!.text,
                        getCachedView<MyEditTextWithError>(R.id.input_layout_password)!!.text,
                        cityId,
                        if (getCachedView<MyCompatCheckBox>(R.id.checkbox_daily_inform)!!.isChecked) "1" else "0"
                    )

            } else {
                // Sends the typed phone; on success the presenter leads to
                // onPhoneVerificationRequired instead of finishing the registration.
                if (validateFormWithPhone())
                    presenter.registerUser(
                        getCachedView<MyEditTextWithError>(R.id.input_layout_name)!!.text,
                        getCachedView<MyEditTextWithError>(R.id.input_layout_lastname)!!.text,
                        getCachedView<MyEditTextWithError>(R.id.input_layout_password)!!.text,
                        getCachedView<MyEditTextWithError>(R.id.input_layout_phone)!!.text,
                        cityId,
                        if (getCachedView<MyCompatCheckBox>(R.id.checkbox_daily_inform)!!.isChecked) "1" else "0"
                    )
            }
        }
    }

    /**
     * called when back arrow is pressed
     */
    private fun onBackClicked(view: View?) {
        goBack()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_register,
            container, false
        )
    }

    /**
     * The cached views belong to the destroyed view hierarchy, so they are cleared to keep
     * getCachedView from returning them after the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Returns the cached view when there is one, otherwise it searches the current root view and
     * caches any match; it returns null when there is no view or no match. The cast to T is
     * unchecked, so a wrong type fails where the result is used.
     */
    fun <T : View> getCachedView(@IdRes id: Int): T? {
        var view = viewCache[id]
        if (view == null) view = this.view?.findViewById(id)
        // A missing view is not cached, so the next call searches again.
        if (view != null) viewCache[id] = view else return null
        return view as T
    }
}
