/*
 * Loads the data behind the search screen and pushes it to the fragment, which it holds only
 * through a WeakReference. Each load checks isViewReady before starting and again inside its
 * network callbacks, since the fragment may be gone when a response arrives. The three lists are
 * read directly by the fragment's adapters, so data is stored here before the fragment is told to
 * refresh.
 */
package app.jallerel.adapters

import android.view.View
import app.api.searchDeals
import app.api.getMostSearchDeals
import app.common.UserPreferences
import app.network2.FormEncoder
import app.ui.BasePresenter
import app.util.removeProgressView
import com.DalvaDex.Obranor.models.JDealDeal
import kotlinx.android.synthetic.main.fragment_search.*
import java.lang.ref.WeakReference

class SearchPresenter(val viewRef: WeakReference<SearchFragment>) : BasePresenter() {

    var searchResults: ArrayList<JDealDeal>? = ArrayList()
    var mostSearched: ArrayList<JDealDeal>? = ArrayList()
    val recentSearches: ArrayList<String>? = ArrayList()
    private var selectedPosition = -1

    fun loadMostSearched() {
        if (viewRef.get()?.isViewReady() == true) {
            FormEncoder(viewRef.get()?.context!!).getMostSearchDeals({ response ->
                if (viewRef.get()?.isViewReady() == true) {
                    mostSearched = ArrayList(response.result.toList())

                    viewRef.get()!!.setupMostSearched()

                    viewRef.get()?.view?.removeProgressView()

                    viewRef.get()!!.setMostSearchedVisible(true)
                }
            }, {
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.view?.removeProgressView()

                    viewRef.get()!!.setMostSearchedVisible(false)
                }
            })
        }
    }

    fun loadRecentSearches() {
        if (viewRef.get()?.isViewReady() == true) {

            val userPref = UserPreferences(viewRef.get()?.context!!)
            val prevSearches = userPref.getJalleRelHistory()
            // Needs at least two entries because index 0 is never copied; up to five entries from
            // index 1 are taken. For example, a history of 8 gives indices 1..5, a history of 5
            // gives 1..4, and a history of 2 gives only index 1.
            if (prevSearches?.isNotEmpty()!! && prevSearches.size > 1) {
                val size = if (prevSearches.size > 5) 5 else prevSearches.size - 1
                recentSearches?.clear()
                for (i in 1..size) {
                    recentSearches?.add(prevSearches[i])
                }

                viewRef.get()!!.setupPrevSearches()

                viewRef.get()!!.setRecentSearchVisible(true)
            }
            else {
                viewRef.get()!!.setRecentSearchVisible(false)
            }
        }
    }

    fun searchDeals(query: String?) {
        if (viewRef.get()?.isViewReady() == true) {
            // The response's deals replace searchResults before the readiness check, so they are
            // kept even if the view cannot show them now. Only after that check does the fragment
            // refresh and hide its progress view.
            FormEncoder(viewRef.get()?.context!!).searchDeals(query, { response ->
                searchResults = response.result.deals

                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.updateResults()
                    viewRef.get()?.progressView?.visibility = View.GONE
                }
            }, { response ->
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.showError(response)
                }
            })
        }
    }

    companion object
}
