/*
 * Shows a paged deals list for one category, with category tags, filter and sort popups,
 * pull-to-refresh and an empty view. onCreateView builds a DealsPresenter, and onViewCreated hands
 * that presenter's deals list to a DealsAdapter, so the presenter holds the data, the paging and
 * the category state while the fragment only redraws. updateEmptyView and showError are the public
 * points that notify the adapter and report errors. Taps, pull-to-refresh and bus events for
 * filter, sort, categories and city all end in loadDeals: true restarts paging and false fetches
 * the next page. A tag with children opens a new DealsFragment for that category, and a leaf tag
 * re-queries this one in place.
 */
package app.deals2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import app.ui.BaseActivity as MyActivity
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JResponse
import app.common.AppStore
import app.common.UserPreferences
import app.common.EventPoster
import app.common.EventType
import app.common.MessageEvent
import app.deal2.DealPageFragment
import app.jallerel.adapters.SearchFragment
import filter.FilterFragment
import kotlinx.android.synthetic.main.activity_main.main_content
import kotlinx.android.synthetic.main.fragment_deals.*
import popup.MyPopup
import sorting.SortFragment
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import java.lang.ref.WeakReference

class DealsFragment : BaseScreenFragment() {

    /**
     * Created in onCreateView, before onViewCreated or any event handler reads it.
     */
    lateinit var logic: DealsPresenter
    /**
     * Assigned in onViewCreated, so calling updateEmptyView earlier throws because the property is
     * still uninitialized.
     */
    lateinit var adapter: DealsAdapter
    /**
     * Set for urgent categories or when there are no categories, and it keeps later setupTags
     * calls from showing the tag row again.
     */
    private var filtersHidden: Boolean = false


