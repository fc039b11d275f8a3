/*
 * Collects a postal address, mobile number, postal code and national code, then hands them to
 * AddressPresenter to create a new address or to edit the one passed through newInstance.
 * onViewCreated copies states and cities from AppStore into the presenter's lists and builds both
 * spinners with a placeholder at index 0. In edit mode it then fills in the fields. Choosing a
 * state refills the city spinner with that state's cities. Saving validates every input, maps the
 * chosen names back to ids and submits, and the presenter reports back through closeScreen or
 * showMessage.
 */
package app.address

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.models.JAddress

import app.common.AppStore
import app.common.DropDownAdapter
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.util.resolveThemeAttrData

import java.lang.ref.WeakReference

class AddressFragment : BaseScreenFragment() {
    /**
     * The presenter gets only a weak reference, so its network callbacks do not keep the fragment
     * alive. Its city and state lists last as long as the fragment does, across view recreation.
     */
    val dataSource = AddressPresenter(WeakReference(this))
    private var address: JAddress? = null
    private var mode = Mode.Add
    /**
     * Starts true so that the first state selection, which in edit mode comes from populateFields,
     * keeps the preselected city. The state listener sets it to false after that.
     */
    var cityAutoSelect = true

    enum class Mode {
        Add, Edit
    }

    companion object {
        /**
         * Arguments are set only for a non-null address, and onViewCreated uses their presence to
         * switch to edit mode.
         */
        fun newInstance(address: JAddress? = null) = AddressFragment().apply {
            if (address != null) {
                arguments = Bundle().apply {
                    putSerializable("address_pass_obj", address)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appStore = AppStore.fromContext(requireContext())
        // Clearing before adding keeps the lists from doubling when the view is created again
        // while the fragment, and so the presenter, is still alive.
        dataSource.cities.clear()
        dataSource.cities.addAll(appStore.filteredCities)
        dataSource.states.clear()
        dataSource.states.addAll(appStore.states)

        setupSpinners()
        // An address in the arguments means edit mode. Otherwise the mobile field is prefilled
        // from the stored user's phone, or left empty when there is none.
        if (arguments?.getSerializable("address_pass_obj") is JAddress) {
            address = arguments?.getSerializable("address_pass_obj") as JAddress
            mode = Mode.Edit
            populateFields()
        } else {
            (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).setText(appStore.user?.phone ?: "")
            (findCachedView(R.id.tvTitle) as MyBoldTextView).text = "افزودن آدرس"
        }
        (findCachedView(R.id.vwBottom) as MyButton).setOnClickListener(this::onSaveClicked)
        (findCachedView(R.id.btnBack) as MyObranorTextView).setOnClickListener(this::onBackClicked)
    }

    class CityAdapter(list: ArrayList<String>, context: Context) : DropDownAdapter<String>(context, R.layout.view_spinner_item, list)
    class StateAdapter(list: ArrayList<String>, context: Context) : DropDownAdapter<String>(context, R.layout.view_spinner_item, list)

    private fun populateFields() {
        (findCachedView(R.id.tvTitle) as MyBoldTextView).text = "ویرایش آدرس"

        address!!.let {
            if (!it.address.isNullOrEmpty()) (findCachedView(R.id.edittext_address) as MyEditTextWithError).text = it.address
            if (!it.mobile.isNullOrEmpty()) (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).text = it.mobile
            if (!it.zipCode.isNullOrEmpty()) (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).text = it.zipCode
            if (!it.nationalCode.isNullOrEmpty()) (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).text = it.nationalCode

            val stateSpinner = findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner)
            // Both indexes are shifted by one for the placeholder. A name that is not found gives
            // -1, which becomes position 0 and leaves the placeholder selected. For example, the
            // third state in the list is index 2 and spinner position 3.
            val stateIndex = dataSource.states.indexOfFirst { it.stateName == address!!.stateName }
            stateSpinner.setSelection(stateIndex + 1)

            // The city index is counted only within the cities of the address's state, the same
            // subset the state listener puts into the city adapter.
            val cityIndex = dataSource.cities.filter { it.stateName == address!!.stateName }.indexOfFirst {
                it.cityName == address!!.cityName
            }
            findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).setSelection(cityIndex + 1)
        }
    }

    private fun setupSpinners() {
        // Each adapter starts with a placeholder at index 0 followed by the full name list. Once a
        // state is chosen, the city adapter's contents are replaced with that state's cities.
        val cityAdapter = CityAdapter(ArrayList<String>((dataSource.cities.map { it.cityName })).apply {
            add(0, "شهر")
        }, requireContext())

        val stateAdapter = StateAdapter(ArrayList<String>((dataSource.states.map { it.stateName })).apply {
            add(0, "استان")
        }, requireContext())

        cityAdapter.enabled = false
        stateAdapter.enabled = false

        findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).adapter = cityAdapter
        findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).adapter = stateAdapter

