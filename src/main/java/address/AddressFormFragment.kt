/*
 * Backs an add-or-edit address form. onViewCreated copies states and cities from AppStore into the
 * presenter and builds the two spinners. When the arguments carry a JAddress, it switches to edit
 * mode and prefills the fields. Each spinner lists a placeholder at position 0, so a spinner
 * position is always one more than the index into the presenter's list. The submit click validates
 * the form, maps the chosen names back to state and city ids, and passes the field texts to the
 * presenter's add or edit call. Views are looked up through a per-view cache that onDestroyView
 * empties.
 */
package address

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import app.address.AddressFragment
import app.common.AppStore
import app.common.DropDownAdapter
import app.common.EventPoster
import app.common.InputType
import app.common.InputValidator
import app.common.UserPreferences
import app.ui.BaseScreenFragment
import app.util.resolveThemeAttrColor

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JAddress

import java.lang.ref.WeakReference

class AddressFormFragment : BaseScreenFragment() {
    /**
     * Holds this fragment only through a WeakReference, so the presenter's reference alone does
     * not keep a destroyed fragment reachable.
     */
    private val presenter = AddressPresenter(WeakReference(this))
    /**
     * Set only in onViewCreated when the arguments carry a JAddress; it stays null in add mode.
     */
    private var address: JAddress? = null
    private var formMode: AddressFragment.Mode = AddressFragment.Mode.Add
    /**
     * True only between an edit prefill and the first state selection event for a real state; the
     * state listener reads and clears it.
     */
    private var hasPendingCitySelection = false

