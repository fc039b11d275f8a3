/*
 * Shows a two-pane filter screen: a menu of parent filters and a list of child options for the
 * chosen parent, both built from the lists held in a FilterState. An optional map of query
 * parameters in the arguments is applied to that state before the adapters are built, so earlier
 * choices show as selected. Submitting checks the price range and then posts the built parameters
 * as an event and goes back. Removing posts null instead.
 */
package filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.EventPoster
import app.ui.BaseScreenFragment
import app.ui.filters.FilterAdapter
import app.ui.filters.FilterMenuAdapter
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.FilterItemType
import kotlinx.android.synthetic.main.fragment_filter.*
import java.lang.ref.WeakReference

class FilterFragment : BaseScreenFragment() {
    private lateinit var menuAdapter: FilterMenuAdapter
    private lateinit var filterAdapter: FilterAdapter

    /**
     * Stays null when the arguments hold no map, and then loadFilters applies nothing.
     */
    private var filterParams: HashMap<String, String>? = null
    private val filterState = FilterState(WeakReference(this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            if (it.getSerializable("filter_map_arg") is HashMap<*, *>) {
                filterParams = it.getSerializable("filter_map_arg") as HashMap<String, String>
            }
        }

        // Must run before the adapters below are created, since they read parentFilters and
        // childFilterMap, which are lateinit until this call.
        filterState.loadFilters(filterParams)

        rvMenu.layoutManager = LinearLayoutManager(this.context)
        menuAdapter = FilterMenuAdapter(requireContext(), filterState.parentFilters, this)
        rvMenu.adapter = menuAdapter

        recyclerView.layoutManager = LinearLayoutManager(this.context)
        filterAdapter = FilterAdapter(requireContext(), filterState.childFilterMap, this)
        recyclerView.adapter = filterAdapter

        // Show the SEX filter items first
        filterAdapter.updateFilters(FilterItemType.SEX.filterName)

        btnRemove.setOnClickListener { onRemoveClicked(it) }
        btnSubmit.setOnClickListener { onSubmitClicked(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_filter, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hands the given parent name to the child adapter's updateFilters, the same call made for SEX
     * when the view is created.
     */
    fun selectParentFilter(parentFilteName: String): Unit {
        filterAdapter.updateFilters(parentFilteName)
    }

    fun getFilterState(): FilterState {
        return filterState
    }

    private fun onSubmitClicked(view: View) {
        activity?.currentFocus?.clearFocus()
        // An invalid range keeps the user on this screen with a warning, and nothing is posted.
        if (filterState.isPriceRangeValid()) {
            EventPoster.sendDealsFilterUpdated(filterState.buildQueryParams())
            goBack()
        } else {
            Toast.makeText(context, getString(R.string.str_invalid_price_range_warning), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onRemoveClicked(view: View) {
        // Posts null instead of built parameters and leaves the screen without checking the price
        // range.
        EventPoster.sendDealsFilterUpdated(null)
        goBack()
    }

    companion object {
        /**
         * Arguments are set only for a non-null map, so onViewCreated then finds no map and leaves
         * filterParams null.
         */
        fun newInstance(filterMap: HashMap<String, String>?) = FilterFragment().apply {
            if (filterMap != null) {
                arguments = Bundle().apply {
                    putSerializable("filter_map_arg", filterMap)
                }
            }
        }
    }
}