        // The city spinner stays disabled until a real state is picked.
        findCachedView(R.id.spinner_cities)!!.isEnabled = false
        findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder, so picking it changes nothing.
                if (position == 0) {
                    return
                } else {
                    findCachedView(R.id.spinner_cities)!!.isEnabled = true
                    // Positions are one ahead of the states list because of the placeholder, so
                    // position 3 maps to states[2]. That state's id decides which cities go into
                    // the adapter.
                    val stateId = dataSource.states[position - 1].stateId
                    cityAdapter.clear()
                    cityAdapter.addAll(ArrayList<String>((dataSource.cities.filter { it.stateId == stateId }.map { it.cityName })).apply {
                        add(0, "شهر")
                    })

                    // The first state selection leaves the city selection as it is.
                    if (!cityAutoSelect) {
                        if (!cityAdapter.isEmpty) {
                            // After the first state choice, switching state resets the city
                            // spinner to the placeholder, so a city from the previous state cannot
                            // stay selected.
                            findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).setSelection(0)
                        }
                    } else {
                        cityAutoSelect = false
                    }
                    (parent?.getChildAt(0) as TextView).setTextColor(
                        resolveThemeAttrData(context!!, R.attr.colorTextPrimary)
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only a real choice recolors the displayed item with the theme's primary text
                // color; the placeholder keeps the color from its layout.
                if (position == 0) {
                    return
                } else {
                    (parent?.getChildAt(0) as TextView).setTextColor(
                        resolveThemeAttrData(context!!, R.attr.colorTextPrimary)
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    fun onBackClicked(v: View) {
        activity?.onBackPressed()
    }

    /**
     * Submits only when validateInputs passes, which means neither spinner is on its placeholder.
     * The chosen names are turned back into ids by looking them up in the presenter's lists.
     */
    fun onSaveClicked(v: View) {
        if (validateInputs()) {
            try {
                val selectedStateName = findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString()
                // first throws NoSuchElementException when no state has the shown name, and the
                // catch below turns that into a silent no-op.
                val stateID = dataSource.states.first { it.stateName == selectedStateName }.stateId

                val selectedCityName = findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString()
                // The city is matched by its display name within the selected state, and no match
                // throws the NoSuchElementException caught below.
                val cityID = dataSource.cities.first { it.stateId == stateID && it.cityName == selectedCityName }.cityId

                goBack()
                // Edit mode reuses the id of the address given to newInstance. Both paths send the
                // current text of the four fields.
                if (mode == Mode.Edit) {
                    dataSource.submitEditedAddress(
                        address!!.id,
                        stateID,
                        cityID,
                        (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).text,
                        (findCachedView(R.id.edittext_address) as MyEditTextWithError).text,
                        (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).text,
                        (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).text
                    )
                } else {
                    dataSource.submitNewAddress(
                        stateID,
                        cityID,
                        (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).text,
                        (findCachedView(R.id.edittext_address) as MyEditTextWithError).text,
                        (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).text,
                        (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).text
                    )
                }
            } catch (e: NoSuchElementException) {
                // The selected state or city is not in the loaded lists; nothing is submitted.
            }
        } else {
            // When validation fails, a toast names the first missing choice, state before city. If
            // both are chosen, the failure came from a text field and no toast is shown.
            if (findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString() == "استان") {
                context?.let {
                    Toast.makeText(it, "لطفا استان خود را انتخاب نمایید", Toast.LENGTH_SHORT).show()
                }
            } else if (findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString() == "شهر") {
                context?.let {
                    Toast.makeText(it, "لطفا شهر خود را انتخاب نمایید", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The four error markers are cleared first, so only the fields that fail this run show an
     * error.
     */
    fun validateInputs(): Boolean {
        (findCachedView(R.id.edittext_national_code) as MyEditTextWithError).setErrorVisibility(false)
        (findCachedView(R.id.edittext_mobile) as MyEditTextWithError).setErrorVisibility(false)
        (findCachedView(R.id.edittext_postal_code) as MyEditTextWithError).setErrorVisibility(false)
        (findCachedView(R.id.edittext_address) as MyEditTextWithError).setErrorVisibility(false)

        val isStateValid = findCachedView(R.id.spinner_states)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString() != "استان"
        // Valid only when both spinners are off their placeholder.
        var isValid = findCachedView(R.id.spinner_cities)!!.findViewById<Spinner>(R.id.spinner).selectedItem.toString() != "شهر" && isStateValid
        // `and` does not short-circuit, so every field is validated.
        isValid = isValid and InputValidator.validateCustomField(findCachedView(R.id.edittext_national_code) as MyEditTextWithError, 10, InputType.NATIONAL_CODE)
        isValid = isValid and InputValidator.validateCustomField(findCachedView(R.id.edittext_mobile) as MyEditTextWithError, 11, InputType.PHONE)
        isValid = isValid and InputValidator.validateCustomField(findCachedView(R.id.edittext_postal_code) as MyEditTextWithError, 10, InputType.NUMERIC)
        isValid = isValid and InputValidator.validateCustomField(findCachedView(R.id.edittext_address) as MyEditTextWithError, 10)

        return isValid
    }

    /**
     * Called from the presenter's failure callback. It closes the progress dialog before showing
     * the error text.
     */
    fun showMessage(message: String) {
        dismissProgressDialog()
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called from the presenter's success callback.
     */
    fun closeScreen() {
        dismissProgressDialog()
        activity?.onBackPressed()
    }

    /**
     * Maps a view id to its view, for the current view hierarchy only.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so that a recreated view never hands out views from the destroyed layout.
        viewCache.clear()
    }

    // Looks up a view of the inflated layout by id and caches every hit.
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // When no view or no matching child exists, this returns null and caches nothing, so a
            // later call looks again.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }
}