    private fun setupTags() {
        if (logic.cats.isNotEmpty() && !filtersHidden) {
            tagViewContainer.visibility = View.VISIBLE
            // Tag 0 stands for selectedCategory itself and tag i for its child i-1, so tapping tag
            // 3 picks children[2].
            tagView.setTags(logic.cats, onClick = {
                if (logic.cats[it].hasChild) {
                    val dealsFragment = DealsFragment()
                    val cat = if (it == 0) {
                        logic.selectedCategory
                    } else {
                        logic.selectedCategory!!.children[it - 1]
                    }
                    val args = Bundle()
                    args.putParcelable("cat", cat)
                    dealsFragment.arguments = args
                    pushFragment(dealsFragment)
                } else {
                    // Tapping the tag of the category already shown does nothing, so no redundant
                    // reload runs.
                    if (logic.currentCategory != null && logic.cats[it].id == logic.currentCategory!!.id) {
                        return@setTags
                    }
                    if (it == 0) {
                        logic.currentCategory = logic.selectedCategory
                    } else {
                        logic.currentCategory = logic.selectedCategory!!.children[it - 1]
                    }
                    // Shows a progress view, then reloads from the first page for the newly chosen
                    // category.
                    recyclerView.addProgressView()
                    reloadDeals()
                }
            })
        } else {
            tagViewContainer.visibility = View.GONE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateEmptyView() {
        adapter.notifyDataSetChanged()
        if (logic.deals.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            if (logic.filterParams != null && context != null) {
                ViewCompat.setElevation(deals_filter_popup, dpToPx(1, requireContext()).toFloat())
            } else {
                ViewCompat.setElevation(deals_filter_popup, dpToPx(0, requireContext()).toFloat())
            }
        } else {
            emptyView.visibility = View.GONE
        }
    }

    fun showError(response: JResponse<*>) {
        // Shows the response message as a long toast, and is skipped when the fragment has no
        // context.
        context?.let {
            Toast.makeText(it, response.message, Toast.LENGTH_LONG).show()
        }
    }

    fun openDealDetail(deal: JDeal) {
        val dealDetailFragment = DealPageFragment()
        val args = Bundle()
        args.putParcelable("deal", deal)
        dealDetailFragment.arguments = args
        pushFragment(dealDetailFragment)
    }

    /**
     * Opens the filter popup at three quarters of the height, seeded with the presenter's current
     * filter params and filters.
     */
    private fun showFilterDialog() {
        val activity = activity as MainActivity
        val filterFragment: FilterFragment = FilterFragment
            .newInstance(logic.filterParams)
        filterFragment.getFilterState().filters = logic.filters
        MyPopup.create(
            activity,
            filterFragment, activity.supportFragmentManager, activity.main_content,
            heightMul = 0.75F
        )
    }

    /**
     * Opens the sort popup the same way, seeded with the current query and sorting map.
     */
    private fun showSortDialog() {
        val activity = activity as MainActivity
        val sortFragment: SortFragment = SortFragment
            .newInstance(logic.query)
        sortFragment.sortingState.sortingMap = logic.sortingMap
        MyPopup.create(
            activity,
            sortFragment, activity.supportFragmentManager, activity.main_content,
            heightMul = 0.75F
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter gets a weak reference, so it does not keep this fragment reachable.
        logic = DealsPresenter(WeakReference(this), requireContext())
        // Without a "cat" argument, both the selected and the current category are null.
        logic.selectedCategory = arguments?.getParcelable("cat")
        logic.currentCategory = logic.selectedCategory
        return inflater.inflate(R.layout.fragment_deals, container, false)
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.type) {
            EventType.DEALS_FILTER_UPDATED -> {
                // A null input clears the filters, and any other input is read as a string map;
                // both cases reload from the first page.
                if (event.input != null) {
                    @Suppress("UNCHECKED_CAST")
                    logic.filterParams = event.input as HashMap<String, String>
                } else {
                    logic.filterParams = null
                }
                logic.loadDeals(resetPage = true)
            }
            EventType.DEALS_SORT_UPDATED -> {
                // The event input is the new query string, and paging restarts.
                logic.query = event.input as String
                logic.loadDeals(resetPage = true)
            }
            EventType.ALL_CATS_AVAILABLE -> {
                // Rebuilds the categories with forceAll and then the tags, which stay hidden if
                // filtersHidden is set.
                logic.populateCategories(forceAll = true)
                setupTags()
            }
            EventType.CITY_SELECTED -> { onCityChanged() }
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The categories are filled before the title and the tags read them.
        logic.populateCategories()

        // region prepare ui
        tvTitle.text =
            if (logic.currentCategory?.name == "همه") "همه پیشنهاد ها"
            else logic.currentCategory?.name
        ViewCompat.setElevation(deals_filter_popup, dpToPx(1, view.context).toFloat())
        // endregion

        setupTags()

        // region prepare recycler view
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        adapter = DealsAdapter(requireContext(), logic.deals, dealsFragment = this)
        recyclerView.adapter = adapter
        // Scrolling down slides the filter popup 150 px lower and fades it out, scrolling up
        // restores it, and zero dy leaves it as it is.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    if (dy > 0) {
                        // Scroll Down
                        val popup = deals_filter_popup
                        popup.animate().translationY(150F)
                        popup.animate().alpha(0.0F)
                    } else if (dy < 0) {
                        // Scroll Up
                        val popup = deals_filter_popup
                        popup.animate().translationY(0F)
                        popup.animate().alpha(1.0F)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // The initial load, with a progress view, runs only when the presenter holds no deals yet.
        if (logic.deals.isEmpty()) {
            recyclerView.addProgressView()
            reloadDeals()
        }
        // Pull-to-refresh restarts paging without adding the progress view.
        swipeRefreshLayout.setOnRefreshListener {
            reloadDeals()
        }
        // endregion

        val urgentCategories = arrayOf(JCat.CAT_ID_CORPORATION, JCat.CAT_ID_LAST_SECOND, JCat.CAT_ID_TODAY_DEALS)
        // These three category ids hide the filter popup and the tags; this runs after setupTags
        // above, so it overrides what that call showed.
        if (urgentCategories.contains(logic.selectedCategory?.id)) {
            deals_filter_popup.visibility = View.GONE
            tagViewContainer.visibility = View.GONE
            filtersHidden = true
        }

        if (logic.cats.size == 0) {
            tagViewContainer.visibility = View.GONE
            filtersHidden = true
        }
        // The filter button does nothing until the presenter reports that filters exist.
        btnDealFilter.setOnClickListener {
            if (logic.hasFilters()) {
                showFilterDialog()
            }
        }
        btnDealSort.setOnClickListener {
            // The sort dialog opens only when AppStore reports sortingLoaded.
            if (AppStore.fromContext(requireContext()).sortingLoaded) {
                showSortDialog()
            }
        }
        btnBack.setOnClickListener { goBack() }
        // The search button is nullable here, so a layout without it just skips the listener.
        button_search?.setOnClickListener { pushFragment(SearchFragment()) }
        (activity as MyActivity).populateEmptyView(
            null, R.drawable.logo_greyed,
            getString(R.string.no_result), R.string.tap_to_refresh, emptyView, { EventPoster.postRefresh() }
        )

        // Adds spacing decoration using 50 dp converted to pixels for the current context.
        recyclerView.addItemDecoration(
            SpaceItemDecoration2(
                0, dpToPx(50, requireContext())
            ))
        (activity as MyActivity).trackScreen("فروشگاه نمونه ${logic.currentCategory?.name} در شهر ${UserPreferences(requireContext()).selectedCity?.cityName}", requireContext())
    }

    private fun reloadDeals() {
        // true restarts paging, matching the resetPage = true calls in onMessageEvent.
        logic.loadDeals(true)
    }

    fun loadNextPage() {
        // The adapter calls this when binding one of the last two rows.
        logic.loadDeals(false)
    }

    private fun onCityChanged() {
        // A city change reloads from the first page and keeps the current category and filters.
        reloadDeals()
    }
}
