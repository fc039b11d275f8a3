/*
 * Hosts the city picker screen. It fills the presenter's two city lists from the app store, wires
 * a search box to the adapter's filter, and saves the choice through the presenter when a row is
 * tapped. The adapter and the presenter share one cities list, so the index from a tap points into
 * whatever filtered list is on screen. A boolean argument can hide the close button, which
 * otherwise goes back.
 */
package app.citySelection

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppStore
import app.common.EventPoster
import app.common.EventType
import app.common.MessageEvent
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyActionableEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import java.lang.ref.WeakReference

class CitySelectionFragment : BaseScreenFragment() {



    private val presenter = CitySelectionPresenter(WeakReference(this))


    private var showCloseButton = true
    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?
    ): View {
        // The flag is read only when the argument is present, and it defaults to showing the
        // button.
        if( arguments != null && requireArguments().containsKey(getString(R.string.param_show_close_button)) ) {
            showCloseButton = requireArguments().getBoolean(getString(R.string.param_show_close_button) , true)
        }
        return inflater.inflate(R.layout.fragment_city_selection, group, false)
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // When the keyboard opens, the screen controller, if there is one, is asked to update its
        // guideline.
        if (event.type == EventType.KEYBOARD_OPENED) {
            screenController?.updateGuideline()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        /**
         * Cities
         */
        view.findViewById<RecyclerView>(R.id.recyvlerview_cities).layoutManager =
            LinearLayoutManager(view.context)




        view.findViewById<RecyclerView>(R.id.recyvlerview_cities).adapter =
            CitySelectionAdapter(presenter.cities, presenter, view.context, onSelect =  {
                hideKeyboard(view.findViewById(R.id.recyvlerview_cities))

                presenter.selectCity(it)
                EventPoster.sendCitySelected()
            })





        // Both lists start from the same stored cities. cities is the list the adapter filters and
        // shows, while allCities is the full set the adapter copies.
        presenter.cities.clear()
        // The adapter already holds this list object, so filling it after the adapter is attached
        // still decides what the adapter shows.
        presenter.cities.addAll(AppStore.fromContext(requireContext()).cities)
        presenter.allCities.clear()
        presenter.allCities.addAll(AppStore.fromContext(requireContext()).cities)

        view.findViewById<MyActionableEditText>(R.id.edittext_city_search_bar).itsEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Each edit filters again using the full current text.
                override fun afterTextChanged(s: Editable) {
                    (view.findViewById<RecyclerView>(R.id.recyvlerview_cities).adapter as CitySelectionAdapter).filter(
                        s.toString()
                    );
                }
            })
        view.findViewById<MyActionableEditText>(R.id.edittext_city_search_bar).onAction = {

        }

        if (!showCloseButton) {
            // INVISIBLE hides the button but keeps its space in the layout.
            view.findViewById<MyObranorTextView>(R.id.button_close_popup).visibility = View.INVISIBLE
        }

        view.findViewById<MyObranorTextView>(R.id.button_close_popup).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
