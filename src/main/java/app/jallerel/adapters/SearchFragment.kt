/*
 * Shows a deal search screen where typing in the SearchView restarts a one-second timer. When the
 * timer fires, the presenter queries deals and calls back into updateResults or showError. The
 * presenter owns the result, most-searched and recent-search lists, and this fragment wraps them
 * in adapters and toggles which panels are visible. The most-searched and recent lists are
 * requested when the view is created, and tapping one of their phrases fills the search field,
 * which starts the same timed search. Opening a deal first stores the current query in user
 * preferences.
 */
package app.jallerel.adapters

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.EventTracker
import app.common.UserPreferences
import app.deal2.DealPageFragment
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JResponse
import kotlinx.android.synthetic.main.fragment_search.*
import java.lang.ref.WeakReference

class SearchFragment : BaseScreenFragment(), SearchView.OnQueryTextListener
{
    // Adapter for search hits; it is created in onViewCreated over the presenter's current list
    // and is later handed the new list by updateResults.
    private var resultsAdapter: DealListAdapter? = null
    private var mostSearchedAdapter: SearchResultAdapter? = null
    private var prevSearchAdapter: SearchResultAdapter? = null

    // Latest text from onQueryTextChange, read by delayedSearch when it fires and by updateResults
    // for event tracking.
    private var query: String? = ""

    private val presenter = SearchPresenter(WeakReference(this))

    // Uses whatever query holds when it runs, not the text present when it was scheduled, so only
    // the latest typed text is searched.
    private val delayedSearch = Runnable {
        presenter.searchDeals(query)

        activity?.runOnUiThread {
            progressView?.visibility = View.VISIBLE
        }
    }

    // Bound to the looper of the thread that creates the fragment; it is used only to delay and
    // cancel delayedSearch.
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        resultsAdapter = DealListAdapter(this, presenter.searchResults!!)
        recyclerView_results.adapter = resultsAdapter

        recyclerView_results?.addItemDecoration(SpaceItemDecoration2(dpToPx(10, context!!), dpToPx(10, context!!)))

        setupMostSearched()
        setupPrevSearches()

        // Pushes the empty view down by the nav bar's height so it is not drawn underneath it.
        val params = emptyView?.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = navBar.layoutParams.height
        emptyView.layoutParams = params

        search.setOnQueryTextListener(this)
        recyclerView_results.addOnScrollListener(ScrollListener())

        view.addProgressView()

        // Both loads report back through setupMostSearched and setupPrevSearches, which are also
        // called above while the lists may still be empty.
        presenter.loadMostSearched()
        presenter.loadRecentSearches()

        btnBack.setOnClickListener {
            goBack()
        }

        (activity as BaseActivity).populateEmptyView(R.string.search_deals_text, R.drawable.ic_search_large, null, null,
            emptyView)
    }

    fun showError(response: JResponse<*>) {
        progressView.visibility = View.GONE

        (activity as BaseActivity).showErrorView(message = response.message, onRetry = null)
    }

    fun openDealDetail(deal: JDealDeal) {
        view?.hideKeyboard()

        saveQuery()

        val dealPageFragment =
            DealPageFragment()
        val args = Bundle()
        args.putParcelable("deal", JDeal(deal, null, null, "", null, null))
        dealPageFragment.arguments = args

        pushFragment(dealPageFragment)
    }

    // Returning false leaves submit handling to the SearchView, because searching is driven only
    // by onQueryTextChange.
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    fun setupMostSearched() {
        // Does nothing on an empty list, so the call from onViewCreated may bind no adapter;
        // loadMostSearched calls this again once data arrives.
        if (presenter.mostSearched?.isNotEmpty()!!) {
            mostSearchedAdapter = SearchResultAdapter(
                context!!,
                presenter.mostSearched!!
            ) { searchPhrase ->
                view?.hideKeyboard()
                search.setQuery(searchPhrase, false)
            }
            recyclerView_favSearchs.adapter = mostSearchedAdapter
        }
    }

    fun setupPrevSearches() {
        if (presenter.recentSearches?.isNotEmpty()!!) {
            // The empty list is passed as the second argument and the recent phrases as the third,
            // unlike setupMostSearched.
            prevSearchAdapter = SearchResultAdapter(
                context!!,
                arrayListOf(),
                presenter.recentSearches!!
            ) { searchPhrase ->
                view?.hideKeyboard()
                search.setQuery(searchPhrase, false)
            }
            recyclerView_pervSearchs.adapter = prevSearchAdapter
        }
    }

    fun setMostSearchedVisible(visible : Boolean) {
        vwMostSearchedContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRecentSearchVisible(visible: Boolean) {
        if (visible) {
            vwRecentSearchContainer.visibility = View.VISIBLE
            line1.visibility = View.VISIBLE
        }
        else {
            vwRecentSearchContainer.visibility = View.GONE
            line1.visibility = View.GONE
        }
    }

    fun updateResults() {
        EventTracker(context!!).trackSearch(query)

        // A non-empty response replaces the adapter's items; an empty one leaves the cleared list
        // in place and shows emptyView instead.
        if (presenter.searchResults?.isNotEmpty()!!) {
            resultsAdapter?.items = presenter.searchResults!!
            resultsAdapter?.notifyDataSetChanged()
        }
        else {
            emptyView.visibility = View.VISIBLE
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        query = newText

        // Non-empty text clears old hits at once and restarts the timer; empty text swaps the
        // results list for the placeholder layout.
        if (newText!!.isNotEmpty()) {
            clearResults()

            layout_empty_search.visibility = View.GONE
            recyclerView_results.visibility = View.VISIBLE
            emptyView.visibility = View.GONE

            (activity as BaseActivity).hideErrorView()

            scheduleSearch()
        }
        else {
            layout_empty_search.visibility = View.VISIBLE
            recyclerView_results.visibility = View.GONE
            emptyView.visibility = View.GONE

            (activity as BaseActivity).hideErrorView()
        }

        return false
    }

    private fun scheduleSearch() {
        // Removing the pending run first makes this a debounce: typing a, b and c 300 ms apart
        // sends one search for abc, 1000 ms after the c.
        handler.removeCallbacks(delayedSearch)
        handler.postDelayed(delayedSearch, 1000) // 1 second delay
    }

    private fun clearResults() {
        resultsAdapter?.items?.clear()
        resultsAdapter?.notifyDataSetChanged()
    }

    private fun saveQuery() {
        val userPref = UserPreferences(context!!)
        userPref.addJalleRel(search?.query.toString())
    }

    override fun onDestroyView() {
        // Cancels a pending search so it does not reach the presenter after the views are gone.
        handler.removeCallbacks(delayedSearch)
        super.onDestroyView()
    }

    class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only downward scrolls of more than 5 px in one callback hide the keyboard; upward or
            // tiny moves leave it open.
            if (dy > 5) { // User is scrolling down
                recyclerView.hideKeyboard()
            }
        }
    }

}