    private fun onSubmitClicked(v: View) {
        // A failed first lookup below throws NoSuchElementException, which the catch at the end
        // swallows, so nothing is submitted in that case.
        try {
            if (validateForm()) {
                val selectedSpinnerStateItem =
                    findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString()
                // Picks the first state whose name equals the spinner text, so if two states
                // shared a name, the earlier one's id is used.
                val stateId =
                    presenter.states.first { it.stateName == selectedSpinnerStateItem }.stateId

                // The city lookup also requires the state id found above, so a city name that
                // occurs in several states resolves to the one in the chosen state.
                val selectedSpinnerCityItem =
                    findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString()
                // Cities are matched by display name within the selected state.
                val cityId = presenter.cities.first { it.cityName == selectedSpinnerCityItem && it.stateId == stateId }.cityId

                goBack()
                // address is non-null here because onViewCreated sets it in the same branch that
                // sets Edit mode.
                if (formMode == AddressFragment.Mode.Edit) {
                    presenter.submitAddressEdit(
                        address!!.id,
                        stateId,
                        cityId,
                        (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).getText(),
                        (findCachedView(R.id.edittext_address) as MyEditTextWithError).getText(),
                        (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).getText(),
                        (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).getText()
                    )
                } else {
                    presenter.submitAddress(
                        stateId,
                        cityId,
                        (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).getText(),
                        (findCachedView(R.id.edittext_address) as MyEditTextWithError).getText(),
                        (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).getText(),
                        (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).getText()
                    )
                }
            } else {
                // At most one toast is shown: the state prompt when the state placeholder is
                // selected, otherwise the city prompt when the city placeholder is. Field errors
                // have already been displayed by validateForm.
                val selectedSpinnerItem =
                    findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString()
                if (selectedSpinnerItem == "استان") {
                    if (context != null) {
                        Toast.makeText(
                            context,
                            "لطفا استان خود را انتخاب نمایید",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else if (findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString() == "شهر") {
                    if (context != null) {
                        Toast.makeText(
                            context,
                            "لطفا شهر خود را انتخاب نمایید",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }
        } catch (exception: NoSuchElementException) {
        }
    }

    /**
     * Both adapters start with a placeholder at index 0, followed by the names in presenter list
     * order. This is what lets the listeners and fillFormForEdit convert between spinner positions
     * and list indices by adding or subtracting one.
     */
    fun setupSpinners() {
        // Until a state is picked, the city list holds every city from every state.
        val cityNames = ArrayList<String>(presenter.cities.map { it.cityName })
        cityNames.add(0, "شهر")
        val cityAdapter = CityAdapter(cityNames, requireContext())
        val stateNames = ArrayList<String>(presenter.states.map { it.stateName })
        stateNames.add(0, "استان")
        val stateAdapter = StateAdapter(stateNames, requireContext())
        findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).adapter = cityAdapter
        findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).adapter = stateAdapter

        findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner)?.onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    selectedView: View?,
                    position: Int,
                    rowId: Long
                ) {
                    // Position 0 is the placeholder, so choosing it leaves the city list and the
                    // text colour unchanged.
                    if (position != 0) {
                        findCachedView(R.id.spinner_cities)!!.isEnabled = true
                        // Subtracts the placeholder offset; for example, spinner position 3 maps
                        // to presenter.states[2].
                        val selectedStateId = presenter.states[position - 1].stateId
                        // Replaces the entries of the same adapter the city spinner already uses
                        // with only the chosen state's cities, placeholder first.
                        cityAdapter.clear()
                        cityAdapter.addAll(
                            presenter.cities.filter { it.stateId == selectedStateId }
                                .map { it.cityName }
                                .toMutableList().also { it.add(0, "شهر") }
                        )
                        // Reset the city to the placeholder unless an edit prefill is pending
                        if (!hasPendingCitySelection) {
                            if (!cityAdapter.isEmpty)
                                findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).setSelection(
                                    0
                                )
                        } else {
                            // Clears the flag after one use, so later state changes reset the city
                            // to the placeholder again.
                            hasPendingCitySelection = false
                        }
                        (parent?.getChildAt(0) as TextView).setTextColor(
                            context!!.resolveThemeAttrColor(
                                R.attr.colorTextPrimary
                            )
                        )
                        return
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    selectedView: View?,
                    position: Int,
                    rowId: Long
                ) {
                    // Only real city choices get the primary text colour; the placeholder keeps
                    // the colour its item layout gives it.
                    if (position != 0)
                        (parent?.getChildAt(0) as TextView).setTextColor(
                            context!!.resolveThemeAttrColor(
                                R.attr.colorTextPrimary
                            )
                        )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        (findCachedView(R.id.vwSubmit) as RelativeLayout).setOnClickListener {
            onSubmitClicked(it)
        }
    }

    /**
     * Requires address to be set and setupSpinners to have run, since it selects positions in the
     * existing adapters. Null or empty fields keep their current text.
     */
    fun fillFormForEdit() {
        (findCachedView(R.id.tvTitle) as MyTextView).text = "ویرایش آدرس"
        val address = this.address!!
        if (!address.address.isNullOrEmpty()) (findCachedView(R.id.edittext_address) as MyEditTextWithError).setText(
            address.address
        )
        if (!address.mobile.isNullOrEmpty()) (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).setText(
            address.mobile
        )
        if (!address.zipCode.isNullOrEmpty()) (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).setText(
            address.zipCode
        )
        if (!address.nationalCode.isNullOrEmpty()) (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).setText(
            address.nationalCode
        )
        // indexOfFirst gives -1 when the name is absent, so +1 selects the placeholder at 0. A
        // state found at index 4 selects position 5.
        findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).setSelection(
            presenter.states.indexOfFirst { address.stateName == it.stateName } + 1
        )
        // The index is counted only among the cities of the address's state, plus one for the
        // placeholder. This matches the per-state list the state listener loads into the city
        // adapter.
        findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).setSelection(
            presenter.cities.filter { it.stateName == address.stateName }
                .indexOfFirst { address.cityName == it.cityName } + 1
        )
    }

    /**
     * Dismisses the progress dialog before showing the message.
     */
    fun showErrorMessage(msg: String) {
        dismissProgressDialog()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Posts the guest event only when a context exists and the user is a guest. With no context,
     * it falls back to the regular addresses event.
     */
    fun dismissForm() {
        dismissProgressDialog()
        if (context != null) {
            if (UserPreferences(requireContext()).isGuest)
                EventPoster.sendGuestAddressesUpdated()
            else
                EventPoster.sendAddressesUpdated()
        } else
            EventPoster.sendAddressesUpdated()

        // Uses a safe call, so nothing happens when the fragment is no longer attached to an
        // activity.
        activity?.onBackPressed()
    }

    /**
     * Returns true only when both spinners hold a real choice and every field passes. Old errors
     * are hidden first so only current ones show.
     */
    fun validateForm(): Boolean {
        (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).setErrorVisibility(false)
        (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).setErrorVisibility(false)
        (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).setErrorVisibility(false)
        (findCachedView(R.id.edittext_address) as MyEditTextWithError).setErrorVisibility(false)
        // A placeholder text marks an unchosen spinner; the comparison uses the same string that
        // setupSpinners inserts at position 0.
        var isValid = findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString() != "استان"

        isValid = findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString() != "شهر" && isValid
        // Every field is validated so that all errors are shown
        isValid = InputValidator.validateCustomField(
            findCachedView(R.id.edittext_national_code) as MyEditTextWithError,
            10,
            InputType.NATIONAL_CODE
        ) && isValid
        // Keep each validator call left of &&. With isValid first, an earlier failure would
        // short-circuit it and hide this field's error.
        isValid = InputValidator.validateCustomField(
            findCachedView(R.id.edittext_mobile) as MyEditTextWithError,
            11,
            InputType.PHONE
        ) && isValid
        isValid = InputValidator.validateCustomField(
            findCachedView(R.id.edittext_postal_code) as MyEditTextWithError,
            10,
            InputType.NUMERIC
        ) && isValid
        isValid = InputValidator.validateCustomField(
            findCachedView(R.id.edittext_address) as MyEditTextWithError,
            10
        ) && isValid

        // True only if both spinner checks and all four field validators returned true.
        return isValid
    }


    /**
     * Order matters here. The presenter lists are filled before setupSpinners copies names from
     * them, and setupSpinners runs before fillFormForEdit so the spinners have adapters to select
     * in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing first keeps a recreated view from appending the store's entries a second time.
        presenter.cities.clear()
        presenter.cities.addAll(AppStore.fromContext(requireContext()).filteredCities)
        presenter.states.clear()
        presenter.states.addAll(AppStore.fromContext(requireContext()).states)
        setupSpinners()
        // The key matches the one newInstance writes.
        if (arguments?.getSerializable("address_pass_obj") is JAddress) {
            address = arguments?.getSerializable("address_pass_obj") as JAddress
            // The pending flag is set before fillFormForEdit, so the state selection it triggers
            // keeps the prefilled city instead of resetting to the placeholder.
            formMode = AddressFragment.Mode.Edit
            // Keeps the prefilled city on the first state selection event
            hasPendingCitySelection = true
            fillFormForEdit()
        } else {
            (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).setText(UserPreferences(
                requireContext()
            ).userProfile?.phone_number ?: "")
            (findCachedView(R.id.tvTitle) as MyTextView).text = "افزودن آدرس جدید"
        }
        (findCachedView(R.id.button_close_popup) as MyObranorTextView).setOnClickListener {
            // Uses a safe call, so the close button does nothing when screenController is null.
            screenController?.dismiss()
        }
    }

    /**
     * CityAdapter and StateAdapter are both DropDownAdapter over string items with the same item
     * layout, kept as separate types.
     */
    class CityAdapter(list: ArrayList<String>, c: Context) :
        DropDownAdapter<String>(c, R.layout.view_spinner_item, list)

    class StateAdapter(list: ArrayList<String>, c: Context) :
        DropDownAdapter<String>(c, R.layout.view_spinner_item, list)

    companion object AddressFormFactory {
        /**
         * With a null address no arguments are set, so onViewCreated takes the add path and
         * formMode stays Add.
         */
        fun newInstance(address: JAddress? = null): AddressFormFragment {
            return AddressFormFragment().apply {
                if (address != null) {
                    val arg = Bundle()
                    arg.putSerializable("address_pass_obj", address)
                    this.arguments = arg
                }
            }
        }
    }

    //region View Cache
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_address_form, container, false)
    }

    /**
     * Emptying the cache here stops findCachedView from returning views of the destroyed layout
     * once a new one is inflated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    /**
     * Returns the cached view for the id; otherwise it searches the current root view and caches a
     * hit. A miss, or a missing root view, returns null and is not cached, so a later call tries
     * again.
     */
    fun findCachedView(viewId: Int): View? {
        val viewFromCache = viewCache[viewId]
        if (viewFromCache == null) {
            val tmpView = view?.findViewById<View>(viewId)
            if (tmpView != null) {
                viewCache[viewId] = tmpView
                return tmpView
            }
            return null
        }

        return viewFromCache
    }
    //endregion
}
