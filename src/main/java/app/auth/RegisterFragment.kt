/*
 * Runs a registration form with name, last name, email, password, phone, a city spinner, a
 * daily-inform checkbox and a policy checkbox. Tapping register validates the fields, but only
 * while the policy box is ticked, and then hands the values to `RegisterPresenter`. The presenter
 * answers through `onRegisterSuccess` or `showErrorToast`. On success the same entered values are
 * forwarded to `VerificationCodeFragment` and recorded by `EventTracker`. The spinner listener
 * writes `cityId`, which `validateCity` and both submit paths read.
 */
package app.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import app.changephone.VerificationCodeFragment
import app.common.AppStore
import app.common.DropDownAdapter
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.ui.LinkTouchHandler
import app.util.hideKeyboard
import app.util.resolveThemeAttrColor
import analytics.EventTracker
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyCompatCheckBox
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import webview.WebViewFragment
import java.lang.ref.WeakReference

class RegisterFragment : BaseScreenFragment() {

    /**
     * The presenter holds this fragment only weakly, so its callbacks do nothing once the fragment
     * has been collected.
     */
    private val presenter = RegisterPresenter(WeakReference(this))
    /**
     * Lazy because `requireContext()` is unavailable at construction. Spinner position `p` above 0
     * maps to `cities[p - 1]`.
     */
    val cities by lazy { ArrayList(AppStore.fromContext(requireContext()).cities) }
    lateinit var spinner: Spinner
    /**
     * An empty value means no city is chosen and makes `validateCity` fail.
     */
    var cityId: String = ""

    /**
     * Only recolours the register button. `onRegisterClicked` checks the box itself, so a grey
     * button still takes taps but ignores them.
     */
    fun onPolicyCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (checked)
            ViewCompat.setBackgroundTintList(
                requireView().findViewById<MyButton>(R.id.button_register),
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBrand)))
        else
            ViewCompat.setBackgroundTintList(
                requireView().findViewById<MyButton>(R.id.button_register),
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_light
                    )
                ))

    }

    fun onTouchHideKeyboard(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            hideKeyboard(view)
        }
        // Returns false so the touch is not consumed and the spinner still opens after the
        // keyboard is hidden.
        return false
    }

    fun onRegisterClicked(view: View) {
        // The `&&` short-circuits, so with the policy box unticked no field is validated and no
        // error appears. The subscribe flag is sent as "1" or "0".
        if (requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_accept_policy).isChecked && validateInputs()) {
            presenter.register(
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_name).text,
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_lastname).text,
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text,
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_password).text,
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone).text,
                cityId,
                if (requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_daily_inform).isChecked) "1" else "0")
        }
    }

    /**
     * Uses non-short-circuit `and`, so every field is checked and shows its own error state. Each
     * failing field requests focus in turn, so the last one wins. For example, with email and name
     * both invalid, both show errors and focus ends on name.
     */
    fun validateInputs(): Boolean {
        return validateField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email), type= InputType.EMAIL) and
                validateField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone), type= InputType.PHONE)and
                // Password is checked with length 5, and name and last name with 1; email and
                // phone are checked only by input type.
                validateField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_password).trim, 5, InputType.PASSWORD) and
                validateField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_name).trim, 1) and
                validateField(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_lastname).trim, 1) and
                validateCity()
    }

    fun showErrorToast(message: String) {
        // Closes the progress dialog before showing the failure message.
        dismissProgressDialog()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads the entered values back from the view, so it relies on the presenter's `isViewReady`
     * check. The verification screen receives phone, name, last name, `cityId`, an empty string,
     * email, password and the subscribe flag, in that order.
     */
    fun onRegisterSuccess(message: String) {
        dismissProgressDialog()
        view?.let { hideKeyboard(it) }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        pushFragment(
            VerificationCodeFragment.newInstance(
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone).text, requireView().findViewById<MyEditTextWithError>(R.id.input_layout_name).text,
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_lastname).text, cityId,"",
                requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text, requireView().findViewById<MyEditTextWithError>(R.id.input_layout_password).text,
                if (requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_daily_inform).isChecked) "1" else "0"), false)
        val eventTracker = EventTracker(requireContext())
        eventTracker.trackRegisterSubmit(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_phone).text,requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text,requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_daily_inform).isChecked)

    }

    fun validateField(
        e: MyEditTextWithError,
        length: Int? = null,
        type: InputType? = null,
    ): Boolean {
        // A failure focuses the field and shows its error; a pass hides any error left from an
        // earlier attempt.
        return if (!InputValidator.validateCustomField(e, length, type)) {
            e.requestFocus()
            e.setErrorVisibility(true)
            false
        } else {
            e.setErrorVisibility(false)
            true
        }
    }

    /**
     * Writes the error text and red colour into the spinner's first child, the currently displayed
     * item, instead of a separate error view. The `onItemSelected` handler restores the hint
     * colour once a real city is picked.
     */
    fun validateCity(): Boolean {
        return if (cityId.isEmpty()) {
            (spinner.getChildAt(0) as TextView).text = context?.getString(R.string.error_select_city)
            (spinner.getChildAt(0) as TextView).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.red_second
                )
            )
            false
        } else true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner is nested inside the `spinner_cities` container.
        spinner = view.findViewById<View>(R.id.spinner_cities)
            .findViewById(R.id.spinner)
        setupCitySpinner()
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                selectedView: View?,
                pos: Int,
                id: Long
            ) {
                // Position 0 is the hint entry, not a city
                if (pos == 0) {
                    cityId = ""
                } else {
                    view.findViewById<View>(R.id.spinner_cities).isEnabled = true
                    // Shifts by one for the hint entry; for example, position 3 selects
                    // `cities[2]`.
                    cityId = cities[pos - 1].cityId.toString()
                    // Resets the displayed item's colour, which `validateCity` may have turned
                    // red.
                    parent?.getChildAt(0)?.let { (it as TextView).setTextColor(resolveThemeAttrColor(context!!, R.attr.hintColor)) }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        spinner.setOnTouchListener { v, event ->
            onTouchHideKeyboard(
                v,
                event
            )
        }
        view.findViewById<MyButton>(R.id.button_register).setOnClickListener { onRegisterClicked(it) }
        setupPolicyText()
    }

    /**
     * Builds the names in `cities` order and then inserts the hint at index 0. For example, cities
     * [A, B] become [hint, A, B], which is the offset the selection listener undoes.
     */
    private fun setupCitySpinner() {
        val citiesStrings = arrayListOf<String>()
        cities.forEach { city ->
            citiesStrings.add(city.cityName)
        }
        citiesStrings.add(0, context?.getString(R.string.hint_cities)!!)
        spinner.adapter = CityAdapter(citiesStrings, requireContext())

    }

    private fun setupPolicyText() {
        // The change listener is set on the inner checkbox of the custom widget.
        requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_accept_policy).checkBox.setOnCheckedChangeListener { button, isChecked -> onPolicyCheckedChanged(button, isChecked) }
        val ss = SpannableString(getString(R.string.policy_did_not_possess))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Opens the terms page in a `WebViewFragment`, passing a title under the title key
                // and the address under "url".
                pushFragment(WebViewFragment().apply {
                    arguments = bundleOf(
                        this@RegisterFragment.getString(R.string.key_web_view_title)
                                to this@RegisterFragment.getString(R.string.body_rules_title),
                        "url" to "https://shop.example/page/term-and-conditions?app"
                    )
                }, true)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                // Keeps the link colour from the span below but drops the default underline.
                textPaint.isUnderlineText = false
            }
        }
        // The first 15 characters of the policy text link to the terms page
        ss.setSpan(clickableSpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textColorPrimary))
        ss.setSpan(colorSpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_accept_policy).setText(ss)
        // A `ClickableSpan` only receives taps when the `TextView` has a movement method, so this
        // line makes the policy link work.
        requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_accept_policy).textView.movementMethod = LinkTouchHandler.instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Supplies the hint-plus-city-name strings to the spinner using the dropdown item layout.
     */
    class CityAdapter(
        cities: ArrayList<String>,
        context: Context
    ) : DropDownAdapter<String>(context, R.layout.layout_item_spinner_dropdown, cities)
}
